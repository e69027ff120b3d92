/*
 * Checks edits of the shop's name, region, map location and logo. Edits run in
 * ModificationActivity, opened from the shop info screen or directly by edit with a type and the
 * current value, and each save is checked in the shop record that RegistrationTest.shop reads from
 * the server. The map case feeds MapActivity a location and a geocoder reply by hand and passes
 * its result back to the edit screen.
 */
package com.evrirel.takeoutbusiness;

import static com.evrirel.takeoutbusiness.RegistrationTest.decor;
import static com.evrirel.takeoutbusiness.RegistrationTest.grant;
import static com.evrirel.takeoutbusiness.RegistrationTest.noFix;
import static com.evrirel.takeoutbusiness.RegistrationTest.shop;
import static com.evrirel.takeoutbusiness.RegistrationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evrirel.takeoutbusiness.ui.MapActivity;
import com.evrirel.takeoutbusiness.ui.ModificationActivity;
import com.evrirel.takeoutbusiness.ui.ShopInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


/** The shop info screen and its edits (name, region, map address). */
public class ShopInfoTest extends AppTest {

    @Test
    public void shopInfoShowsShopAndSavesNewName() throws Exception {
        loggedIn("token-a", "1", "4");
        ShopInfoActivity s = start(ShopInfoActivity.class);
        waitFor(() -> texts(s).contains("老王麻辣烫"));
        String shown = texts(s);
        // Each expected text is also the assertion message, so a failure names the missing one.
        for (String t : new String[]{"北京市北京市海淀区", "中关村大街27号", "13800000001", "110108199001011234", "去认证"})
            assertTrue(t, shown.contains(t));
        s.findViewById(R.id.name_box).performClick();
        ModificationActivity m = start(ModificationActivity.class, next(s));
        assertEquals("店铺名称", text(m, R.id.title_txt));
        // The edit screen opens with the current name filled in.
        assertEquals("老王麻辣烫", text(m, R.id.edit));
        type(m, R.id.edit, "老王麻辣香锅");
        m.findViewById(R.id.finish_btn).performClick();
        waitFor(m::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功！"));
        assertEquals("老王麻辣香锅", shop("token-a").get("shopName"));
    }

    @Test
    public void regionEditSendsPickedCountyIdAsAreaId() throws Exception {
        loggedIn("token-a", "1", "4");
        // Type 2 is the region edit, as its title checks; content is the current region.
        ModificationActivity m = edit(2, "北京市北京市海淀区");
        assertEquals("店铺地址", text(m, R.id.title_txt));
        settle();
        m.findViewById(R.id.edit).performClick();
        // Picks the county by its text in the list of the dialog the edit field opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.list_view), "朝阳区");
        assertEquals("北京市北京市朝阳区", text(m, R.id.edit));
        m.findViewById(R.id.finish_btn).performClick();
        waitFor(m::isFinishing);
        JSONObject shop = shop("token-a");
        // The chosen county's id goes out as areaId alongside its name.
        assertEquals(110105, shop.getInt("areaId"));
        assertEquals("朝阳区", shop.get("counties"));
    }

    @Test
    public void mapAddressEditTakesThePlacePickedOnTheMap() throws Exception {
        loggedIn("token-a", "1", "4");
        grant();
        ModificationActivity m = edit(3, "中关村大街27号");
        assertEquals("定位地址", text(m, R.id.title_txt));
        m.findViewById(R.id.location_img).performClick();
        // The location icon starts MapActivity for a result; the same request intent is passed
        // back to receiveResult below.
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        MapActivity map = start(MapActivity.class, request);
        assertNotNull(((MapView) map.findViewById(R.id.map)).getMap());
        // A location with no fix must leave the map open and its list empty.
        map.onLocationChanged(noFix());
        assertFalse(map.isFinishing());
        assertEquals(0, ((RecyclerView) map.findViewById(R.id.rv)).getAdapter().getItemCount());
        // the geocoder's reply for the map centre, which AMap's service would send
        RegeocodeAddress near = new RegeocodeAddress();
        near.setFormatAddress("北京市海淀区西北旺镇");
        near.setPois(Collections.singletonList(new PoiItem("p1", new LatLonPoint(40.04, 116.29), "中关村软件园", "东北旺西路8号")));
        // With code 1000 this reply must fill the address line and the place list, as the next
        // lines check.
        map.onRegeocodeSearched(new RegeocodeResult(null, near), 1000);
        assertTrue(texts(map).contains("当前位置：北京市海淀区西北旺镇"));
        tap(decor(map), "中关村软件园");
        // Tapping a place sets the map's result and finishes it.
        assertTrue(map.isFinishing());
        shadowOf(m).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("中关村软件园", text(m, R.id.edit));
        m.findViewById(R.id.finish_btn).performClick();
        waitFor(m::isFinishing);
        JSONObject shop = shop("token-a");
        assertEquals("中关村软件园", shop.get("shopAddress"));
        // Latitude and longitude are stored as strings taken from the place's point.
        assertEquals("40.04", shop.get("latitude"));
        assertEquals("116.29", shop.get("longitude"));
    }

    @Test
    @Config(shadows = RegistrationTest.FdImageDecoder.class)
    public void aLogoThatIsNotSavedIsTold() throws Exception {
        loggedIn("token-a", "1", "4");
        grant();
        // Scripted replies: details without an address, and an upload that gives a file name,
        // before the save fails and the screen must toast a system error.
        answer("/servers/appMerchants/details", "{\"status\":200,\"data\":{\"shopName\":\"老王麻辣烫\",\"provinces\":\"北京市\",\"cities\":\"北京市\",\"counties\":\"海淀区\",\"qualificationStatus\":\"1\"}}");
        answer("/servers/common/uploadbase64", "{\"status\":200,\"data\":\"logo.png\"}");
        answer("/servers/appMerchants/completion", ""); // the connection drops
        ShopInfoActivity s = start(ShopInfoActivity.class);
        RegistrationTest.pick(s, R.id.shop_img);
        waitFor(() -> "系统错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens ModificationActivity as another screen would, with the edit type and the current
     * content as extras.
     */
    static ModificationActivity edit(int type, String content) {
        return start(ModificationActivity.class,
                new Intent(app(), ModificationActivity.class).putExtra("type", type).putExtra("content", content));
    }
}
