/*
 * Holds four tab fragments in a fixed order: home, orders, devices, shop. Each is added on first
 * display under a tag and then switched with hide and show, so it keeps its state. Because
 * isEventBus returns true, this screen receives device result events, which become toasts, and
 * DownloadService's progress and install events, which drive a progress dialog and then open the
 * installer. getVersion runs once per creation and shows UpdateDialog when the server reports a
 * higher versionCode.
 */
package com.evrirel.takeoutbusiness.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.dialog.UpdateDialog;
import com.evrirel.takeoutbusiness.event.CloseResultEvent;
import com.evrirel.takeoutbusiness.event.ConnectFailEvent;
import com.evrirel.takeoutbusiness.event.InstallApkEvent;
import com.evrirel.takeoutbusiness.event.OpenResultEvent;
import com.evrirel.takeoutbusiness.event.ProgressChangeEvent;
import com.evrirel.takeoutbusiness.event.SearchResultEvent;
import com.evrirel.takeoutbusiness.fragment.DeviceFragment;
import com.evrirel.takeoutbusiness.fragment.HomeFragment;
import com.evrirel.takeoutbusiness.fragment.OrderListFragment;
import com.evrirel.takeoutbusiness.fragment.ShopFragment;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.UpdateModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Logged-in shell: four tabs switched by show/hide, BLE result toasts and the update check.
 */
public class MainActivity extends BaseActivity {

    /**
     * New instances are made on each creation; after re-creation initActions swaps in the restored
     * ones, so the array and the FragmentManager refer to the same objects.
     */
    private Fragment[] fragments = {new HomeFragment(), new OrderListFragment(), new DeviceFragment(), new ShopFragment()};
    private TextView[] tabs = new TextView[4];
    /**
     * Starts at -1 so the first showFragment call never returns early.
     */
    private int current = -1;
    private ProgressDialog progressDialog;

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);
        tabs[0] = findViewById(R.id.home_tab);
        tabs[1] = findViewById(R.id.order_tab);
        tabs[2] = findViewById(R.id.device_tab);
        tabs[3] = findViewById(R.id.shop_tab);
    }

    @Override
    protected void initActions() {
        super.initActions();
        for (int i = 0; i < tabs.length; i++) {
            // A per-iteration copy, so each listener keeps its own tab index.
            final int index = i;
            tabs[i].setOnClickListener(v -> showFragment(index));
        }
        // After re-creation the FragmentManager has restored the tabs: reuse them and keep the one shown.
        int shown = 0;
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                // For example, if restored tab 2 was visible, shown becomes 2; with nothing
                // restored it stays 0, and home is shown.
                if (!restored.isHidden()) shown = i;
            }
        }
        showFragment(shown);
        getVersion();
    }

    private void showFragment(int index) {
        // A tap on the tab already shown does nothing.
        if (index == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every other fragment that has been added; ones not yet added are skipped because
        // there is nothing to hide.
        for (Fragment fragment : fragments) if (fragment != fragments[index] && fragment.isAdded()) transaction.hide(fragment);
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            // The tag "tab" + index is what initActions looks up after re-creation, so the two
            // must change together.
            transaction.add(R.id.container, fragments[index], "tab" + index);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            // Colours the chosen tab red and all the others with the plain text colour.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.color_text8));
        }
        current = index;
    }

    private void getVersion() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/common/getVersion", new OkHttpClientManager.ResultCallback<BaseModel<UpdateModel>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseModel<UpdateModel> response) {
                if (response != null && response.status == 200 && response.data != null) {
                    try {
                        int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        // Compares the server's versionCode with the installed one: server 12
                        // against installed 11 shows the dialog, while equal or lower shows
                        // nothing.
                        if (response.data.versionCode > versionCode) {
                            new UpdateDialog(MainActivity.this, R.style.dialog, response.data).show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showResult(boolean isSuccess, String msg, String success, String fail) {
        // A non-empty server msg takes precedence; otherwise the fixed text for the outcome is
        // used, so a success with an empty msg shows 解锁成功 for an unlock.
        Toast.makeText(getApplicationContext(), !TextUtils.isEmpty(msg) ? msg : (isSuccess ? success : fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted the event, which is what
     * lets these handlers show toasts and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(OpenResultEvent event) {
        showResult(event.isSuccess, event.msg, "解锁成功", "解锁失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CloseResultEvent event) {
        showResult(event.isSuccess, event.msg, "封锁成功", "封锁失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(SearchResultEvent event) {
        showResult(event.isSuccess, event.msg, "已找到设备", "未找到设备");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConnectFailEvent event) {
        Toast.makeText(getApplicationContext(), "连接设备失败", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ProgressChangeEvent event) {
        // The dialog is created and shown on the first progress event and only updated by later
        // ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // The maximum is set again from total on every event, since each event carries both
        // values.
        progressDialog.setMax(event.total);
        progressDialog.setProgress(event.current);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(InstallApkEvent event) {
        // Closes the progress dialog before handing the file to the installer.
        if (progressDialog != null) progressDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority, the package name plus ".fileprovider", must match a FileProvider declared
        // for the app whose paths cover the files directory, or getUriForFile throws.
        Uri apk = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(event.apkPath));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
