/*
 * Receives WeChat pay results: the SDK handle built in onCreate routes the launching intent, and
 * any later one from onNewIntent, to onResp, which records a successful payment in
 * SharedPreferencesDB and closes the screen.
 */
package com.evrirel.takeoutbusiness.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay-result entry: a paid result sets the wechat flag that BasePayActivity.onResume reads.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this result rather than the one that first started the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other code, such as a cancel or a failure, leaves the stored flag untouched; the
        // screen still closes.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SharedPreferencesDB.getInstance(this).setWechat(1);
        }
        finish();
    }
}
