/*
 * Shows the deposit and balance amounts passed in the starting Intent and lets the merchant submit
 * a refund application, with the layout chosen by the "type" extra. initDate copies the extras
 * into fields. initViews formats the amounts and shows or hides the status boxes for that type.
 * initActions routes the request button through a confirmation StateDialog before subject posts
 * the application. In type 1 the screen also asks the server for a service number, and only then
 * gives the service button a dial action.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.dialog.StateDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

public class ReturnRequestActivity extends BaseActivity {
  private Button backBtn, subject_btn;
  private LinearLayout emptyBox;
  private RelativeLayout shenheBox;
  private TextView titleText, subText, cashPledgeText, balanceText;
  /**
   * Type 0 hides both status boxes and keeps the request button. Type 1 is the under-review
   * layout, and type 2 shows the empty box without the request button. Any other value matches no
   * case, so the views stay as the layout defines them.
   */
  private int type = 0;
  private Double cashPledge = 0.0, balance = 0.0;
  private Button serviceBtn;


  @Override
  protected void initDate() {
    super.initDate();
    type = getIntent().getIntExtra("type", 0);
    cashPledge = getIntent().getDoubleExtra("cashPledge", 0);
    balance = getIntent().getDoubleExtra("balance", 0);
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.activity_return_request);
    backBtn = findViewById(R.id.back_btn);
    shenheBox = findViewById(R.id.shehe_box);
    emptyBox = findViewById(R.id.empty_box);
    titleText = findViewById(R.id.title_text);
    subText = findViewById(R.id.sub_text);
    subject_btn = findViewById(R.id.request_btn);
    cashPledgeText = findViewById(R.id.cash_pledge);
    balanceText = findViewById(R.id.balance_text);

    // These fields are filled in initDate, which must run before this. A value of zero or below is
    // shown as "0.0". A positive one uses Double's string form, so 12.5 gives "12.5" and 100 gives
    // "100.0".
    if (cashPledge > 0) {
      cashPledgeText.setText(cashPledge + "");
    } else {
      cashPledgeText.setText("0.0");
    }
    if (balance > 0) {
      balanceText.setText(balance + "");
    } else {
      balanceText.setText("0.0");
    }
    if (type != 0) {
      switch (type) {
        case 1:
          shenheBox.setVisibility(View.VISIBLE);
          emptyBox.setVisibility(View.GONE);
          findViewById(R.id.money_box).setVisibility(View.GONE);
          titleText.setText("退费审核中");
          subText.setText("已申请退费，请等待客服联系!");
          subject_btn.setVisibility(View.GONE);
          // serviceBtn is assigned only in case 1, so in every other type the field stays null.
          serviceBtn = findViewById(R.id.service_btn);
          serviceBtn.setBackgroundResource(R.mipmap.red_btn4);
          serviceBtn.setText("联系客服");
          // Until the number request answers, the service button has no click listener, and a tap
          // on it does nothing.
          servicePhone(serviceBtn);
          break;
        case 2:
          shenheBox.setVisibility(View.GONE);
          emptyBox.setVisibility(View.VISIBLE);
          findViewById(R.id.money_box).setVisibility(View.GONE);
          subject_btn.setVisibility(View.GONE);
          break;
      }
    } else {
      shenheBox.setVisibility(View.GONE);
      emptyBox.setVisibility(View.GONE);
    }

  }

  @Override
  protected void initActions() {
    super.initActions();
    subject_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // subject runs only from the dialog's positive callback, so nothing is posted until the
        // user confirms.
        StateDialog hintDialog = new StateDialog(ReturnRequestActivity.this, R.style.dialog, 6, "");
        hintDialog.setListener(new StateDialog.DialogClickLisener() {
          @Override
          public void positive() {
            subject();
          }
        });
        hintDialog.show();
      }
    });
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void subject() {
    // The same cashPledge and balance shown on screen are sent as string form parameters. The
    // screen closes only when the status is 200 and the data is exactly TRUE. Otherwise the
    // server's message is shown, and a null response does nothing.
    OkHttpClientManager.postAsyn(requestUrl + "/servers/refundApplication/application", new OkHttpClientManager.ResultCallback<BaseModel<Boolean>>() {
      @Override
      public void onResponse(BaseModel<Boolean> response) {
        if (response != null) {
          if (response.status == 200 && Boolean.TRUE.equals(response.data)) {
            Toast.makeText(getApplicationContext(), "退费申请提交成功!", Toast.LENGTH_SHORT).show();
            finish();
          } else {
            Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public void onError(Request request, Exception e) {
        Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
      }
    }, new OkHttpClientManager.Param("cashPledge", cashPledge + ""), new OkHttpClientManager.Param("balance", balance + ""));

  }

  private void servicePhone(Button serviceBtn) {
    OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchants/serviceTelephone", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
      @Override
      public void onResponse(BaseModel<String> response) {
        if (response != null) {
          // A null or empty number leaves the button without a listener and shows the server's
          // message instead.
          if (response.status == 200 && !TextUtils.isEmpty(response.data)) {
            serviceBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                callPhone(response.data);
              }
            });
          } else {
            Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public void onError(Request request, Exception e) {
        Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
   */
  public void callPhone(String phoneNum){
    Intent intent = new Intent(Intent.ACTION_DIAL);
    Uri data = Uri.parse("tel:" + phoneNum);
    intent.setData(data);
    startActivity(intent);
  }
}
