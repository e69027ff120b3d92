/*
 * Runs one Bluetooth exchange per call with FastBle: it connects to the MAC, turns on
 * notifications for the meter service, then sends one command through BfMeterCommands.
 * Notification bytes feed the MeterSession. Each command's reply comes back through a one-shot
 * LiveData from result(), which disconnects before the outcome is reported. A failed connect, a
 * failed notify and each command reply each post one event chosen by type. Type values other than
 * 1 and 2 take the battery path.
 */
package com.evrirel.takeoutbusiness.utils;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.evrirel.takeoutbusiness.event.ConnectFailEvent;
import com.evrirel.takeoutbusiness.event.ElectricityResultFragmentEvent;
import com.evrirel.takeoutbusiness.event.OpenResultEvent;
import com.evrirel.takeoutbusiness.event.SearchResultEvent;
import com.soltavex.support.ble.protocol.meter.bf.BfIotFunctionInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfMeterCommands;
import com.soltavex.support.ble.protocol.meter.bf.MetterResult;
import com.soltavex.support.ble.session.sub.MeterSession;

import org.greenrobot.eventbus.EventBus;

/**
 * Connects to a meter by MAC and runs one action, type 1 unlock, 2 search, 3 activate (battery
 * read); the result goes out on EventBus and the device is disconnected.
 */
public class BleUtil {

    /**
     * Created lazily on first use. The class has no fields besides this one, so overlapping calls
     * keep their own mac and type inside their callbacks.
     */
    private static BleUtil instance;

    public static BleUtil getInstance() {
        if (instance == null) {
            instance = new BleUtil();
        }
        return instance;
    }

    /**
     * type chooses both the command to send and which event class reports the result; see fail.
     */
    public void connectByMac(Activity activity, String mac, int type) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Posted in addition to the failure event for the type, so listeners of either
                // kind hear about it.
                EventBus.getDefault().post(new ConnectFailEvent());
                fail(type, mac, "连接失败");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A new session is made for each connection, before notify starts, so that
                // incoming bytes have a place to go.
                MeterSession session = new MeterSession(bleDevice);
                BleManager.getInstance().notify(bleDevice, MeterSession.SERVICE_UUID, MeterSession.NOTIFY_UUID, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // The command is sent only once notifications are on, since its reply
                        // arrives through onCharacteristicChanged.
                        run(new BfMeterCommands(session), bleDevice, mac, type);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        BleManager.getInstance().disconnect(bleDevice);
                        fail(type, mac, "连接失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Each notification chunk is passed to the session as it arrives, without
                        // parsing it here.
                        session.receive(data);
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
    }

    private void run(BfMeterCommands commands, BleDevice bleDevice, String mac, int type) {
        if (type == 1) {
            // An unlock counts as a success when getSuccess() is non-null; otherwise getError()
            // becomes the failure message.
            commands.unlock(this.<Integer>result(bleDevice, result -> {
                if (result.getSuccess() == null) {
                    fail(type, mac, result.getError());
                } else {
                    EventBus.getDefault().post(new OpenResultEvent(true, null, "开锁成功", mac));
                }
            }));
        } else {
            // Search and battery read send the same query. Search only needs a reply, while
            // battery read sends the power as text, so a power of 80 becomes "80".
            commands.getIotFunctionInfo(this.<BfIotFunctionInfo>result(bleDevice, result -> {
                if (result.getSuccess() == null) {
                    fail(type, mac, result.getError());
                } else if (type == 2) {
                    EventBus.getDefault().post(new SearchResultEvent(true, "已找到设备"));
                } else {
                    EventBus.getDefault().post(new ElectricityResultFragmentEvent(true, String.valueOf(result.getSuccess().getPower()), mac));
                }
            }));
        }
    }

    /**
     * A LiveData whose first value disconnects the device and goes to done.
     */
    private <T> MutableLiveData<MetterResult<T>> result(BleDevice bleDevice, Observer<MetterResult<T>> done) {
        MutableLiveData<MetterResult<T>> liveData = new MutableLiveData<>();
        // observeForever needs no lifecycle owner, so the observer must remove itself by hand.
        liveData.observeForever(new Observer<MetterResult<T>>() {
            @Override
            public void onChanged(MetterResult<T> result) {
                // The observer is removed first, so a later value can neither disconnect again nor
                // call done a second time.
                liveData.removeObserver(this);
                // The link is dropped before done runs, so the connection is already closed when a
                // result event goes out.
                BleManager.getInstance().disconnect(bleDevice);
                done.onChanged(result);
            }
        });
        return liveData;
    }

    /**
     * Unlock and search failures carry msg; a battery-read failure drops msg and sends a null
     * power with the MAC.
     */
    private void fail(int type, String mac, String msg) {
        if (type == 1) {
            EventBus.getDefault().post(new OpenResultEvent(false, null, msg, mac));
        } else if (type == 2) {
            EventBus.getDefault().post(new SearchResultEvent(false, msg));
        } else {
            EventBus.getDefault().post(new ElectricityResultFragmentEvent(false, null, mac));
        }
    }
}
