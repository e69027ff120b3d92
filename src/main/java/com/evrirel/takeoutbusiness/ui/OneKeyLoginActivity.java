package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;

/**
 * Plain stand-in for the carrier one-key sign-in (not rebuilt): says it is unavailable and opens LoginActivity.
 */
public class OneKeyLoginActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_one_key_login);
        Toast.makeText(getApplicationContext(), "本机不支持一键登录", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
