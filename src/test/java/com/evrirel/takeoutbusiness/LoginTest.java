/*
 * Tests LoginActivity: SMS login for new and existing accounts and where each account status
 * leads, the order in which bad input is refused, the one-key login entry point, and the agreement
 * links. login() types a phone number, requests a code, waits for the countdown text, reads the
 * code the backend server recorded for that number, ticks the agreement and logs in, returning
 * once the screen finishes. tap() pauses 600 ms before a guarded tap, and toast() waits for a
 * given latest toast.
 */
package com.evrirel.takeoutbusiness;

import static com.evrirel.takeoutbusiness.LaunchTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.ui.LoginActivity;
import com.evrirel.takeoutbusiness.ui.OneKeyLoginActivity;
import com.evrirel.takeoutbusiness.ui.SplashActivity;
import com.evrirel.takeoutbusiness.ui.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTest {

    /** Taps a view guarded by isFastClick(). */
    static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(600);
        a.findViewById(id).performClick();
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the phone, asks for a code (the button counts down), types it, ticks the agreement and logs in. */
    private LoginActivity login(String phone) throws InterruptedException {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.phone_edit, phone);
        tap(a, R.id.send_msg);
        // The countdown text looks like "60s". It appears only after the code request was
        // accepted, so the code can then be read from the server.
        waitFor(() -> ((TextView) a.findViewById(R.id.send_msg)).getText().toString().matches("\\d+s"));
        type(a, R.id.pwd_edit, server.lastSmsCode(phone));
        a.findViewById(R.id.select_img).performClick();
        tap(a, R.id.login_btn);
        waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void smsLoginOfNewPhoneOpensShopFormNowAndAtNextLaunch() throws Exception {
        assertEquals("PerfectShopInfoActivity0", route(next(login("13900000021"))));
        // isFirst = false keeps the splash from showing the first-run agreement dialog.
        app().getSharedPreferences("takeout_business", 0).edit().putBoolean("isFirst", false).commit();
        SplashActivity s = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(s::isFinishing);
        // At the next launch, a phone with no shop yet is sent to the shop form again.
        assertEquals("PerfectShopInfoActivity", nextName(s));
    }

    @Test
    public void loginRoutesByAccountStatus() throws Exception {
        assertEquals("AuditActivity1", route(next(login("13800000002"))));
        assertEquals("AuditActivity2", route(next(login("13800000003"))));
        assertEquals("MainActivity0", route(next(login("13800000001"))));
        // A deregistered account: the login screen finishes but starts no screen.
        assertNull(next(login("13800000005")));
        assertEquals("该账户已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // Ten digits. With the code empty, login is refused before the phone format is checked.
        type(a, R.id.phone_edit, "1380000000");
        tap(a, R.id.login_btn);
        toast("手机号或验证码不能为空");
        tap(a, R.id.send_msg);
        toast("手机号格式不正确");
        type(a, R.id.phone_edit, "13800000001");
        tap(a, R.id.send_msg);
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        type(a, R.id.pwd_edit, server.lastSmsCode("13800000001") + "9");
        // Two taps on the agreement tick it and untick it again, so the agreement refusal comes
        // before the wrong code (the real code with "9" appended) is checked.
        a.findViewById(R.id.select_img).performClick();
        a.findViewById(R.id.select_img).performClick();
        tap(a, R.id.login_btn);
        toast("请先勾选同意协议后，再登录");
        a.findViewById(R.id.select_img).performClick();
        tap(a, R.id.login_btn);
        toast("验证码错误或已过期");
        // A failed login keeps the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void oneKeyLoginStandInOpensSmsLogin() {
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.login_text).performClick();
        Intent i = next(a);
        assertEquals("OneKeyLoginActivity0", route(i));
        OneKeyLoginActivity o = start(OneKeyLoginActivity.class, i);
        assertEquals("本机不支持一键登录", ShadowToast.getTextOfLatestToast());
        Intent back = next(o);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        int forward = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP; // the open login screen, not a second one
        // Only these two flags are checked. Any other flags on the intent do not affect the
        // result.
        assertEquals(forward, back.getFlags() & forward);
        assertTrue(o.isFinishing());
        // On wifi the one-key entry refuses with a toast and starts nothing.
        wifi();
        a.findViewById(R.id.login_text).performClick();
        assertEquals("请开启移动网络", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void agreementLinksOpenTitledPages() {
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.text_userTp).performClick();
        assertTrue(texts(start(WebviewActivity.class, next(a))).contains("用户协议"));
        a.findViewById(R.id.text_userTp1).performClick();
        WebviewActivity w = start(WebviewActivity.class, next(a));
        assertTrue(texts(w).contains("隐私政策"));
        // Besides the page title, the privacy link loads a URL ending in the privacy agreement
        // page.
        assertTrue(shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/privacyAgreement.html"));
        w.findViewById(R.id.back_btn).performClick();
        assertTrue(w.isFinishing());
    }
}
