/*
 * Runs the device actions shared by device-list fragments: the adapter's search and unlock taps,
 * and an activation flow started by jihuo. Unlock and activation both go through a permission
 * request and a Bluetooth-enabled check, and isJihuo then decides whether to connect straight to
 * the given MAC or to scan a QR code first. A scanned id is turned into a MAC by the server and
 * confirmed in a StateDialog, and then connected with mode 3. An ElectricityResultFragmentEvent
 * from EventBus then supplies the battery value and MAC for the binding request. A successful
 * binding posts RxBus message "100", which makes each instance call refreshDate.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.DeviceListAdapter;
import com.evrirel.takeoutbusiness.dialog.StateDialog;
import com.evrirel.takeoutbusiness.event.ElectricityResultFragmentEvent;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.ui.BaseActivity;
import com.evrirel.takeoutbusiness.ui.CustomCaptureActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceActivity;
import com.evrirel.takeoutbusiness.utils.BleUtil;
import com.evrirel.takeoutbusiness.utils.LogUtil;
import com.squareup.okhttp.Request;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDeviceFragment extends BaseFragment {

    /**
     * Built in initData with isDevicePage, so a subclass must set isDevicePage before calling
     * initData for the adapter to see it.
     */
    protected DeviceListAdapter adapter;

    /**
     * Battery value taken from the last accepted ElectricityResultFragmentEvent and sent as the
     * electricity parameter of the binding request.
     */
    protected String electricity;

    /**
     * Returned unchanged by initViews below, so the fragment shows whatever a subclass has
     * assigned here by the time BaseFragment.onCreateView calls that method.
     */
    protected View view;

    @Override
    protected View initViews(LayoutInflater inflater) {
        return view;
    }

    protected boolean isDevicePage = false;

    /**
     * Chooses the path in openBluetoothAndLocation: true scans a QR code, false connects straight
     * to the given MAC. unlock clears it and jihuo sets it just before each permission request.
     */
    protected boolean isJihuo = false;

    /**
     * RxBus subscription made in initData and ended in onDestroy, so that the bus stops calling
     * refreshDate on a destroyed fragment.
     */
    private Disposable disposable = null;

    /**
     * Reloads on RxBus message "100", wires the adapter's search and unlock actions, and registers
     * for the EventBus events handled by onMessage.
     */
    protected void initData() {

        disposable = RxBus.getDefault().toObservable(RxBusModel.class).subscribe(new Consumer<RxBusModel>() {
            @Override
            public void accept(RxBusModel rxBusModel) throws Exception {
                if (rxBusModel.getMsg().equals("100")) {
                    refreshDate();
                }
            }
        });

        adapter = new DeviceListAdapter(getActivity(), isDevicePage);
        adapter.setSearchDeviceListener(new DeviceListAdapter.SearchDeviceListener() {
            @Override
            public void search(String mac) {
                LogUtil.e("test", mac);
                // Search connects with mode 2, while unlock ends in mode 1 and activation in mode
                // 3.
                BleUtil.getInstance().connectByMac(getActivity(), mac, 2);
            }

            @Override
            public void unlock(String mac) {
                isJihuo = false;
                checkCameraAndBlePermission(mac);
            }

        });

        // EventBus throws if the same object registers twice, so initData must run only once per
        // instance; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    protected void checkCameraAndBlePermission(String mac) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // RxPermissions emits one boolean here that is true only when every listed permission is
        // granted, so a single denial shows the toast and stops the flow.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
                .subscribe(granted -> {
                    if (granted) {
                        openBluetoothAndLocation(mac);
                    } else {
                        Toast.makeText(getActivity(), "该功能需要相关权限，请同意授予", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //检查蓝牙是否开启
    protected void openBluetoothAndLocation(String mac) {
        BleManager bleManager = BleManager.getInstance();
        // When Bluetooth is off, only the enable prompt is shown. Its result, under request code
        // 6002, reaches the default branch of onActivityResult, so the scan or connect does not
        // continue from here.
        if (!bleManager.isBlueEnable()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 6002);
        } else {
            if (isJihuo) {
                scanQrCode();
            } else {
                BleUtil.getInstance().connectByMac(getActivity(), mac, 1);
            }
        }
    }


    public void scanQrCode() {
        Intent openCameraIntent = new Intent(getActivity(),
                CustomCaptureActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a capture activity already on the back stack instead of
        // stacking a second one.
        openCameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(openCameraIntent, CustomCaptureActivity.REQUEST_CODE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture result is handled here; every other request code, including the
        // Bluetooth enable result, goes to the superclass.
        switch (requestCode) {
            case CustomCaptureActivity.REQUEST_CODE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    //返回的文本内容
                    String content = data.getStringExtra("SCAN_RESULT");
                    // The text must start with the expected prefix and split on '=' into exactly
                    // two parts. For example "...?id=A1" gives ["...?id", "A1"] and the id "A1".
                    // "a=b=c" gives three parts and "x=" gives one, because split drops the
                    // trailing empty string, so both are rejected.
                    if (content != null && content.startsWith("http://devices.example") && content.split("=").length == 2) {
                        getMac(content.split("=")[1]);
                    } else {
                        Toast.makeText(getActivity(), "无效的设备编号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the server for the MAC that belongs to a scanned id. On status 200 with non-null data,
     * a StateDialog of type 1 showing the id asks for confirmation. A null response or null data
     * ends silently, and any other status shows the server message.
     */
    private void getMac(String id) {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/merchantsRederFacility/selectMAC?bluetooth=" + id, new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                hideLoading();
                if (response != null) {
                    if (response.status == 200) {
                        if (response.data != null) {
                            StateDialog dialog = new StateDialog(getActivity(), R.style.dialog, 1, id);
                            dialog.setListener(new StateDialog.DialogClickLisener() {
                                @Override
                                public void positive() {
                                    // The loading dialog stays up until onMessage or the binding
                                    // callbacks call hideLoading.
                                    showLoading("激活中");
                                    BleUtil.getInstance().connectByMac(getActivity(), response.data, 3);
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * When 0, jihuo shows a StateDialog leading to LeasedDeviceActivity instead of starting
     * activation; any other value lets activation go ahead.
     */
    protected int activate = 0;

    /**
     * Entry point for activation. The empty MAC passed on is never used, because isJihuo is now
     * true and openBluetoothAndLocation either prompts for Bluetooth or scans.
     */
    protected void jihuo() {
        if (activate == 0) {
            StateDialog dialog = new StateDialog(getActivity(), R.style.dialog, 5, "");
            dialog.setListener(new StateDialog.DialogClickLisener() {
                @Override
                public void positive() {
                    startActivity(new Intent(getActivity(), LeasedDeviceActivity.class));
                }
            });
            dialog.show();
            return;
        } else {
            isJihuo = true;
            checkCameraAndBlePermission("");
        }
    }

    /**
     * Sends electricity as it is at call time, so onMessage assigns it before calling here.
     * Success posts RxBus message "100", so every device list reloads.
     */
    private void activateDevice(String facilityId) {
        OkHttpClientManager.postAsyn(requestUrl + "/servers/merchantsRederFacility/facilityBound", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseModel<String> response) {
                hideLoading();
                if (response.status == 200) {
                    Toast.makeText(getActivity(), "激活成功！", Toast.LENGTH_SHORT).show();
                    RxBusModel rxBusModel = new RxBusModel();
                    rxBusModel.setMsg("100");
                    RxBus.getDefault().post(rxBusModel);
                } else {
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new OkHttpClientManager.Param("electricity", electricity),
                new OkHttpClientManager.Param("facilityId", facilityId));
    }

    /**
     * Empty hook, called on each RxBus "100" message; subclasses override it to reload their list.
     */
    protected void refreshDate() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends both subscriptions, pairing the subscribe and register calls made in initData.
        disposable.dispose();
        EventBus.getDefault().unregister(this);
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which the toast and dialog work below
     * needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ElectricityResultFragmentEvent event) {
        // A failed event, or one arriving while BaseActivity.isFastClick() returns true, binds
        // nothing, but the loading dialog is still hidden below.
        if (event.isSuccess && !BaseActivity.isFastClick()) {
            electricity = event.battery;
            activateDevice(event.mac);
        }
        hideLoading();
    }

}
