/*
 * Robolectric tests for the device features: activating a device by QR scan, unlocking and
 * searching from a device row with Bluetooth on and off, the reasons an activation is refused, and
 * the meter command set run over a MeterSession. main() logs a token in, grants permissions, turns
 * the shadow Bluetooth adapter on and opens MainActivity through MainScreenTest.open, so the
 * @After close destroys it. scan() taps an activation view and answers the capture screen's
 * request with the scanned text. get() turns the LiveData callback style of BfMeterCommands into a
 * plain return value and fails the test on an error result.
 */
package com.evrirel.takeoutbusiness;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.evrirel.takeoutbusiness.dialog.StateDialog;
import com.evrirel.takeoutbusiness.fragment.DeviceFragment;
import com.evrirel.takeoutbusiness.fragment.HomeFragment;
import com.evrirel.takeoutbusiness.ui.CustomCaptureActivity;
import com.evrirel.takeoutbusiness.ui.MainActivity;
import com.evrirel.takeoutbusiness.utils.BleUtil;
import com.soltavex.support.ble.protocol.meter.bf.BfBatteryInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfControllerInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfIotFunctionInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfMeterCommands;
import com.soltavex.support.ble.protocol.meter.bf.BfMeterInfo;
import com.soltavex.support.ble.protocol.meter.bf.MetterResult;
import com.soltavex.support.ble.session.sub.MeterSession;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

public class DeviceBleTest extends AppTest {

    /**
     * Permissions and the enabled adapter are set before the screen is built. The method returns
     * only once the home tab's shop name text is non-empty, so callers start from a loaded home
     * page.
     */
    static MainActivity main(String token) {
        loggedIn(token, "", "4");
        shadowOf(app()).grantPermissions(CAMERA, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH, BLUETOOTH_ADMIN,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity a = MainScreenTest.open(MainActivity.class);
        waitFor(() -> ((TextView) home(a).findViewById(R.id.shop_name_text)).length() > 0);
        return a;
    }

    static View home(MainActivity a) {
        // Takes the first HomeFragment attached to the activity; get() throws
        // NoSuchElementException if there is none.
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get().getView();
    }

    /** Taps 激活 on the home tab and returns the scan result as CustomCaptureActivity would. */
    static void scan(MainActivity a, String content) {
        scan(a, home(a).findViewById(R.id.jihuo_btn), content);
    }

    /**
     * The click must start CustomCaptureActivity for a result, or the assert fails. receiveResult
     * then answers that same request with RESULT_OK and the content under "SCAN_RESULT", as the
     * real capture screen would.
     */
    static void scan(MainActivity a, View jihuo, String content) {
        jihuo.performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
    }

    @After
    public void close() {
        // Destroys every screen recorded by MainScreenTest.open, including those opened by main(),
        // so none stays live into the next test.
        new MainScreenTest().close();
    }

    @Test
    public void activateByQrReadsBatteryAndBinds() throws Exception {
        main("token-a");
        new MainScreenTest().close(); // an earlier main screen, closed (logged out and in again)
        MainActivity a = main("token-a");
        a.findViewById(R.id.device_tab).performClick();
        waitFor(() -> texts(a).contains("剩余可激活设备数量：2"));
        View dev = MainScreenTest.view(a, DeviceFragment.class);
        // The id query parameter carries the device number that the confirm dialog then shows,
        // here BF100002.
        scan(a, dev.findViewById(R.id.jihuo_box), "http://devices.example/d?id=BF100002");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof StateDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("请确认激活设备：BF100002"));
        // Waits 600 ms, the same pause LoginTest.tap uses before a tap guarded by isFastClick().
        Thread.sleep(600);
        d.findViewById(R.id.sure_btn).performClick();
        waitFor(() -> "激活成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> texts(a).contains("剩余可激活设备数量：1")); // the device tab on screen reloads, no tab switch
        ListView list = dev.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the newly activated device. Its text joins number, state, serial and battery
        // percentage with newlines.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("BF100002\n空闲中\nSN2026110002\n62%"));
    }

    @Test
    public void unlockAndSearchFromDeviceRow() {
        MainActivity a = main("token-a");
        ListView list = home(a).findViewById(R.id.list_view);
        // Rows must be laid out before getChildAt(0) can return a view.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        row.findViewById(R.id.unlock_btn).performClick();
        waitFor(() -> "开锁成功".equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.search_img).performClick();
        waitFor(() -> "已找到设备".equals(ShadowToast.getTextOfLatestToast()));
        // Connecting directly to this address must end with "连接失败" as the latest toast and
        // "连接设备失败" somewhere in the toast history.
        BleUtil.getInstance().connectByMac(a, "C8:FD:19:00:00:99", 1);
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("连接设备失败"));
        // Clears the toast history so that the last showedToast check only sees toasts raised
        // after Bluetooth is turned off.
        ShadowToast.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        row.findViewById(R.id.search_img).performClick();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("已找到设备"));
    }

    @Test
    public void activationRefusals() {
        MainActivity a = main("token-a");
        scan(a, "http://other.example/d?id=BF100002");
        // The assert needs no wait, so a URL on another host is refused while the click is being
        // handled.
        assertEquals("无效的设备编号", ShadowToast.getTextOfLatestToast());
        scan(a, "http://devices.example/d?id=BF100001");
        waitFor(() -> "该设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        // A second main screen for token-b. Its activation button shows the "no remaining devices"
        // dialog at once, and that dialog's confirm button opens LeasedDeviceActivity.
        MainActivity b = main("token-b");
        home(b).findViewById(R.id.jihuo_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("无剩余可激活设备"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("LeasedDeviceActivity", nextName(b));
    }

    /**
     * The command receives a fresh LiveData and posts one MetterResult into it. The method waits
     * for that value, asserts it carries no error and returns its success payload.
     */
    static <T> T get(Consumer<MutableLiveData<MetterResult<T>>> call) {
        MutableLiveData<MetterResult<T>> live = new MutableLiveData<>();
        call.accept(live);
        waitFor(() -> live.getValue() != null);
        assertNull(live.getValue().getError());
        return live.getValue().getSuccess();
    }

    @Test
    public void meterCommandsOverSession() {
        BleDevice device = new BleDevice("C8:FD:19:00:00:03");
        MeterSession session = new MeterSession(device);
        // Each characteristic change is passed to session.receive, so notifications from the
        // device reach the session that sent the commands. Without this subscription, no reply
        // would ever arrive.
        BleManager.getInstance().notify(device, MeterSession.SERVICE_UUID, MeterSession.NOTIFY_UUID, new BleNotifyCallback() {
            public void onNotifySuccess() {
            }

            public void onNotifyFailure(BleException e) {
            }

            public void onCharacteristicChanged(byte[] data) {
                session.receive(data);
            }
        });
        BfMeterCommands c = new BfMeterCommands(session);
        // The order matters because the device state carries over from one command to the next:
        // after lock the reported lock status is 0, and after unlock it is 1.
        assertEquals(0, (int) get(c::lock));
        assertEquals(0, get(c::getIotFunctionInfo).getLockStatus());
        assertEquals(0, (int) get(c::unlock));
        assertEquals(0, (int) get(c::syncTime));
        BfIotFunctionInfo f = get(c::getIotFunctionInfo);
        assertEquals(1, f.getLockStatus());
        assertEquals(40, f.getPower());
        // The timestamp must be within 5 seconds of now, in seconds, because syncTime ran just
        // before.
        assertEquals(System.currentTimeMillis() / 1000, f.getTimestamp(), 5);
        // The explicit type witness is needed here. With a lambda and a cast as its only context,
        // T cannot be inferred as Integer.
        assertEquals(0, (int) DeviceBleTest.<Integer>get(l -> c.changeGear(3, l)));
        BfControllerInfo ci = get(c::getControllerInfo);
        // Reads back the gear of 3 that changeGear set.
        assertEquals(3, ci.getCurrentGear());
        assertEquals("BF100003", ci.getSn());
        assertEquals(25, ci.getControllerTemperature());
        BfMeterInfo mi = get(c::getMeterInfo);
        assertEquals("BF100003", mi.getSn());
        assertEquals(10, mi.getAutoShutDown());
        assertEquals(243, get(c::getIotConfigInfo).getData().length);
        assertEquals(97, get(c::getIotCanInfo).getData().length);
        // getBatteryInfo needs a context. The activity is opened through MainScreenTest.open so
        // that close() destroys it.
        MainActivity a = MainScreenTest.open(MainActivity.class);
        BfBatteryInfo b = get(l -> c.getBatteryInfo(a, l));
        assertEquals(244, b.getData().length);
        assertEquals("BF-B1", new String(b.getData(), 0, 5));
        assertEquals(40, b.getData()[200]);
    }
}
