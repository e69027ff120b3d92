/*
 * Drives the settings-area screens of a logged-in merchant against the server: changing the phone
 * by SMS code, the about and agreement pages, account cancel with its refund, and logout. Tests
 * move between screens by clicking a view, taking the intent that activity started with next, and
 * starting the target activity from it. answer sets the reply for one path, and asked holds what
 * the app sent to a path.
 */
package com.evrirel.takeoutbusiness;

import static com.evrirel.takeoutbusiness.LoginTest.tap;
import static com.evrirel.takeoutbusiness.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.ui.AboutActivity;
import com.evrirel.takeoutbusiness.ui.EditPhoneActivity;
import com.evrirel.takeoutbusiness.ui.ReturnRequestActivity;
import com.evrirel.takeoutbusiness.ui.SettingActivity;
import com.evrirel.takeoutbusiness.ui.ShopInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /**
     * Runs before each test, so every test starts logged in as the same merchant, whose records
     * the server serves.
     */
    @Before
    public void merchantA() {
        loggedIn("token-a", "1", "4");
    }

    /**
     * Joins the texts of the newest dialog's window, to check what a confirmation dialog says.
     */
    private static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Types the number into the new-phone field and taps send-code, the step every phone-change
     * case starts with.
     */
    private static void sendCode(Activity e, String phone) throws InterruptedException {
        type(e, R.id.new_phone_text, phone);
        tap(e, R.id.send_msg);
    }

    @Test
    public void editPhoneMovesAccountToNewPhone() throws Exception {
        ShopInfoActivity s = start(ShopInfoActivity.class);
        waitFor(() -> texts(s).contains("13800000001"));
        s.findViewById(R.id.phone_box).performClick();
        EditPhoneActivity e = start(EditPhoneActivity.class, next(s));
        String p = "13900000031";
        sendCode(e, p);
        waitFor(() -> server.lastSmsCode(p) != null);
        // The code is whatever the server last sent to that number, so it is read only after the
        // wait above sees one.
        type(e, R.id.code_text, server.lastSmsCode(p));
        e.findViewById(R.id.update_btn).performClick();
        waitFor(() -> e.findViewById(R.id.success_box).getVisibility() == View.VISIBLE);
        assertTrue(texts(e).contains(p));
        // A new shop info screen loads its data again, so the new number there shows the change
        // was stored, not just displayed.
        ShopInfoActivity again = start(ShopInfoActivity.class);
        waitFor(() -> texts(again).contains(p));
    }

    @Test
    public void phoneChangeRefusals() throws Exception {
        // The phone extra is the current number, which makes the first send below a same-number
        // refusal.
        EditPhoneActivity e = start(EditPhoneActivity.class,
                new Intent(app(), EditPhoneActivity.class).putExtra("phone", "13800000001"));
        sendCode(e, "13800000001");
        toast("新手机号与原手机号一样，请更换新手机号");
        // Ten digits, so the format check refuses it.
        sendCode(e, "1390000003");
        toast("手机号格式不正确");
        sendCode(e, "13800000002");
        toast("该手机号已被注册");
        // The registered-number refusal comes before any code goes out, so the server holds none
        // for that number.
        assertNull(server.lastSmsCode("13800000002"));
        sendCode(e, "13900000032");
        waitFor(() -> server.lastSmsCode("13900000032") != null);
        // Appending a digit turns the real code into a wrong one; the success box must stay GONE.
        type(e, R.id.code_text, server.lastSmsCode("13900000032") + "9");
        e.findViewById(R.id.update_btn).performClick();
        toast("验证码错误或已过期");
        assertEquals(View.GONE, e.findViewById(R.id.success_box).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndAgreementsOpen() {
        SettingActivity s = start(SettingActivity.class);
        s.findViewById(R.id.about_box).performClick();
        assertTrue(texts(start(AboutActivity.class, next(s))).contains("当前版本 v1.0.0"));
        s.findViewById(R.id.xieyi_box).performClick();
        assertEquals("用户协议", next(s).getStringExtra("title"));
        s.findViewById(R.id.zhengce_box).performClick();
        Intent i = next(s);
        assertEquals("隐私政策", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("url").endsWith("/privacyAgreement.html"));
    }

    @Test
    public void accountCancelLeadsToRefundThenUnderReview() {
        SettingActivity s = start(SettingActivity.class);
        Intent[] r = {null}; // getPrice's reply shows nothing: tap 注销账户 until its amounts go along
        // Each round taps the cancel box, confirms the dialog and keeps the started intent in r, a
        // one-slot array because the lambda cannot assign a local; rounds stop once cashPledge,
        // default 0, is above zero.
        waitFor(() -> {
            s.findViewById(R.id.zhuxiao_box).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
            r[0] = next(s);
            return r[0].getDoubleExtra("cashPledge", 0) > 0;
        });
        ReturnRequestActivity rr = start(ReturnRequestActivity.class, r[0]);
        assertEquals("240.0", ((TextView) rr.findViewById(R.id.cash_pledge)).getText().toString());
        assertEquals("8.5", ((TextView) rr.findViewById(R.id.balance_text)).getText().toString());
        rr.findViewById(R.id.request_btn).performClick();
        assertTrue(dialogTexts().contains("请确认是否申请退费？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitFor(rr::isFinishing);
        toast("退费申请提交成功!");
        SettingActivity again = start(SettingActivity.class);
        // Once the request is filed, the cancel tap opens a dialog saying the application is under
        // review; taps repeat until that text shows.
        waitFor(() -> {
            again.findViewById(R.id.zhuxiao_box).performClick();
            return dialogTexts().contains("您的注销退费申请正在审核中");
        });
    }

    @Test
    public void cancelAfterTheBalanceIsSpentSendsTheLatestAmounts() throws Exception {
        // The first apply reply has a balance of 8.5, and the application reply has status 200 and
        // a message but no data.
        answer("/servers/refundApplication/apply", "{\"status\":200,\"data\":{\"cashPledge\":240.0,\"balance\":8.5}}");
        answer("/servers/refundApplication/application", "{\"status\":200,\"message\":\"操作成功\"}");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        settle();
        // After the screen has the 8.5 reply, the balance turns 0.0, and pausing then resuming
        // makes the screen fetch it again.
        answer("/servers/refundApplication/apply", "{\"status\":200,\"data\":{\"cashPledge\":240.0,\"balance\":0.0}}");
        c.pause().resume();
        settle();
        c.get().findViewById(R.id.zhuxiao_box).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        settle();
        // The form body must carry the 0.0 from the second reply, not the 8.5 the screen got
        // first.
        assertEquals("cashPledge=240.0&balance=0.0", asked.get("/servers/refundApplication/application"));
        toast("操作成功"); // status 200 without data is no success: the server's message shows
    }

    @Test
    public void logoutClearsUserAndOpensLogin() throws Exception {
        SharedPreferences sp = app().getSharedPreferences("takeout_business", 0);
        sp.edit().putString("phone", "13800000001").commit();
        wifi();
        SettingActivity s = start(SettingActivity.class);
        assertTrue(texts(s).contains("13800000001"));
        tap(s, R.id.logout_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("是否退出登录"));
        d.findViewById(R.id.sure_btn).performClick();
        assertEquals("LoginActivity", nextName(s));
        assertTrue(s.isFinishing());
        // A missing key would give the default x, so the joined string is empty only when all
        // three are kept as empty strings; one removed key would give x.
        assertEquals("", sp.getString("userId", "x") + sp.getString("token", "x") + sp.getString("phone", "x"));
    }
}
