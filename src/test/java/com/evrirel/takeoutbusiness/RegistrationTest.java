package com.evrirel.takeoutbusiness;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evrirel.takeoutbusiness.ui.AuditActivity;
import com.evrirel.takeoutbusiness.ui.PerfectShopInfoActivity;
import com.evrirel.takeoutbusiness.ui.QualificationActivity;
import com.evrirel.takeoutbusiness.utils.LocationUtil;
import com.mx.imgpicker.MXPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** Shop registration, the review status screen, the qualification upload. */
@Config(shadows = RegistrationTest.FdImageDecoder.class)
public class RegistrationTest extends AppTest {
    /**
     * Set by form() to the new merchant's token and read through shop(token), so it is valid only
     * after form().
     */
    String token;

    @Test
    public void newMerchantRegistersShopAndWaitsForReview() throws Exception {
        PerfectShopInfoActivity a = form("440305199001011234");
        // form() delivered noFix(), so this toast must have shown, while the address still comes
        // from the three region picks.
        assertTrue(ShadowToast.showedToast("定位失败，请重试"));
        assertEquals("广东省深圳市南山区", text(a, R.id.shop_address_edit));
        a.findViewById(R.id.subject_btn).performClick();
        waitFor(a::isFinishing);
        Intent next = next(a);
        assertEquals(AuditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        JSONObject shop = shop(token);
        // The status goes from the sign-in "1" to "2" after submitting; areaId comes back as a
        // number and citiesId as a string.
        assertEquals("2", shop.get("status"));
        assertEquals("阿强肠粉", shop.get("shopName"));
        assertEquals("科技园路8号", shop.get("shopAddress"));
        assertEquals(440305, shop.getInt("areaId"));
        assertEquals("440300", shop.get("citiesId"));
        assertTrue(shop.getString("idcardHandImg").contains("/files/img"));
    }

    @Test
    public void registrationRefusesBadIdNumberAndMissingFields() throws Exception {
        // Seventeen digits, one short, so the id check refuses before the completeness check runs.
        PerfectShopInfoActivity a = form("44030519900101123");
        a.findViewById(R.id.subject_btn).performClick();
        assertEquals("身份证号填写错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.idcard_edit, "440305199001011234");
        type(a, R.id.shop_name_edit, "");
        a.findViewById(R.id.subject_btn).performClick();
        assertEquals("填写信息不完整", ShadowToast.getTextOfLatestToast());
        type(a, R.id.shop_name_edit, "阿强肠粉");
        type(a, R.id.shop_location_text, "");
        // Cleared so the assertion sees a toast from this click, not the identical one left by the
        // previous click.
        ShadowToast.reset();
        a.findViewById(R.id.subject_btn).performClick();
        assertEquals("填写信息不完整", ShadowToast.getTextOfLatestToast());
        settle();
        // No refused submit reached the server, which still holds the sign-in status "1".
        assertEquals("1", shop(token).get("status"));
        assertFalse(a.isFinishing());
        server.stop();
        a.findViewById(R.id.shop_address_edit).performClick(); // the region picker cannot load its provinces
        waitFor(() -> "系统错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLocatedShopIsSentWithItsCoordinates() throws Exception {
        AMapLocation fix = new AMapLocation("");
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setAddress("广东省深圳市南山区科技园路8号");
        try {
            // This fix replaces noFix(), so its coordinates are what the server should receive.
            PerfectShopInfoActivity a = form("440305199001011234", fix);
            a.findViewById(R.id.subject_btn).performClick();
            waitFor(a::isFinishing);
            JSONObject shop = shop(token);
            assertEquals("22.54,113.95", shop.get("latitude") + "," + shop.get("longitude"));
        } finally {
            // Resets the singleton's private locationInfo field through reflection, so this fix
            // does not carry into later tests that expect noFix().
            Field cached = LocationUtil.class.getDeclaredField("locationInfo");
            cached.setAccessible(true);
            cached.set(LocationUtil.getInstance(), null);
        }
    }

    @Test
    public void rejectedShopResubmitsItsSavedRegionAndPlace() throws Exception {
        loggedIn("token-c", "3", "3");
        grant();
        // Overrides the replies for both paths with a rejected shop's saved details and a
        // successful completion.
        answer("/servers/appMerchants/details", "{\"status\":200,\"data\":{\"shopName\":\"测试店\",\"shopAddress\":\"体育西路1号\",\"idcard\":\"440106199001011234\",\"provinces\":\"广东省\",\"cities\":\"广州市\",\"counties\":\"天河区\",\"areaId\":440106,\"citiesId\":\"440100\",\"latitude\":\"23.13\",\"longitude\":\"113.32\",\"idcardFrontImg\":\"f.png\",\"idcardBackImg\":\"b.png\",\"idcardHandImg\":\"h.png\"}}");
        answer("/servers/appMerchants/completion", "{\"status\":200,\"data\":\"提交成功\"}");
        PerfectShopInfoActivity f = start(PerfectShopInfoActivity.class);
        // No region or photo is picked here, so enabling depends on the saved details alone.
        waitFor(() -> f.findViewById(R.id.subject_btn).isEnabled());
        f.findViewById(R.id.subject_btn).performClick();
        waitFor(f::isFinishing);
        JSONObject sent = new JSONObject(asked.get("/servers/appMerchants/completion"));
        // Worked example: 广东省 + 广州市 + 天河区 + 440106 + "440100" joins to the expected string, so the
        // saved region is sent back unchanged.
        assertEquals("广东省广州市天河区440106440100", "" + sent.get("provinces") + sent.get("cities") + sent.get("counties") + sent.get("areaId") + sent.get("citiesId"));
        assertEquals("23.13,113.32", sent.get("latitude") + "," + sent.get("longitude"));
    }

    @Test
    public void registrationStaysOpenWhenItsPermissionRequestIsCancelledAndClosesOnRefusal() {
        loggedIn("token-c", "3", "3");
        // nothing granted: the screen's location and storage request runs first, and the platform
        // answers RxPermissions' request, made next, as cancelled (one request at a time)
        PerfectShopInfoActivity a = start(PerfectShopInfoActivity.class);
        assertFalse(a.isFinishing());
        // location and storage granted: RxPermissions' request runs alone, and the camera is refused
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        PerfectShopInfoActivity b = start(PerfectShopInfoActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(b).getLastRequestedPermission();
        assertEquals(CAMERA, asked.requestedPermissions[0]);
        // Answering the camera request as denied through the activity's own callback is what
        // finishes the screen.
        b.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(b.isFinishing());
    }

    @Test
    public void underReviewRefreshOpensMainOnceApproved() {
        // Status "2" means under review; the refresh for token-a finds the shop approved, opens
        // MainActivity and stores "4" in the takeout_business preferences.
        loggedIn("token-a", "1", "2");
        AuditActivity a = audit(1, false);
        assertTrue(texts(a).contains("资料审核中"));
        tap(decor(a), "刷新");
        waitFor(a::isFinishing);
        assertEquals("MainActivity", nextName(a));
        assertEquals("4", app().getSharedPreferences("takeout_business", 0).getString("status", ""));
    }

    @Test
    public void rejectedShopButtonsAndReasons() {
        loggedIn("token-c", "3", "3");
        AuditActivity a = audit(2, false);
        assertTrue(texts(a).contains("资料审核未通过"));
        tap(decor(a), "重新提交");
        assertEquals("PerfectShopInfoActivity", nextName(a));
        assertTrue(a.isFinishing());
        grant();
        // Started separately, because the tap only records the next intent.
        PerfectShopInfoActivity f = start(PerfectShopInfoActivity.class);
        waitFor(() -> text(f, R.id.shop_name_edit).equals("测试店"));
        // Labels are coloured per field: shop name and hand-held photo in red, the id card label
        // not.
        int red = f.getColor(R.color.color_red);
        assertEquals(red, ((TextView) f.findViewById(R.id.shop_name_text)).getCurrentTextColor());
        assertEquals(red, ((TextView) f.findViewById(R.id.tack_picture_shouchi_text)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) f.findViewById(R.id.idcard_text)).getCurrentTextColor());
        // a rejected qualification (top bar): the button opens its form and the screen stays
        a = audit(2, true);
        tap(decor(a), "重新提交");
        assertEquals("QualificationActivity", nextName(a));
        assertFalse(a.isFinishing());
        // under review while the server has rejected: refreshing reopens the screen as rejected
        loggedIn("token-c", "3", "2");
        AuditActivity b = audit(1, false);
        tap(decor(b), "刷新");
        waitFor(b::isFinishing);
        assertEquals(2, next(b).getIntExtra("type", 0));
    }

    @Test
    public void qualificationUploadGoesToReview() throws Exception {
        QualificationActivity a = qualification();
        pick(a, R.id.tack_food_license);
        // Lets pending work from the photo picks run before submitting.
        settle();
        tap(decor(a), "提交");
        waitFor(a::isFinishing);
        Intent next = next(a);
        assertEquals(AuditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("top", false));
        JSONObject shop = shop("token-a");
        // The status moves from "1", as the refusal test shows, to "2".
        assertEquals("2", shop.get("qualificationStatus"));
        assertEquals("91440300MA5F000001", shop.get("businessLicenseNumber"));
        assertEquals("JY14403050000001", shop.get("licenseNumber"));
        assertTrue(shop.getString("licenseImg").contains("/files/img"));
    }

    @Test
    public void qualificationFormStaysEmptyWithoutSavedDetails() throws Exception {
        loggedIn("token-a", "1", "4");
        grant();
        // A failing details reply must leave the form open rather than close it.
        answer("/servers/appMerchants/details", "{\"status\":500,\"message\":\"服务器错误\"}");
        QualificationActivity a = start(QualificationActivity.class);
        settle();
        assertFalse(a.isFinishing());
        answer("/servers/appMerchants/details", "{\"status\":200,\"data\":{\"licenseNumber\":\"JY14403050000001\"}}");
        QualificationActivity b = start(QualificationActivity.class);
        waitFor(() -> text(b, R.id.license_number_edit).equals("JY14403050000001"));
        // A saved licence number alone is enough to show the licence photo slot.
        assertEquals(View.VISIBLE, b.findViewById(R.id.tack_picture_license).getVisibility());
    }

    @Test
    public void qualificationRefusesMissingPhotoOrNumber() throws Exception {
        QualificationActivity a = qualification();
        tap(decor(a), "提交");
        assertEquals("补全信息", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.tack_food_license);
        settle();
        // Each number is cleared in turn while the other stays filled, then restored from was, so
        // either one missing alone triggers the refusal.
        for (int id : new int[]{R.id.business_number_edit, R.id.license_number_edit}) {
            String was = text(a, id);
            type(a, id, "");
            ShadowToast.reset();
            tap(decor(a), "提交");
            assertEquals("补全信息", ShadowToast.getTextOfLatestToast());
            type(a, id, was);
        }
        settle();
        assertFalse(a.isFinishing());
        assertEquals("1", shop("token-a").get("qualificationStatus"));
    }

    /** Merchant A's qualification form from the shop info screen: both numbers and the licence photo. */
    QualificationActivity qualification() throws Exception {
        loggedIn("token-a", "1", "4");
        grant();
        // The shopInfo action opens the form as if from the shop info screen.
        QualificationActivity a = start(QualificationActivity.class,
                new Intent(app(), QualificationActivity.class).putExtra("action", "shopInfo"));
        type(a, R.id.business_number_edit, "91440300MA5F000001");
        type(a, R.id.license_number_edit, "JY14403050000001");
        pick(a, R.id.tack_license);
        return a;
    }

    /** A new phone logs in (status "1") and fills the registration form: 广东省深圳市南山区, three photos. */
    PerfectShopInfoActivity form(String idcard) throws Exception {
        return form(idcard, noFix());
    }

    PerfectShopInfoActivity form(String idcard, AMapLocation location) throws Exception {
        String phone = "13900000009";
        // Asks the server to issue a code for the phone; the reply is not used.
        http("/app/common/sendSmsForPhoneCode?phone=" + phone, null, null);
        // Posts the phone and the code the server last issued for it; the reply's data holds the
        // new token and id.
        JSONObject me = (JSONObject) http("/app/merchants/merchantsSignBySmscode", null,
                "telephone=" + phone + "&smsCode=" + server.lastSmsCode(phone));
        loggedIn(token = me.getString("token"), me.getString("id"), "1");
        // Granted before start, because without permissions the screen's requests can close it, as
        // the permission test shows.
        grant();
        PerfectShopInfoActivity a = start(PerfectShopInfoActivity.class);
        LocationUtil.getInstance().onLocationChanged(location); // AMap's answer, noFix() without GPS or network
        type(a, R.id.shop_name_edit, "阿强肠粉");
        type(a, R.id.shop_location_text, "科技园路8号");
        type(a, R.id.idcard_edit, idcard);
        // tap() waits until each name appears, so province, city and district are picked in that
        // order as each list loads.
        a.findViewById(R.id.shop_address_edit).performClick();
        View regions = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        tap(regions, "广东省");
        tap(regions, "深圳市");
        tap(regions, "南山区");
        pick(a, R.id.idcard_zheng);
        pick(a, R.id.idcard_fan);
        pick(a, R.id.idcard_shouchi);
        waitFor(() -> a.findViewById(R.id.subject_btn).isEnabled());
        return a;
    }

    /** Robolectric's image decoder lacks the file entry SDK 35's ImageView.setImageURI takes. */
    @Implements(ImageDecoder.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and uses the shadow's stream path; length and
            // animated are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
        }
    }

    /** What AMap's location client reports when it gets no fix. */
    static AMapLocation noFix() {
        AMapLocation l = new AMapLocation("");
        // The connection-failure code is what marks this location as having no fix.
        l.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        return l;
    }

    static AuditActivity audit(int type, boolean top) {
        return start(AuditActivity.class, new Intent(app(), AuditActivity.class).putExtra("type", type).putExtra("top", top));
    }

    static void grant() {
        shadowOf(app()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The data of a GET (form null) or form POST to the backend stand-in. */
    static Object http(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8989" + path).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        if (form != null) {
            // Writing a body makes HttpURLConnection send a POST; without a form it stays a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Returns only the data member; JSONObject.get throws if the reply has none.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("data");
    }

    /** What the server now holds for the merchant. */
    static JSONObject shop(String token) throws Exception {
        return (JSONObject) http("/servers/appMerchants/details", token, null);
    }

    /** Taps the view under root showing the text (or the row or button holding it) once it is laid out. */
    static void tap(View root, String text) {
        View[] found = {null};
        waitFor(() -> {
            // Each try runs 50 ms of main-looper time so async loads and layout can add the text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (found[0] = find(root, text)) != null;
        });
        View v = found[0];
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) v.performClick();
        else ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0);
    }

    static View find(View v, String text) {
        // Depth-first and exact: the first TextView whose whole text equals the argument wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the photo slot, ticks a PNG in the image picker replacement, confirms and hands its result back. */
    static void pick(Activity a, int slot) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Rewrites p.png in the public pictures folder on every call, so the picker lists the same
        // file each time.
        Files.write(new File(dir, "p.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        a.findViewById(slot).performClick();
        // The slot's click only records the picker start; the test starts MXPickerActivity itself
        // with that intent.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        MXPickerActivity picker = start(MXPickerActivity.class, request);
        tap(decor(picker), "p.png");
        tap(decor(picker), "确定");
        // Hands the picker's result back to the form as if the picker had returned it.
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
