package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;

/**
 * Plain stand-in for the carrier one-key sign-in: says it is unavailable and opens LoginActivity.
 */
public class OneKeyLoginActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_one_key_login);
        Toast.makeText(getApplicationContext(), "本机不支持一键登录", Toast.LENGTH_SHORT).show();
        // Brings forward the LoginActivity that opened this screen rather than stacking a second one.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
