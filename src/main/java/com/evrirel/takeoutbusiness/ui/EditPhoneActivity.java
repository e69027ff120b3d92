/*
 * Changes the merchant's phone number in two server steps. Tapping the send text checks that the
 * new number differs from the old one and has a valid format, then asks the server through
 * sendSmsForPhoneCodeExists. On status 200 it calls getCode to send the SMS code, whose success
 * starts a 60-second countdown that locks the send text. Once both the number and code fields have
 * text, the update button turns red, and tapping it posts the old number, the new number and the
 * code. A 200 reply swaps the form for a success panel showing the new number, whose button closes
 * the screen.
 */
package com.evrirel.takeoutbusiness.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.utils.CommonUtil;
import com.evrirel.takeoutbusiness.utils.KeyboardUtils;
import com.squareup.okhttp.Request;

public class EditPhoneActivity extends BaseActivity {
    private TextView sendMsgText;
    private TimeCount time;

    private TextView oldText;
    private EditText newEdit;
    private EditText codeEdit;
    private Button updateBtn;
    private Button sure_btn;
    private TextView now_phone_text;

    /**
     * Read from the phone extra and used for the label, the same-number check and the oldTelephone
     * parameter.
     */
    private String oldPhone;
    private LinearLayout updateBox;
    private RelativeLayout successBox;


    @Override
    protected void initDate() {
        super.initDate();
        // 60000 ms in 1000 ms steps, so the send text counts down about once a second for one
        // minute.
        time = new TimeCount(60000, 1000);
        oldPhone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_edit_phone);

        sendMsgText = findViewById(R.id.send_msg);
        oldText = findViewById(R.id.old_phone_text);
        newEdit = findViewById(R.id.new_phone_text);
        codeEdit = findViewById(R.id.code_text);
        updateBtn = findViewById(R.id.update_btn);
        sure_btn = findViewById(R.id.sure_btn);
        now_phone_text = findViewById(R.id.now_phone_text);
        updateBox = findViewById(R.id.update_box);
        successBox = findViewById(R.id.success_box);

        oldText.setText("原手机号：" + oldPhone);
        newEdit.requestFocus();
    }

    @Override
    protected void initActions() {
        super.initActions();

        newEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers use the same test, so the button turns red after whichever field
                // is filled second.
                if (newEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0) {
                    updateBtn.setBackgroundResource(R.mipmap.red_btn);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (newEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0) {
                    updateBtn.setBackgroundResource(R.mipmap.red_btn);
                }

            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click repeats the check, because the red background only changes the look;
                // with either field empty, nothing is sent.
                if (newEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0) {
                    KeyboardUtils.hideKeyboard(view);
                    edit();
                }
            }
        });


        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendMsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns early when isFastClick reports true, before any validation or request.
                if (isFastClick()) {
                    return;
                }
                // Compares exact strings, so a new number identical to the old one is refused
                // before any request.
                if (oldPhone.equals(newEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "新手机号与原手机号一样，请更换新手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a number accepted by CommonUtil.isPhone reaches the server.
                if (CommonUtil.isPhone(newEdit.getText().toString())) {
                    sendSmsForPhoneCodeExists();
                } else
                    Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show();


            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        time.cancel();
    }

    private void getCode() {
        // Second step of the send flow, reached only after the existence check returns 200; only a
        // 200 status here starts the countdown.
        OkHttpClientManager.getAsyn(requestUrl + "/app/common/sendSmsForPhoneCode?phone=" + newEdit.getText().toString(), new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            // Network failures show a message, and the countdown does not start.
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                if (response != null) {
                    if (response.status == 200) {
                        time.start();
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    //获取验证码
    private void sendSmsForPhoneCodeExists() {
        // First step: the server checks the number before any code is sent. A non-200 status shows
        // the server's message and stops there, and a null response shows nothing.
        OkHttpClientManager.getAsyn(requestUrl + "/app/common/sendSmsForPhoneCodeExists?phone=" + newEdit.getText().toString(), new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                if (response != null) {
                    if (response.status == 200) {
                        getCode();
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    private void edit() {
        // Sends all three values in one post. On 200 the success panel shows the text of the
        // new-number field as it is when the reply arrives.
        OkHttpClientManager.postAsyn(requestUrl + "/servers/appMerchants/updateTelephone", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(BaseModel<String> response) {
                        if (response != null && response.status == 200) {
                            now_phone_text.setText(newEdit.getText().toString());
                            updateBox.setVisibility(View.GONE);
                            successBox.setVisibility(View.VISIBLE);
                        } else {
                            if (response != null) {
                                Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new OkHttpClientManager.Param("oldTelephone", oldPhone),
                new OkHttpClientManager.Param("newTelephone", newEdit.getText().toString()),
                new OkHttpClientManager.Param("smsCode", codeEdit.getText().toString())
        );


    }


    /**
     * Counts down the wait before another code can be requested, and drives the send text while it
     * runs.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the text, color and clickability return to the ready state.
            sendMsgText.setText("获取验证码");
            sendMsgText.setClickable(true);

            sendMsgText.setTextColor(getResources().getColorStateList(R.color.color_text_d));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The send text stays unclickable on each tick. Seconds are truncated, so 59400 ms
            // left shows "59s".
            sendMsgText.setClickable(false);
            sendMsgText.setText(millisUntilFinished / 1000 + "s");

            sendMsgText.setTextColor(getResources().getColorStateList(R.color.color_text8));
        }
    }
}
