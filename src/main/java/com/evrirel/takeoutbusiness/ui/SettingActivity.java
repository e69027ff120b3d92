/*
 * Settings screen that shows the stored phone, opens the agreement and policy pages in
 * WebviewActivity, opens the about page, logs out, and starts account cancellation through
 * zhuxiaoBox. Each onResume calls getPrice, which refreshes cashPledge, balance and type from the
 * server. The cancellation click reads those fields, so before the first answer arrives they hold
 * their defaults of zero. Type 1 only shows LogOffShenHeDialog. Type 2 posts the refund
 * application at once through subject, and type 0 opens ReturnRequestActivity with the amounts.
 */
package com.evrirel.takeoutbusiness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.app.AppManager;
import com.evrirel.takeoutbusiness.dialog.HintDialog;
import com.evrirel.takeoutbusiness.dialog.LogOffDialog;
import com.evrirel.takeoutbusiness.dialog.LogOffShenHeDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.ShopInfoModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.utils.NetworkUtils;
import com.squareup.okhttp.Request;

public class SettingActivity extends BaseActivity {
  private Button logoutBtn;
  private TextView phoneText;
  private RelativeLayout aboutBox, xieyiBox, zhengceBox, zhuxiaoBox;
  /**
   * Set only by getPrice: 0 allows a refund request, 1 means under review, and 2 means a
   * non-positive balance.
   */
  int type = 0;
  double cashPledge, balance;

  @Override
  protected void initViews() {
    setContentView(R.layout.activity_setting);
    logoutBtn = findViewById(R.id.logout_btn);
    phoneText = findViewById(R.id.phone_text);
    phoneText.setText(sharedPreferencesDB.getPhone());
    aboutBox = findViewById(R.id.about_box);
    xieyiBox = findViewById(R.id.xieyi_box);
    zhengceBox = findViewById(R.id.zhengce_box);
    zhuxiaoBox = findViewById(R.id.zhuxiao_box);
  }

  @Override
  protected void initActions() {
    super.initActions();
    xieyiBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://203.0.113.10:8989/userAgreement1.html");
        startActivity(intent);
      }
    });
    zhengceBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://203.0.113.10:8989/privacyAgreement.html");
        startActivity(intent);
      }
    });
    aboutBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(getApplicationContext(), AboutActivity.class));
      }
    });
    logoutBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Returns early when isFastClick reports true, so a quick second tap opens no second
        // dialog.
        if (isFastClick()) return;
        new HintDialog(SettingActivity.this, R.style.dialog, "是否退出登录", new HintDialog.OnCloseListener() {
          @Override
          public void onClick(Dialog dialog, boolean confirm) {
            if (confirm) {
              // Emptying the user id is what makes SplashActivity treat the next launch as logged
              // out.
              sharedPreferencesDB.setPhone("");
              sharedPreferencesDB.setUserId("");
              sharedPreferencesDB.setToken("");
              sharedPreferencesDB.setStatus("");
              dialog.dismiss();
              // The login screen is chosen by network type, the same choice SplashActivity makes.
              if (NetworkUtils.isWifi(getApplicationContext())) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
              } else {
                startActivity(new Intent(getApplicationContext(), OneKeyLoginActivity.class));
              }
              AppManager.getInstance().finishAllActivity();
            }
          }
        }).setTitle("").setPositiveButton("确认").show();
      }
    });
    zhuxiaoBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (type == 1) {
          new LogOffShenHeDialog(SettingActivity.this, R.style.dialog).show();
        } else {
          LogOffDialog dialog = new LogOffDialog(SettingActivity.this, R.style.dialog, type);
          dialog.setListener(new LogOffDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // Type 1 never reaches this point, so the else branch only ever passes type 0 to
                // ReturnRequestActivity.
                if (type == 2) {
                  subject();
                } else {
                  Intent intent = new Intent(SettingActivity.this, ReturnRequestActivity.class);
                  intent.putExtra("cashPledge", cashPledge);
                  intent.putExtra("balance", balance);
                  intent.putExtra("type", type);
                  startActivity(intent);
                }
            }
          });
          dialog.show();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    getPrice();
  }

  private void getPrice() {
    OkHttpClientManager.getAsyn(requestUrl + "/servers/refundApplication/apply", new OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
      @Override
      public void onResponse(BaseModel<ShopInfoModel> response) {
        if (response != null) {
          if (response.status == 200 && response.data != null) {
            // The amounts follow each answer, zero included. type starts again from 0 on each answer.
            cashPledge = response.data.cashPledge;
            balance = response.data.balance;
            type = 0;
            // A non-positive balance gives type 2, but a status of "2" resets it to 0 and "3"
            // forces 1. Any other status keeps the balance rule. With a balance of 0 and status
            // "3" the result is 1. With a balance of 0 and status "2" it is 0.
            if (response.data.balance <= 0) {
              type = 2;
            }
            if (!TextUtils.isEmpty(response.data.status)) {
              switch (response.data.status) {
                case "2":
                  type = 0;
                  break;
                case "3":
                  type = 1;
                  break;
              }
            }
          } else {
            // A refused answer leaves the previous amounts and type in place.
            Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_LONG).show();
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
   * Posts the same endpoint and parameters as ReturnRequestActivity.subject, but on success it
   * only shows a toast and keeps this screen open.
   */
  private void subject() {
    OkHttpClientManager.postAsyn(requestUrl + "/servers/refundApplication/application", new OkHttpClientManager.ResultCallback<BaseModel<Boolean>>() {
      @Override
      public void onResponse(BaseModel<Boolean> response) {
        if (response != null) {
          if (response.status == 200 && Boolean.TRUE.equals(response.data)) {
            Toast.makeText(getApplicationContext(), "提交成功,请耐心等待后台审核!", Toast.LENGTH_SHORT).show();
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
}
