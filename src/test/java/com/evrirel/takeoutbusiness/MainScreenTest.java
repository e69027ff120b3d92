/*
 * Tests MainActivity and its tabs: switching tabs, the update dialog through to the APK install
 * intent, recreation, the home tab's figures and one-time hint dialog, late or partial server
 * replies, token expiry, the device tab's error and refresh, and how device rows render. open()
 * builds a screen and records its controller in a static list. close() runs after each test, here
 * and in DeviceBleTest, and destroys them all. view() and shown() look up a fragment's view and
 * count dialogs shown so far.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrirel.takeoutbusiness.adapter.DeviceListAdapter;
import com.evrirel.takeoutbusiness.dialog.QualificationHintDialog;
import com.evrirel.takeoutbusiness.dialog.UpdateDialog;
import com.evrirel.takeoutbusiness.fragment.DeviceFragment;
import com.evrirel.takeoutbusiness.fragment.HomeFragment;
import com.evrirel.takeoutbusiness.fragment.OrderListFragment;
import com.evrirel.takeoutbusiness.fragment.ShopFragment;
import com.evrirel.takeoutbusiness.model.DeviceModel;
import com.evrirel.takeoutbusiness.service.DownloadService;
import com.evrirel.takeoutbusiness.ui.MainActivity;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.BackendServer;

public class MainScreenTest extends AppTest {

    /**
     * Static, so screens opened from other test classes through open() are also destroyed by
     * close().
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Like start(), and closed after the test so no screen stays subscribed to EventBus. */
    static <T extends Activity> T open(Class<T> type) {
        // setup() drives the activity to resumed. Keeping the controller is what lets close()
        // destroy it later.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void close() {
        // Resets the VM policy that updateDialogDownloadsAndInstallsApk installs, so it does not
        // carry into later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        opened.forEach(ActivityController::destroy);
        opened.clear();
    }

    static MainActivity main() {
        loggedIn("token-a", "1", "4");
        MainActivity a = open(MainActivity.class);
        waitFor(() -> texts(a).contains("老王麻辣烫"));
        return a;
    }

    static View view(MainActivity a, Class<? extends Fragment> type) {
        // Returns null when no fragment of that type is attached, so callers wait for a non-null
        // result first.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    static long shown(Class<?> type) {
        // Counts every dialog of the type shown during the test, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void tabsSwitch() {
        MainActivity a = main();
        a.findViewById(R.id.order_tab).performClick();
        waitFor(() -> texts(a).contains("待取餐"));
        assertFalse(texts(a).contains("老王麻辣烫"));
        a.findViewById(R.id.device_tab).performClick();
        waitFor(() -> texts(a).contains("剩余可激活设备数量：2"));
        assertFalse(texts(a).contains("待取餐"));
        a.findViewById(R.id.shop_tab).performClick();
        waitFor(() -> texts(a).contains("13800000001"));
        assertFalse(texts(a).contains("剩余可激活设备数量"));
        // The selected tab's text turns red.
        assertEquals(a.getColor(R.color.color_red), ((TextView) a.findViewById(R.id.shop_tab)).getCurrentTextColor());
        a.findViewById(R.id.home_tab).performClick();
        waitFor(() -> texts(a).contains("老王麻辣烫"));
    }

    @Test
    public void updateDialogDownloadsAndInstallsApk() throws Exception {
        StrictMode.initVmDefaults(null); // the platform's VM policy: a file:// Uri leaving the app throws
        MainActivity a = main();
        waitFor(() -> shown(UpdateDialog.class) == 1);
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof UpdateDialog).findFirst().get();
        assertTrue(texts(d.getWindow().getDecorView()).contains("优化设备激活流程"));
        d.findViewById(R.id.update_btn).performClick();
        assertFalse(d.isShowing());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The service is built directly from the captured start intent and given one start
        // command.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        install[0].prepareToLeaveProcess(a); // what the platform runs as the intent leaves the app
        // After the intent leaves the app, it must carry a content Uri with a read grant. Reading
        // the Uri back checks the downloaded file's bytes.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = a.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals("PK\3\4stub-apk".getBytes(), in.readAllBytes());
        }
        String[] asked = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The app's manifest must request the permission to install packages.
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    public void recreatedMainShowsOnePage() {
        loggedIn("token-a", "1", "4");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        waitFor(() -> texts(c.get()).contains("老王麻辣烫"));
        c.get().findViewById(R.id.order_tab).performClick();
        // Recreating the activity after switching to the order tab must leave exactly one visible
        // fragment, the order list. Restored fragments do not stack up.
        c.recreate();
        List<Fragment> shown = c.get().getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).collect(Collectors.toList());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof OrderListFragment);
    }

    @Test
    public void homeShowsShopCountsDevicesRechargeAndHintOnce() {
        MainActivity a = main();
        View home = view(a, HomeFragment.class);
        waitFor(() -> texts(home).contains("编号：BF100001"));
        assertEquals("5", ((TextView) home.findViewById(R.id.total_num_text)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.num_text)).getText().toString());
        assertTrue(texts(home).contains("使用中\nSN2026110001\n85%"));
        // Home rows show no usage count, unlike device tab rows.
        assertFalse(texts(home).contains("累计使用"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.recharge_box).getVisibility());
        assertEquals(1, shown(QualificationHintDialog.class));
        home.findViewById(R.id.recharge_btn).performClick();
        assertEquals("RechargeActivity", nextName(a));
        ((TextView) home.findViewById(R.id.shop_name_text)).setText("");
        a.findViewById(R.id.order_tab).performClick();
        a.findViewById(R.id.home_tab).performClick();
        waitFor(() -> texts(home).contains("老王麻辣烫"));
        assertEquals(1, shown(QualificationHintDialog.class));
    }

    @Test
    public void homeAndShopTabsTakeALateReplyAndRepliesWithFieldsLeftOut() throws Exception {
        loggedIn("expired", "1", "4");
        ShopFragment left = host(new ShopFragment(), 0);
        left.getParentFragmentManager().beginTransaction().remove(left).commitNow(); // left before the 401 came
        // The fragment was removed before the 401 reply arrived. The test only goes on after that
        // reply is handled.
        settle();
        loggedIn("token-a", "1", "4");
        // Replies that carry only a shop name. The home tab then hides the recharge box.
        answer("/servers/home/gather", "{\"status\":200,\"data\":{\"merchants\":{\"shopName\":\"老王麻辣烫\"},\"facility\":[]}}");
        answer("/servers/appMerchants/details", "{\"status\":200,\"data\":{\"shopName\":\"老王麻辣烫\"}}");
        View home = host(new HomeFragment(), 0).getView();
        waitFor(() -> texts(home).contains("老王麻辣烫"));
        assertEquals(View.GONE, home.findViewById(R.id.recharge_box).getVisibility());
        View shop = host(new ShopFragment(), 0).getView();
        waitFor(() -> texts(shop).contains("老王麻辣烫"));
    }

    @Test
    public void expiredTokenGoesBackToLogin() {
        loggedIn("expired", "1", "4");
        MainActivity a = open(MainActivity.class);
        waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        // An expired token sends the user to one-key login, or to SMS login when on wifi.
        assertEquals("OneKeyLoginActivity", nextName(a));
        wifi();
        MainActivity b = open(MainActivity.class);
        String[] name = new String[1];
        waitFor(() -> (name[0] = nextName(b)) != null);
        assertEquals("LoginActivity", name[0]);
    }

    @Test
    public void deviceTabStatisticsListAndRefresh() throws Exception {
        MainActivity a = main();
        // The server is stopped before the device tab opens, so the tab shows its network message.
        // The server is restarted on the same port with the seed data before refresh.
        server.stop();
        a.findViewById(R.id.device_tab).performClick();
        waitFor(() -> view(a, DeviceFragment.class) != null);
        View dev = view(a, DeviceFragment.class);
        waitFor(() -> texts(dev).contains("网络不稳定，请刷新"));
        server = BackendServer.start(8989, Paths.get("src/test/resources/seed.json"));
        dev.findViewById(R.id.refresh_btn).performClick();
        // Both conditions together mean the refreshed list has replaced the empty view.
        waitFor(() -> dev.findViewById(R.id.empty_box).getVisibility() == View.GONE && texts(dev).contains("累计使用3次"));
        assertEquals("1", ((TextView) dev.findViewById(R.id.total_num_text)).getText().toString());
        assertEquals("0", ((TextView) dev.findViewById(R.id.free_text)).getText().toString());
        assertEquals("1", ((TextView) dev.findViewById(R.id.in_use_text)).getText().toString());
        assertTrue(texts(dev).contains("剩余可激活设备数量：2"));
    }

    @Test
    public void deviceRowsShowBatteryAndStatus() {
        MainActivity a = main();
        DeviceListAdapter adapter = new DeviceListAdapter(a, true);
        // Status "1" shows 使用中 and "0" shows 空闲中. Battery 80 is green, 20 and 79.5 are yellow, 19
        // is red, and an empty value shows 0% in white. A null or empty use count shows 0.
        adapter.setList(Arrays.asList(device("1", "80", "3"), device("0", "20", null), device("0", "19", ""), device("0", "", ""), device("0", "79.5", "")));
        int[] colors = {R.color.color_gree, R.color.color_yellow, R.color.color_red, R.color.color_white, R.color.color_yellow};
        String[] expected = {"使用中\n80%\n累计使用3次", "空闲中\n20%\n累计使用0次", "空闲中\n19%\n累计使用0次", "空闲中\n0%\n累计使用0次", "空闲中\n79.5%\n"};
        for (int i = 0; i < 5; i++) {
            View row = adapter.getView(i, null, new FrameLayout(a));
            assertTrue(texts(row).contains(expected[i]));
            View bar = row.findViewById(R.id.state_color_img);
            assertEquals(a.getColor(colors[i]), ((ColorDrawable) bar.getBackground()).getColor());
            // For the first three rows, the bar width is the battery fraction of 31 dp. For
            // example, 80 gives 0.8 × 31 = 24.8 dp, converted by dip2px.
            if (i < 3) assertEquals(PhoneUtil.dip2px(new float[]{80, 20, 19}[i] / 100f * 31f), bar.getLayoutParams().width);
        }
    }

    /**
     * Builds a model with only status, battery and use count set.
     */
    static DeviceModel device(String status, String electricity, String useNumber) {
        DeviceModel d = new DeviceModel();
        d.status = status;
        d.electricity = electricity;
        d.useNumber = useNumber;
        return d;
    }
}
