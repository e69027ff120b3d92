/*
 * Drives the order screens: the tabbed order list inside MainActivity with one page per status,
 * the detail screen opened from a row, a page's pull-to-refresh, a removed page's reaction to the
 * event bus, and OrderAdapter's rows when one row view is reused. The orders field is set inside
 * the first test's wait and read by page(), which finds a status page among the list fragment's
 * children. line() turns a row's two timeline lines into markers compared with the expected text.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrirel.takeoutbusiness.adapter.OrderAdapter;
import com.evrirel.takeoutbusiness.fragment.OrderFragment;
import com.evrirel.takeoutbusiness.fragment.OrderListFragment;
import com.evrirel.takeoutbusiness.model.OrderModel;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.ui.MainActivity;
import com.evrirel.takeoutbusiness.ui.OrderDetailActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class OrdersTest extends AppTest {
    private OrderListFragment orders;

    /** The list of the page for one status tab. */
    private ListView page(int type) {
        // Only pages whose view exists count, so this returns null until the wanted page is
        // created, and the waits retry on that.
        for (Fragment f : orders.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("type") == type && f.getView() != null) return f.getView().findViewById(R.id.list_view);
        return null;
    }

    @Test
    public void statusTabsListsPullToRefreshAndDetail() {
        loggedIn("token-a", "1", "4");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.order_tab).performClick();
        waitFor(() -> {
            // The list fragment is looked up on every retry because it appears only after the tab
            // click.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof OrderListFragment) orders = (OrderListFragment) f;
            return orders != null && page(0) != null && texts(page(0)).contains("DD1005");
        });
        assertTrue(texts(orders.getView()).startsWith("全部\n待取餐\n配送中\n已完成\n无效\n"));
        // The adapter's first item is the refresh header, so five orders give a count of six.
        assertEquals(5, page(0).getAdapter().getCount() - 1);
        // The status tabs carry their index as a view tag, so tag 3 is the fourth label.
        orders.getView().findViewWithTag(3).performClick();
        waitFor(() -> page(3) != null && texts(page(3)).contains("DD1003"));
        // The selected tab is fully opaque and the others are dimmed to half.
        assertEquals(1f, orders.getView().findViewWithTag(3).getAlpha(), 0);
        assertEquals(0.5f, orders.getView().findViewWithTag(0).getAlpha(), 0);
        String done = texts(page(3));
        assertTrue(done, done.contains("解封人：用户：王五") && done.contains("解封人：骑手：张三") && !done.contains("DD1005"));

        // Child 0 is the header, so child 1 is the first order row.
        page(3).getChildAt(1).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, next(main));
        waitFor(() -> texts(detail).contains("顾客昵称：王五"));
        assertTrue(texts(detail).contains("订单编号：DD1003\n订单状态：已完成\n"));
        assertTrue(texts(detail).contains("解封人：用户\n解封位置：39.975,116.330\n"));

        // A pull reloads the page: with the login expired the rows stay and the server's message shows.
        loggedIn("token-x", "1", "4");
        ListView list = page(3);
        // A drag from y 10 to y 400, with no move events between, is enough to start the refresh,
        // whose header text then leads the list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(texts(list).startsWith("正在刷新..."));
        waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, texts(list));
    }

    @Test
    public void aClosedPageNoLongerReloadsOnTheBus() {
        loggedIn("token-a", "1", "4");
        OrderFragment page = host(new OrderFragment(), 0);
        ListView list = page.getView().findViewById(R.id.list_view);
        settle();
        // Removed synchronously, so the page is gone before the message is posted.
        page.getParentFragmentManager().beginTransaction().remove(page).commitNow();
        RxBusModel reload = new RxBusModel();
        reload.setMsg("103");
        RxBus.getDefault().post(reload);
        assertEquals("", texts(list.getAdapter().getView(0, null, list))); // its refresh header stays hidden
    }

    @Test
    public void rowsShowEachStatusAlsoWhenRecycled() {
        OrderAdapter adapter = new OrderAdapter(app());
        // Gson reads the unquoted values s, t, u and n as strings, which the expected texts echo.
        adapter.setList(Arrays.asList(new Gson().fromJson("[{id:1,status:'1',sealTime:s},"
                + "{id:2,status:'3',sealTime:s,takeMealTime:t,unlockTime:u,unlockPeople:'1'},{id:3,status:'2',sealTime:s,takeMealTime:t},"
                + "{id:4,status:'4',sealTime:s,unlockTime:u,unlockPeople:'1',nickname:n},{id:5,status:'3',sealTime:s,takeMealTime:t,unlockTime:u,unlockPeople:'2',nickname:n},"
                + "{id:6,status:'1',sealTime:s},{id:7,status:'3',sealTime:s,takeMealTime:t,unlockTime:u,unlockPeople:'3',nickname:n}]", OrderModel[].class)));
        // Each text follows the order number and ends in the markers for line2_2 and line3_2. For
        // example, id 2 (status '3', unlockPeople '1', no nickname) shows every time and both
        // markers, and its unlocker line ends in a colon with nothing after it. Id 4 (status '4')
        // has no pick-up time and only the second marker.
        String[] want = {"待取餐\n封闭时间：s\n取餐时间：暂无\n--",
                "已完成\n封闭时间：s\n取餐时间：t\n解封时间：u\n解封人：商家：\n||",
                "配送中\n封闭时间：s\n取餐时间：t\n解封时间：暂无\n|-",
                "失效\n封闭时间：s\n解封时间：u\n解封人：商家\n-|",
                "已完成\n封闭时间：s\n取餐时间：t\n解封时间：u\n解封人：骑手：n\n||",
                "待取餐\n封闭时间：s\n取餐时间：暂无\n--",
                "已完成\n封闭时间：s\n取餐时间：t\n解封时间：u\n解封人：用户：n\n||"};
        View row = null;
        for (int i = 0; i < want.length; i++) {
            row = adapter.getView(i, row, null); // each row after the first is the previous one recycled
            // Row 6 reuses row 5's view, so the two lines drawn for status '3' must be hidden
            // again for status '1'.
            assertEquals("订单编号：" + (i + 1) + "\n" + want[i], texts(row) + line(row, R.id.line2_2) + line(row, R.id.line3_2));
        }
    }

    /** "|" where the timeline line is drawn (it and its box visible), else "-". */
    private static String line(View row, int id) {
        View v = row.findViewById(id);
        // A visible line inside a hidden box still counts as not drawn.
        return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE ? "|" : "-";
    }
}
