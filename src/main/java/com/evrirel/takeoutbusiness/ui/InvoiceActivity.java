/*
 * Collects invoice details for an InvoiceModel passed in the launching Intent and submits an
 * invoice application. The model is read under the key "model" before the views exist, and the
 * form fields are read only when the apply button is pressed. Submission posts one JSON object
 * that mixes the typed text with the model's id, merchantsId, money and status. A true result
 * shows a success dialog whose confirm button closes the screen; any other answer shows the
 * server's message.
 */
package com.evrirel.takeoutbusiness.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.dialog.InvoiceSuccessDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.InvoiceModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity {

    private InvoiceModel model;

    private Button button;

    private EditText typeEdit, taitouEdit, nameEdit, shuihaoEdit,emailEdit;

    @Override
    protected void initDate() {
        super.initDate();
        // Precondition: the caller must put an InvoiceModel under "model", because
        // getSerializableExtra returns null when the extra is missing and subject() reads the
        // model's fields when it builds the request.
        model= (InvoiceModel) getIntent().getSerializableExtra("model");
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_invoice);

        typeEdit= findViewById(R.id.type_edit);
        taitouEdit=findViewById(R.id.taitou_edit);
        nameEdit=findViewById(R.id.gongsimingcheng_edit);
        shuihaoEdit=findViewById(R.id.shuihao_edit);
        emailEdit=findViewById(R.id.email_edit);
        button=findViewById(R.id.apply_btn);

        typeEdit.requestFocus();
    }

    @Override
    protected void initActions() {
        super.initActions();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only header, tax number and email are required; type and company name may be
                // left empty and are then sent as empty strings.
                if(TextUtils.isEmpty(taitouEdit.getText().toString())||TextUtils.isEmpty(shuihaoEdit.getText().toString())
                        ||TextUtils.isEmpty(emailEdit.getText().toString())){
                    Toast.makeText(getApplicationContext(),"填写信息不完整",Toast.LENGTH_SHORT).show();
                }else {
                    subject();
                }
            }
        });

    }


    private void subject(){
        // Key mapping as sent: ein (tax number) takes shuihaoEdit, rise (header) takes taitouEdit,
        // riseName takes nameEdit, type takes typeEdit.
        JSONObject object = new JSONObject();

        // A JSONException is only printed, so the request below still goes out with whatever keys
        // were added before it.
        try {
            object.put("ein", shuihaoEdit.getText().toString());
            object.put("email", emailEdit.getText().toString());
            object.put("id", model.id);
            object.put("merchantsId", model.merchantsId);
            object.put("money", model.money);
            object.put("rise", taitouEdit.getText().toString());
            object.put("riseName", nameEdit.getText().toString());
            object.put("status", model.status);
            object.put("type", typeEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClientManager.postAsyn(requestUrl + "/servers/appMerchantsInvoice/invoiceApply", new OkHttpClientManager.ResultCallback<BaseModel<Boolean>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(),"系统错误",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<Boolean> response) {
                // A null response ends the callback without any message to the user.
                if (response != null) {
                    if (response.status == 200) {
                        // Boolean.TRUE.equals treats a null data field like false, so both cases
                        // fall through to the toast with the server message.
                        if(Boolean.TRUE.equals(response.data)){
                            // The dialog is built on the activity rather than the application
                            // context, since Android needs an activity window token to show a
                            // dialog.
                            InvoiceSuccessDialog dialog=new InvoiceSuccessDialog(InvoiceActivity.this, R.style.dialog);
                            dialog.setListener(new InvoiceSuccessDialog.DialogClickLisener() {
                                @Override
                                public void positive() {
                                    finish();
                                }
                            });
                            dialog.show();
                        }else {
                            Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),response.message,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, object);
    }
}
