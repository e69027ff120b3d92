/*
 * Tests the wallet, recharge, capital list and detail, and time-selection screens of a logged-in
 * merchant. recharge leaves an unpaid WeChat order on the server so today's list has a record;
 * page finds a capital-list page by its type argument, and pick confirms the open date dialog
 * after checking which wheels it shows. Expected dates are built by f from one instant. Date tests
 * set the year wheel and call its listener by hand, then see a reload by comparing row views or
 * list items by reference.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrirel.takeoutbusiness.fragment.CapitalListFragment;
import com.evrirel.takeoutbusiness.fragment.CapitalListFragment1;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.ui.CapitalDetailActivity;
import com.evrirel.takeoutbusiness.ui.CapitalListActivity;
import com.evrirel.takeoutbusiness.ui.RechargeActivity;
import com.evrirel.takeoutbusiness.ui.SelectTimeAcitivty;
import com.evrirel.takeoutbusiness.ui.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class WalletTest extends AppTest {
    /**
     * One instant for the whole test, so every expected date string comes from the same moment.
     */
    private final Date now = new Date();

    /**
     * Formats now with the pattern; with MM月dd日 it gives month and day as the list rows show them.
     */
    private String f(String pattern) {
        return new SimpleDateFormat(pattern).format(now);
    }

    @Before
    public void login() {
        loggedIn("token-a", "1", "4");
    }

    /** Tops up by WeChat; here the order stays unpaid (WeChat is not installed). */
    private void recharge(String money) {
        RechargeActivity r = start(RechargeActivity.class);
        ((EditText) r.findViewById(R.id.money_edit)).setText(money);
        r.findViewById(R.id.wechat_box).performClick();
        r.findViewById(R.id.recharge_btn).performClick();
        // Returns only after the toast, so later steps see the order this tap created.
        waitFor(() -> "您未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View page(CapitalListActivity c, int type) {
        for (Fragment f : c.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("type") == type) return f.getView();
        throw new AssertionError("no page " + type);
    }

    /** Confirms the date picker that is showing; the month wheel shows only in month mode, never the day. */
    private static void pick(boolean month) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(month ? View.VISIBLE : View.GONE, d.findViewById(R.id.month).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.day).getVisibility());
        d.findViewById(R.id.sure_btn).performClick();
    }

    @Test
    public void walletShowsServerFiguresAndARechargeIsListedUnpaid() {
        // The spending extra is shown as given, while device money and balance come from the
        // server; the wait is for the server's figure.
        WalletActivity w = start(WalletActivity.class, new Intent(app(), WalletActivity.class).putExtra("spending", "1.5"));
        waitFor(() -> "240.0".equals(text(w, R.id.device_money_text)));
        assertEquals("8.5", text(w, R.id.shengyu_text));
        assertEquals("1.5", text(w, R.id.zhichu_money_text));
        w.findViewById(R.id.tuifei_box).performClick();
        // Refund type 0 with a balance of 8.5; the refund-type test shows a zero balance gives 2.
        assertEquals(0, next(w).getIntExtra("type", -1));
        w.findViewById(R.id.chongzhi_box).performClick();
        assertEquals("RechargeActivity", nextName(w));
        // An empty amount is refused with a toast.
        start(RechargeActivity.class).findViewById(R.id.recharge_btn).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        recharge("12.5");

        CapitalListActivity c = start(CapitalListActivity.class, new Intent(app(), CapitalListActivity.class).putExtra("position", 1));
        View page = page(c, 1);
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.item_box)).getChildCount() > 0);
        View day = ((ViewGroup) page.findViewById(R.id.item_box)).getChildAt(0);
        assertEquals(f("MM月dd日"), text(day, R.id.date_text));
        // Clicking a day's date box opens its entries, where the 12.5 order shows as unpaid.
        day.findViewById(R.id.date_box).performClick();
        assertTrue(texts(day), texts(day).contains("未支付\n12.5\n"));
        ((ViewGroup) day.findViewById(R.id.item_box)).getChildAt(0).performClick();
        CapitalDetailActivity d = start(CapitalDetailActivity.class, next(c));
        waitFor(() -> text(d, R.id.money_text).equals("12.5"));
        // The detail of that unpaid recharge reads as a failed transaction paid by WeChat.
        assertTrue(texts(d).contains("充值金额\n12.5\n交易状态\n交易失败\n"));
        assertTrue(texts(d).contains("支付方式\n微信\n"));
    }

    @Test
    public void capitalDetailShowsSpendingStates() {
        // ZC1004 and ZC1005 are spending records on the server whose states show as in progress
        // and failed.
        CapitalDetailActivity d = start(CapitalDetailActivity.class,
                new Intent(app(), CapitalDetailActivity.class).putExtra("id", "ZC1004").putExtra("type", 0));
        waitFor(() -> text(d, R.id.state_text).equals("交易中"));
        assertTrue(texts(d).contains("支出金额\n0.5\n交易状态\n交易中\n订单编号\nZC1004\n支出时间\n2026-12-16 19:00:05\n设备订单\nDD1004\n"));
        CapitalDetailActivity e = start(CapitalDetailActivity.class,
                new Intent(app(), CapitalDetailActivity.class).putExtra("id", "ZC1005").putExtra("type", 0));
        waitFor(() -> text(e, R.id.state_text).equals("交易失败"));
    }

    @Test
    public void capitalListTabsAndItsMonthYearSwitchAndPicker() {
        recharge("3");
        CapitalListActivity c = start(CapitalListActivity.class);
        ViewPager pager = c.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The tab view tagged 1 in the grid moves the pager to page 1.
        c.findViewById(R.id.grid_view).findViewWithTag(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        View page = page(c, 1);
        waitFor(() -> f("MM月dd日").equals(text(page, R.id.date_text)));
        assertEquals(f("yyyy年MM月"), text(page, R.id.title_text));
        // The title holds the current year and month, sub_text the amount, and the first row
        // today's date.
        assertTrue(text(page, R.id.sub_text).startsWith("金额：￥"));

        // Year mode: the title drops the month and rows are grouped by month.
        page.findViewById(R.id.year_text).performClick();
        assertEquals(f("yyyy年"), text(page, R.id.title_text));
        waitFor(() -> f("MM月").equals(text(page, R.id.date_text)));
        ViewGroup rows = page.findViewById(R.id.item_box);
        View before = rows.getChildAt(0);
        page.findViewById(R.id.date_box).performClick();
        pick(false);
        // Confirming the same year reloads the list; a new first row view shows it did.
        waitFor(() -> rows.getChildAt(0) != before);
        assertEquals(f("MM月"), text(page, R.id.date_text));
        assertEquals(f("yyyy年"), text(page, R.id.title_text));

        page.findViewById(R.id.month_text).performClick();
        waitFor(() -> f("MM月dd日").equals(text(page, R.id.date_text)));
        View month = rows.getChildAt(0);
        page.findViewById(R.id.date_box).performClick();
        pick(true);
        waitFor(() -> rows.getChildAt(0) != month);
        assertEquals(f("MM月dd日"), text(page, R.id.date_text));
        assertEquals(f("yyyy年MM月"), text(page, R.id.title_text));

        page.findViewById(R.id.date_box).performClick();
        NumberPicker year = ShadowDialog.getLatestDialog().findViewById(R.id.year);
        year.setValue(2020);
        // NumberPicker.setValue does not call the change listener, so the test calls it to let the
        // dialog react to 2020.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 0, 2020);
        pick(true);
        // A year with no records shows the empty box, but the switcher and date box stay so
        // another date can be picked.
        waitFor(() -> page.findViewById(R.id.empty_box).isShown());
        assertTrue(page.findViewById(R.id.select_box).isShown());
        assertTrue(page.findViewById(R.id.date_box).isShown());
        page.findViewById(R.id.date_box).performClick();
        // A fresh picker confirmed as it opens returns to the current month, whose rows show
        // again.
        pick(true);
        waitFor(() -> page.findViewById(R.id.box).isShown());
        assertEquals(f("MM月dd日"), text(page, R.id.date_text));

        Fragment left = host(new CapitalListFragment(), 1);
        left.getParentFragmentManager().beginTransaction().remove(left).commitNow(); // left before the list came
        // settle lets the pending reply come in after the fragment is gone, which must not fail
        // the test.
        settle();
    }

    @Test
    public void capitalListFragment1SwitchesMonthAndYearThroughItsAdapter() {
        recharge("3");
        // Hosts the fragment alone; in its ListView, row 1 holds the title, the switcher and the
        // date.
        Fragment fr = host(new CapitalListFragment1(), 1);
        ListView lv = fr.getView().findViewById(R.id.list_view);
        // A ListView has child rows only after layout, which is why these waits use waitLaid.
        waitLaid(() -> lv.getChildCount() > 1 && f("MM月dd日").equals(text(lv.getChildAt(1), R.id.date_text)));
        assertEquals(f("yyyy年MM月"), text(lv.getChildAt(1), R.id.title_text));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.select_box).getVisibility());

        lv.getChildAt(1).findViewById(R.id.year_text).performClick();
        waitLaid(() -> f("MM月").equals(text(lv.getChildAt(1), R.id.date_text)));
        assertEquals(f("yyyy年"), text(lv.getChildAt(1), R.id.title_text));
        // The item at position 1 is kept to tell, by reference, when the picker's reload replaces
        // it.
        Object year = lv.getItemAtPosition(1);
        lv.getChildAt(1).findViewById(R.id.date_box).performClick();
        pick(false);
        waitLaid(() -> lv.getItemAtPosition(1) != year && f("MM月").equals(text(lv.getChildAt(1), R.id.date_text)));
        assertEquals(f("yyyy年"), text(lv.getChildAt(1), R.id.title_text));

        lv.getChildAt(1).findViewById(R.id.month_text).performClick();
        waitLaid(() -> f("MM月dd日").equals(text(lv.getChildAt(1), R.id.date_text)));
        Object month = lv.getItemAtPosition(1);
        lv.getChildAt(1).findViewById(R.id.date_box).performClick();
        pick(true);
        waitLaid(() -> lv.getItemAtPosition(1) != month && f("MM月dd日").equals(text(lv.getChildAt(1), R.id.date_text)));
        assertEquals(f("yyyy年MM月"), text(lv.getChildAt(1), R.id.title_text));

        // a month with no records: its empty row keeps the switcher, and none of the last month's entries
        lv.getChildAt(1).findViewById(R.id.date_box).performClick();
        NumberPicker y = ShadowDialog.getLatestDialog().findViewById(R.id.year);
        y.setValue(2020);
        shadowOf(y).getOnValueChangeListener().onValueChange(y, 0, 2020);
        pick(true);
        waitLaid(() -> fr.getView().findViewById(R.id.empty_box).isShown() && lv.getChildCount() > 1);
        // The title keeps the picked year with the current month.
        assertEquals("2020年" + f("MM月"), text(lv.getChildAt(1), R.id.title_text));
        assertFalse(texts(lv).contains(f("MM月dd日")));
        lv.getChildAt(1).findViewById(R.id.date_box).performClick();
        pick(true);
        // Confirming a fresh picker brings back the current month's rows.
        waitLaid(() -> f("MM月dd日").equals(text(lv.getChildAt(1), R.id.date_text)));
    }

    @Test
    public void refundTypeFollowsTheLatestBalance() throws Exception {
        answer("/servers/refundApplication/apply", "{\"status\":200,\"data\":{\"cashPledge\":240.0,\"balance\":0.0}}");
        ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class).setup();
        settle();
        c.get().findViewById(R.id.tuifei_box).performClick();
        // With a zero balance the refund box sends type 2.
        assertEquals(2, next(c.get()).getIntExtra("type", -1));
        answer("/servers/refundApplication/apply", "{\"status\":200,\"data\":{\"cashPledge\":240.0,\"balance\":5.0}}");
        c.pause().resume();
        // Pause and resume fetch the figures again; waiting for 5.0 makes sure the next click sees
        // the new balance, which gives type 0.
        waitFor(() -> "5.0".equals(text(c.get(), R.id.shengyu_text)));
        c.get().findViewById(R.id.tuifei_box).performClick();
        assertEquals(0, next(c.get()).getIntExtra("type", -1));
    }

    /**
     * Reads a private field by reflection; getDeclaredField searches only the object's own class,
     * so the field must be declared there.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void selectTimePicksAMonthOrADayRangeAndPosts140() throws Exception {
        List<RxBusModel> got = new ArrayList<>();
        // Subscribed before the screen starts, so each model posted on the bus lands in got;
        // disposed at the end.
        Disposable sub = RxBus.getDefault().toObservable(RxBusModel.class).subscribe(got::add);
        // Type 1 opens month mode, as the month wheel below shows.
        SelectTimeAcitivty s = start(SelectTimeAcitivty.class, new Intent(app(), SelectTimeAcitivty.class).putExtra("type", 1));
        s.findViewById(R.id.date_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker year = d.findViewById(R.id.year), month = d.findViewById(R.id.month);
        // Calendar.MONTH counts from 0, so for the current year the wheel ends at this month: in
        // March it is 2 and the maximum 3.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, month.getMaxValue());
        year.setValue(2020);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 0, 2020);
        // For a past year all twelve months can be picked.
        assertEquals(12, month.getMaxValue());
        pick(true);
        assertEquals("2020-" + f("MM"), text(s, R.id.date_text));
        s.findViewById(R.id.tv_select).performClick();
        // Selecting posts a model with message 140 carrying the picked month and the mode, then
        // closes the screen.
        assertEquals("140", got.get(0).getMsg());
        assertEquals("2020-" + f("MM"), field(got.get(0), "startTime"));
        assertEquals(1, field(got.get(0), "type"));
        assertTrue(s.isFinishing());

        SelectTimeAcitivty r = start(SelectTimeAcitivty.class);
        r.findViewById(R.id.select_box).performClick();
        // Without a type the screen starts in the other mode; the select box switches it to
        // picking by day, showing the day range and hiding the month box.
        assertEquals("按天选择", text(r, R.id.select_text));
        assertEquals(View.VISIBLE, r.findViewById(R.id.day_box).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.box).getVisibility());
        // Each end of the range opens a picker with a day wheel; confirming it as opened keeps
        // today.
        for (int id : new int[]{R.id.select_date_text, R.id.end_date_text}) {
            r.findViewById(id).performClick();
            d = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, d.findViewById(R.id.day).getVisibility());
            d.findViewById(R.id.sure_btn).performClick();
        }
        r.findViewById(R.id.tv_select).performClick();
        sub.dispose();
        assertEquals(f("yyyy-MM-dd"), field(got.get(1), "startTime"));
        // entTime is the field's name as it stands; both ends equal today.
        assertEquals(f("yyyy-MM-dd"), field(got.get(1), "entTime"));
    }
}
