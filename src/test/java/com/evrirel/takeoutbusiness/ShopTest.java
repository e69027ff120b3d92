/*
 * Covers the shop tab of the main screen and the ad screens. The first test slips a spending
 * record for the present moment into the server's private db, opens the tab, and once the
 * ShopFragment shows data checks its summary text and the screen each link starts. The second
 * writes an image file, picks it through MXPickerActivity on AddAdActivity, saves the ad, then
 * selects and deletes one in AdListActivity.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrirel.takeoutbusiness.fragment.ShopFragment;
import com.evrirel.takeoutbusiness.model.AdModel;
import com.evrirel.takeoutbusiness.ui.AdListActivity;
import com.evrirel.takeoutbusiness.ui.AddAdActivity;
import com.evrirel.takeoutbusiness.ui.MainActivity;
import com.mx.imgpicker.MXPickerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.BackendServer;

public class ShopTest extends AppTest {
    /**
     * Set from inside the waitFor lambda, which cannot assign a local, and read by the rest of the
     * test.
     */
    private View shop;

    @Test
    @SuppressWarnings("unchecked")
    public void shopTabShowsSummaryServicePhoneSpendingAndLinks() throws Exception {
        // a spending record of this month, so the month's list is never empty whatever the date
        Field db = BackendServer.class.getDeclaredField("db");
        // getDeclaredField plus setAccessible reaches the server's private db map, whose spending
        // list gets the record.
        db.setAccessible(true);
        // Copied into a HashMap because Map.of gives an immutable map and createTime still has to
        // be added.
        Map<String, Object> rec = new HashMap<>(Map.of("merchantId", "1", "money", 0.5, "status", 1));
        rec.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ((List<Object>) ((Map<String, Object>) db.get(server)).get("spending")).add(rec);
        loggedIn("token-a", "1", "4");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.shop_tab).performClick();
        // The tab's header for the current month, the month the added record falls in.
        String month = new SimpleDateFormat("yyyy年MM月").format(new Date()) + "支出金额(元)";
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShopFragment) shop = f.getView();
            // Also waits for the service box's click listener, so the click below has something to
            // run.
            return shop != null && texts(shop).contains(month) && shop.findViewById(R.id.service_box).hasOnClickListeners();
        });
        String t = texts(shop);
        // The expected runs pair each value with its label, in screen order.
        assertTrue(t, t.contains("老王麻辣烫\n13800000001\n中关村大街27号\n"));
        assertTrue(t, t.contains("账户余额\n8.5\n充值\n3\n设备数量\n240.0\n设备押金\n1.5\n开店总支出\n"));
        shop.findViewById(R.id.service_box).performClick();
        assertEquals("tel:400-800-1234", next(main).getDataString());
        shop.findViewById(R.id.wallet_box).performClick();
        assertEquals(8.5, next(main).getDoubleExtra("balance", 0), 0);
        int[] links = {R.id.mingxi_text, R.id.chongzhi_btn, R.id.leased_device_btn, R.id.setting_img, R.id.shop_info_box};
        StringBuilder b = new StringBuilder();
        // Clicks each link in turn and records the class name of the screen it started, so the
        // assertion checks the order too.
        for (int id : links) {
            shop.findViewById(id).performClick();
            b.append(nextName(main)).append(' ');
        }
        assertEquals("CapitalListActivity RechargeActivity LeasedDeviceActivity SettingActivity ShopInfoActivity ", b.toString());
    }

    @Test
    @Config(shadows = RegistrationTest.FdImageDecoder.class)
    public void addAdThenSelectAndDeleteOne() throws Exception {
        loggedIn("token-a", "1", "4");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The inline bytes become ad.png in the public Pictures folder, where the picker finds it
        // by name.
        Files.write(new File(dir, "ad.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        AddAdActivity add = start(AddAdActivity.class);
        ((EditText) add.findViewById(R.id.address_edit)).setText("http://shop.example/new?a=1&b=2");
        // The button's background object changes once the image is uploaded; the wait compares
        // references against this one.
        Drawable before = add.findViewById(R.id.button).getBackground();
        add.findViewById(R.id.image).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        MXPickerActivity picker = start(MXPickerActivity.class, pick);
        click(picker, "ad.png");
        click(picker, "确定");
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> add.findViewById(R.id.button).getBackground() != before); // uploaded
        Thread.sleep(600);
        add.findViewById(R.id.button).performClick();
        waitFor(add::isFinishing);

        AdListActivity list = start(AdListActivity.class);
        GridView grid = list.findViewById(R.id.grid_view);
        // The new ad must make three items in the grid.
        waitFor(() -> grid.getChildCount() == 3);
        list.findViewById(R.id.manage_text).performClick();
        assertEquals("完成", ((TextView) list.findViewById(R.id.manage_text)).getText().toString());
        list.findViewById(R.id.delete_btn).performClick();
        // Delete with nothing selected only toasts a request to choose an ad.
        assertEquals("请选择要删除的广告", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).findViewById(R.id.select_img).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认删除广告"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitFor(() -> grid.getChildCount() == 2);
        // After the first item goes, id 2 leads and the new ad follows with its full link, query
        // string included.
        assertEquals(2, ((AdModel) grid.getAdapter().getItem(0)).id);
        assertEquals("http://shop.example/new?a=1&b=2", ((AdModel) grid.getAdapter().getItem(1)).link);
    }

    /**
     * Clicks the first view in the window whose text matches; no match throws
     * IndexOutOfBoundsException from get(0).
     */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
