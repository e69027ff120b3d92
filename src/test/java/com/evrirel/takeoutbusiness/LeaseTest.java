/*
 * Tests the device lease flow: choosing how many devices to lease, the deposit total, paying when
 * the chosen pay app is not installed, how the pay screen reacts to WeChat pay results delivered
 * through WXPayEntryActivity, and the list and detail of lease records. click() taps every list
 * row containing a text and returns the intent it started. weChatSays() starts WXPayEntryActivity
 * with a PayResp packed into the extras that the WeChat SDK's message channel reads.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evrirel.takeoutbusiness.ui.LeasedDeviceActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDevicePayActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDevicePaySuccessActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceRecordActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceRecordDetailActivity;
import com.evrirel.takeoutbusiness.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LeaseTest extends AppTest {

    @Test
    public void leaseThreeAndPayWithAlipayMissingStaysUnpaid() throws Exception {
        loggedIn("token-a", "1", "4");
        // The area id is stored before the lease screen opens. The lease screen reports a price
        // above zero once it has loaded.
        app().getSharedPreferences("takeout_business", 0).edit().putInt("areaId", 110108).commit();
        LeasedDeviceActivity lease = start(LeasedDeviceActivity.class);
        waitFor(() -> lease.getMoney() > 0);
        type(lease, R.id.num_edit, "");
        // Waits 600 ms, the pause LoginTest.tap uses before a tap guarded by isFastClick().
        Thread.sleep(600);
        lease.findViewById(R.id.next_btn).performClick();
        // With the count cleared, tapping next refuses with a toast and starts nothing.
        assertEquals("请选择租赁设备的个数", ShadowToast.getTextOfLatestToast());
        assertNull(next(lease));
        // After two taps on the plus image, the pay screen shows 3 devices and 240.0. That is 80.0
        // each: 3 × 80.0 = 240.0.
        lease.findViewById(R.id.jia_img).performClick();
        lease.findViewById(R.id.jia_img).performClick();
        Thread.sleep(600);
        lease.findViewById(R.id.next_btn).performClick();
        LeasedDevicePayActivity pay = start(LeasedDevicePayActivity.class, next(lease));
        assertTrue(texts(pay).contains("设备数量\n3\n押金总额\n240.0\n"));
        Thread.sleep(600);
        pay.findViewById(R.id.sure_btn).performClick();
        // No pay app is installed, so the screen only shows a toast and starts nothing.
        waitFor(() -> "您未安装支付宝".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(pay));
        LeasedDeviceRecordActivity records = start(LeasedDeviceRecordActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> texts(records).contains("设备押金:80.0元"));
        // Today's row is the order created above. Its detail shows it as unpaid, with the pay
        // method it was created with.
        LeasedDeviceRecordDetailActivity detail = start(LeasedDeviceRecordDetailActivity.class, click(records, today));
        waitFor(() -> texts(detail).contains("订单状态\n未支付\n支付方式\n支付宝\n"));
    }

    @Test
    public void weChatPaidResponseOpensSuccessOnceOnReturn() throws Exception {
        loggedIn("token-a", "1", "4");
        ActivityController<LeasedDevicePayActivity> c = Robolectric.buildActivity(LeasedDevicePayActivity.class,
                new Intent(app(), LeasedDevicePayActivity.class).putExtra("num", 2).putExtra("money", 80.0)).setup();
        LeasedDevicePayActivity pay = c.get();
        pay.findViewById(R.id.wechat_box).performClick();
        Thread.sleep(600);
        pay.findViewById(R.id.sure_btn).performClick();
        waitFor(() -> "您未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The pay screen acts on the stored result only when it resumes. A cancelled result (-2)
        // opens nothing.
        weChatSays(-2); // cancelled
        c.pause().resume();
        assertNull(next(pay));
        weChatSays(0);
        // A result of 0 opens the success screen on the next resume. The third resume starts
        // nothing more, so a success is handled once.
        c.pause().resume();
        LeasedDevicePaySuccessActivity done = start(LeasedDevicePaySuccessActivity.class, next(pay));
        assertTrue(texts(done).contains("设备押金支付成功\n金额：160.0元\n"));
        c.pause().resume();
        assertNull(next(pay));
    }

    @Test
    public void recordsListAndDetail() {
        loggedIn("token-a", "1", "4");
        LeasedDeviceRecordActivity records = start(LeasedDeviceRecordActivity.class);
        waitFor(() -> texts(records).contains("2026-11-05 10:12:00\n租赁数量：\n3\n设备押金:240.0元\n"));
        assertTrue(texts(records).contains("2026-12-02 15:30:00\n租赁数量：\n1\n设备押金:80.0元\n"));
        LeasedDeviceRecordDetailActivity detail = start(LeasedDeviceRecordDetailActivity.class, click(records, "2026-11-05"));
        waitFor(() -> texts(detail).contains("ZL1001"));
        assertTrue(texts(detail).contains("设备押金\n240.0\n设备数量\n3\n订单状态\n已支付\n支付方式\n支付宝\n订单编号\nZL1001\n创建时间\n2026-11-05 10:12:00\n"));
    }

    /** Taps the row showing the text and returns the screen it opens. */
    private static Intent click(LeasedDeviceRecordActivity a, String text) {
        ListView l = a.findViewById(R.id.list_view);
        // Starts at child 1, so child 0 is never tapped. Every matching row is clicked, and next()
        // returns the intent from those clicks.
        for (int i = 1; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).contains(text)) l.getChildAt(i).performClick();
        return next(a);
    }

    /** WeChat hands its pay result to WXPayEntryActivity, as the SDK's message channel carries it. */
    private static void weChatSays(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras that WXPayEntryActivity will hand to
        // the SDK.
        resp.toBundle(extras);
        String content = "pay";
        start(WXPayEntryActivity.class, new Intent(app(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_checksum", b.a(content, 1, "com.tencent.mm")));
    }
}
