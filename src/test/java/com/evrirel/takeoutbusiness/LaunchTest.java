package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.evrirel.takeoutbusiness.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunAgreementAcceptedOpensLoginOnWifi() {
        wifi();
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("《用户协议》"));
        dialog.findViewById(R.id.sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("LoginActivity", nextName(splash));
        assertFalse(app().getSharedPreferences("takeout_business", 0).getBoolean("isFirst", true));
    }

    @Test
    public void declineEndsTheApp() {
        start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.cancle_btn).performClick();
            throw new AssertionError("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(dialog.isShowing());
    }
}
