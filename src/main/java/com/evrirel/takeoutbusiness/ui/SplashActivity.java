/*
 * Shows the splash screen and routes the user to the right first screen. On first launch it waits
 * for the XieyiDialog to be accepted. Since isFirst is cleared only on acceptance, the dialog
 * returns on every launch until then. goTo then waits two seconds, starts location and routes by
 * stored state. A stored user id with status "4" opens MainActivity directly. Any other status
 * asks the server, and getStatus routes by the answer. With no user id, the login screen is chosen
 * by network type.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.dialog.XieyiDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.utils.LocationUtil;
import com.evrirel.takeoutbusiness.utils.NetworkUtils;
import com.squareup.okhttp.Request;

public class SplashActivity extends BaseActivity {
  private Handler mHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    isRed = false;
    // Android requires requestWindowFeature to come before the content view is set, and initViews
    // sets it later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initDate() {
    super.initDate();
    // goTo posts to this handler, so it must exist before initViews can call goTo.
    mHandler = new Handler();
  }

  @Override
  protected void initViews() {

    setContentView(R.layout.activity_splash);
    if (sharedPreferencesDB.isFirst()) {
      XieyiDialog xieyiDialog = new XieyiDialog(this, R.style.dialog);
      xieyiDialog.setListener(new XieyiDialog.DialogClickLisener() {
        @Override
        public void positive() {
          sharedPreferencesDB.setFirst(false);
          goTo();
        }
      });
      xieyiDialog.show();
    } else {
      goTo();
    }
  }

  private void goTo() {
    mHandler.postDelayed(() -> {
      //进入App页面
      LocationUtil.getInstance().startLocation(getApplicationContext(), false);
      if (!TextUtils.isEmpty(sharedPreferencesDB.getUserId())) {
        if (sharedPreferencesDB.getStatus().equals("4")) {
          startActivity(new Intent(getApplicationContext(), MainActivity.class));
          finish();
        } else {
          getStatus();
        }
      } else {
        if (NetworkUtils.isWifi(getApplicationContext())) {
          startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        } else {
          startActivity(new Intent(SplashActivity.this, OneKeyLoginActivity.class));
        }
        finish();
      }
    }, 2000);
  }

  private void getStatus() {
    OkHttpClientManager.getAsyn(requestUrl + "/servers/merchants/selectStatus", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
      @Override
      public void onResponse(BaseModel<String> response) {
        if (response != null) {
          if (response.status == 200 && response.data != null) {
            // The status is stored before routing, so a later launch with "4" skips this request.
            sharedPreferencesDB.setStatus(response.data);
            // "1" opens shop info, and "2" and "3" open AuditActivity with type 1 or 2. "4" opens
            // MainActivity. "5" only shows a toast, so the splash closes with no new screen, as it
            // does for any unmatched value.
            switch (response.data) {
              case "1":
                startActivity(new Intent(getApplicationContext(), PerfectShopInfoActivity.class));
                break;
              case "2":
                Intent intent1 = new Intent(getApplicationContext(), AuditActivity.class);
                intent1.putExtra("type", 1);
                intent1.putExtra("top", false);
                startActivity(intent1);
                break;
              case "3":
                Intent intent = new Intent(getApplicationContext(), AuditActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("top", false);
                startActivity(intent);
                break;
              case "4":
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                break;
              case "5":
                Toast.makeText(getApplicationContext(), "该账户已注销", Toast.LENGTH_SHORT).show();
                break;
            }
            finish();
          } else {
            Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
          }
        }
      }

      // A failed request is told and opens LoginActivity, as a refused one does.
      @Override
      public void onError(Request request, Exception e) {
        Toast.makeText(getApplicationContext(), "系统错误", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
      }
    });
  }
  /**
   * Unlike the other screens, this does not call super.initActions.
   */
  @Override
  protected void initActions() {

  }
}
