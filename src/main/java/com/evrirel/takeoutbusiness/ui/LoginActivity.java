/*
 * Signs a merchant in with a phone number and an SMS code. Sending a code needs a valid phone
 * number, and when the server accepts the request a 60-second countdown starts on the send link.
 * Logging in needs both fields filled and the agreement box ticked. A successful login stores the
 * token, account status, phone and user id in sharedPreferencesDB, opens the screen that matches
 * the status and closes itself. Other links open the user agreement and privacy policy in a web
 * view, and open a one-key login screen when the device is not on Wi-Fi.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.LoginModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.utils.NetworkUtils;
import com.squareup.okhttp.Request;

public class LoginActivity extends BaseActivity {

    private ImageView closeImg;

    private EditText phoneEdit, codeEdit;

    private TextView sendmsgText, loginText;

    private Button loginBtn;

    private TimeCount time;

    private ImageView selectImg;

    /**
     * Tracks the agreement checkbox; it starts unticked and must be true before login() is called.
     */
    private boolean isAgree = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited isRed is already false by the time the base
        // class's onCreate runs.
        isRed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDate() {
        super.initDate();
        // 60000 ms in total with a tick every 1000 ms gives the 60-second resend lock; the timer
        // is created once here and started on each accepted code request.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);

        closeImg = findViewById(R.id.close_img);
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.pwd_edit);
        sendmsgText = findViewById(R.id.send_msg);
        loginBtn = findViewById(R.id.login_btn);
        selectImg = findViewById(R.id.select_img);
        loginText = findViewById(R.id.login_text);

        phoneEdit.requestFocus();
    }

    @Override
    protected void initActions() {

        findViewById(R.id.text_userTp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://203.0.113.10:8989/userAgreement1.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.text_userTp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://203.0.113.10:8989/privacyAgreement.html");
                startActivity(intent);
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendmsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick comes from the base class and drops repeated taps before any check
                // or request.
                if (isFastClick())
                    return;
                // The number is checked with the inherited isMobileNO first, so only a number that
                // passes reaches the server.
                if (isMobileNO(phoneEdit.getText().toString())) {
                    getCode();
                } else {
                    Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking the box turns the login button red only when both fields already hold
                // text; unticking always turns it gray, whatever the fields hold.
                if (!isAgree) {
                    selectImg.setBackgroundResource(R.mipmap.select_blue_img);
                    isAgree = true;
                    if (phoneEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0) {
                        loginBtn.setBackgroundResource(R.mipmap.red_btn);
                    }
                } else {
                    selectImg.setBackgroundResource(R.mipmap.select_gray_img);
                    isAgree = false;
                    loginBtn.setBackgroundResource(R.mipmap.gray_btn);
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
                // Runs on edits to the code field only; when both fields hold text the button
                // turns red.
                if (phoneEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length() > 0) {
                    loginBtn.setBackgroundResource(R.mipmap.red_btn);
                }
            }
        });


        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick())
                    return;
                // Empty fields are reported before the agreement, so an unticked box is only
                // mentioned once both fields are filled.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(codeEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "手机号或验证码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (!isAgree) {
                        Toast.makeText(getApplicationContext(), "请先勾选同意协议后，再登录", Toast.LENGTH_LONG).show();
                    } else {
                        login();
                    }
                }
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi the one-key login screen is not opened and a toast is shown instead; on
                // any other network state it opens.
                if (NetworkUtils.isWifi(getApplicationContext())){
                    Toast.makeText(getApplicationContext(), "请开启移动网络",Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(LoginActivity.this, OneKeyLoginActivity.class);
                    startActivity(intent);
                }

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
        OkHttpClientManager.getAsyn(requestUrl + "/app/common/sendSmsForPhoneCode?phone=" + phoneEdit.getText().toString(), new OkHttpClientManager.ResultCallback<BaseModel<String>>() {

            @Override
            public void onResponse(BaseModel<String> response) {
                if (response != null) {
                    if (response.status == 200) {
                        // The countdown starts only after a 200 status, so a failed send leaves
                        // the link clickable for another try.
                        time.start();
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

    private void login() {
        // The phone and code are sent as the form parameters telephone and smsCode, read from the
        // fields when the request is built.
        OkHttpClientManager.postAsyn(requestUrl + "/app/merchants/merchantsSignBySmscode", new OkHttpClientManager.ResultCallback<BaseModel<LoginModel>>() {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LoginActivity.this, "系统错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(BaseModel<LoginModel> response) {
                if (response != null) {
                    // A 200 status without data is treated like a failure and shows the server
                    // message.
                    if (response.status == 200 && response.data != null) {
                        // Session values are saved before the switch, so they are stored for every
                        // status, including "5".
                        sharedPreferencesDB.setToken(response.data.token);
                        sharedPreferencesDB.setStatus(response.data.status);
                        sharedPreferencesDB.setPhone(phoneEdit.getText().toString());
                        sharedPreferencesDB.setUserId(response.data.id);

                        Intent intent;
                        // The status string picks the next screen: "1" opens
                        // PerfectShopInfoActivity, "2" and "3" open AuditActivity with type 1 or 2
                        // and top false, "4" opens MainActivity, and "5" only shows a toast
                        // without opening any screen.
                        switch (response.data.status) {
                            case "1":
                                intent = new Intent(getApplicationContext(), PerfectShopInfoActivity.class);
                                startActivity(intent);
                                break;
                            case "2":
                                intent = new Intent(getApplicationContext(), AuditActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("top",false);
                                startActivity(intent);
                                break;
                            case "3":
                                intent = new Intent(getApplicationContext(), AuditActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("top",false);
                                startActivity(intent);
                                break;
                            case "4":
                                intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                break;
                            case "5":
                                Toast.makeText(getApplicationContext(), "该账户已注销", Toast.LENGTH_SHORT).show();
                                break;
                        }

                        // finish() runs for every status, so for "5" or any unlisted status the
                        // user leaves the login screen without a new one opening.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new OkHttpClientManager.Param("telephone", phoneEdit.getText().toString()), new OkHttpClientManager.Param("smsCode", codeEdit.getText().toString()));
    }


    /**
     * Drives the send link during the resend lock: each tick disables the link and shows the whole
     * seconds left, and onFinish restores its text, color and clickability.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            sendmsgText.setText("获取验证码");
            sendmsgText.setClickable(true);
            sendmsgText.setTextColor(getResources().getColorStateList(R.color.color_text_d));
        }

        public void onTick(long millisUntilFinished) {
            sendmsgText.setClickable(false);
            // Integer division drops the fraction of the remaining time, e.g. 42500 ms shows
            // "42s".
            sendmsgText.setText(millisUntilFinished / 1000 + "s");
            sendmsgText.setTextColor(getResources().getColorStateList(R.color.color_text8));
        }
    }
}
