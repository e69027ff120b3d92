/*
 * Prepares shared per-screen state before the subclass hooks run: context, requestUrl from a
 * string resource, the preferences wrapper, registration in AppManager and, when isEventBus is
 * true, EventBus registration. onDestroy undoes the AppManager and EventBus registrations.
 * Subclasses override the hooks instead of onCreate, so these fields are already set inside them.
 * The class also offers a loading dialog that is made on first use, a tap debounce shared by all
 * screens, a phone check and a permission request.
 */
package com.evrirel.takeoutbusiness.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.app.AppManager;
import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.evrirel.takeoutbusiness.utils.CommonUtil;
import com.evrirel.takeoutbusiness.view.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: onCreate runs initDate, initViews (sets the content) and initActions once
 * each, then colours the status bar red, or white when isRed is false.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Read only after initActions returns, so a subclass may change it in a field initializer or
     * in any of the three hooks.
     */
    protected boolean isRed = true;
    protected SharedPreferencesDB sharedPreferencesDB;
    protected String requestUrl;
    protected Bundle savedInstanceState;
    protected Context context;

    private LoadingDialog mLoadingDialog;
    // One timestamp for every caller.
    private static long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        requestUrl = getString(R.string.request_url);
        // Each screen's creation replaces the static wrapper, which is what lets getInstance(null)
        // in OkHttpClientManager find it.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(this);
        AppManager.getInstance().addActivity(this);
        // isEventBus must return the same value here and in onDestroy, or registration and
        // unregistration would not pair up.
        if (isEventBus()) {
            EventBus.getDefault().register(this);
        }
        initDate();
        initViews();
        initActions();
        // Runs after the hooks, so the content view is set and any isRed change they make takes
        // effect.
        ImmersionBar.with(this).statusBarColor(isRed ? R.color.color_red : R.color.color_white)
                .statusBarDarkFont(!isRed).fitsSystemWindows(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        AppManager.getInstance().removeActivity(this);
    }

    protected void initDate() {
    }

    protected void initViews() {
    }

    protected void initActions() {
    }

    protected boolean isEventBus() {
        return false;
    }

    /**
     * One dialog per screen, made on the first call and reused afterwards; each call only updates
     * its text and shows it.
     */
    protected void showLoading(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setContent(text);
        mLoadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing when the dialog was never made or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static boolean isFastClick() {
        // For example, calls at 1000 ms and 1300 ms are 300 ms apart, so the second returns true;
        // a call at 1900 ms is 600 ms after that, so it returns false. Because the timestamp is
        // static, a tap on one screen also counts for the next one.
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        // Updated even when the call counts as fast, so taps every 400 ms keep returning true.
        lastClickTime = time;
        return fast;
    }

    protected boolean isMobileNO(String phone) {
        return CommonUtil.isPhone(phone);
    }

    /**
     * Asks for the location and storage permissions not yet granted; no result is awaited.
     */
    protected void getPersimmions() {
        List<String> need = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // Only permissions not yet granted are collected; if all four are granted, nothing is
            // requested.
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        if (!need.isEmpty()) {
            // Request code 100 is used, and this class does not handle the result.
            ActivityCompat.requestPermissions(this, need.toArray(new String[0]), 100);
        }
    }
}
