/*
 * Tests SplashActivity in two areas: the first-run agreement dialog, both accepted and declined,
 * and where a stored user is sent based on the server's answer. route() reduces an intent to its
 * short class name plus its "type" extra. launch() stores a user, starts the splash, runs the main
 * looper for 2 seconds and waits until the splash finishes or starts a screen.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evrirel.takeoutbusiness.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Advances the main looper 2 seconds so the delayed move off the splash can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("LoginActivity", nextName(splash));
        // Accepting the agreement stores isFirst = false in the "takeout_business" preferences.
        assertFalse(app().getSharedPreferences("takeout_business", 0).getBoolean("isFirst", true));
    }

    @Test
    public void declineEndsTheApp() {
        start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so System.exit surfaces as a SecurityException carrying the status.
        // checkPermission allows everything, so the test can still put the earlier manager back.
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
            // Reached only if the click returned without calling System.exit.
            throw new AssertionError("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored even when the assert fails, so other tests can still
            // exit normally.
            System.setSecurityManager(before);
        }
        assertFalse(dialog.isShowing());
    }

    /** Screen name plus its "type" extra, e.g. AuditActivity1. */
    static String route(Intent i) {
        // The greedy ".*\." strips everything up to the last dot. For example, ".ui.AuditActivity"
        // with type 1 becomes "AuditActivity1", and a missing extra gives 0.
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "") + i.getIntExtra("type", 0);
    }

    /** Launches with a stored user and returns where the splash went once it has decided. */
    private String launch(String token, String userId, String status) {
        loggedIn(token, userId, status);
        SplashActivity s = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> s.isFinishing() || shadowOf(s).peekNextStartedActivity() != null);
        return route(next(s));
    }

    @Test
    public void storedUserRoutesByServerStatus() {
        assertEquals("AuditActivity1", launch("token-b", "2", "1"));
        assertEquals("AuditActivity2", launch("token-c", "3", "2"));
        assertEquals("MainActivity0", launch("token-a", "1", "2"));
        // After the reply for token-a, the cached status reads "4".
        assertEquals("4", app().getSharedPreferences("takeout_business", 0).getString("status", ""));
        // Status "3" sends the splash nowhere and shows "该账户已注销".
        assertNull(launch("token-d", "4", "3"));
        assertEquals("该账户已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity0", launch("expired", "1", "2"));
        assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity0", launch("expired", "1", "4")); // cached "4" asks nothing: this token would get 401
        // With the backend stopped, a user who is not cached as "4" goes back to login with
        // "系统错误".
        server.stop();
        assertEquals("LoginActivity0", launch("token-a", "1", "2"));
        assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
    }
}
