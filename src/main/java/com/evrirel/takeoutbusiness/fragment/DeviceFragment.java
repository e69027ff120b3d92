/*
 * Device page: shows the merchant's device counts and device list, and offers leasing and
 * activation. deviceStatistical sends two independent requests with no order between them. The
 * statistics reply fills the count texts and stores the activation count in the inherited activate
 * field. The list reply fills the inherited adapter or switches the empty box between a no-device
 * view and a network-failure view. Reloads happen when the fragment resumes while visible, when it
 * is shown again, when the refresh button is tapped, and when the base class calls refreshDate.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.DeviceModel;
import com.evrirel.takeoutbusiness.model.DeviceStatisticalModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceActivity;
import com.squareup.okhttp.Request;

public class DeviceFragment extends BaseDeviceFragment {
    private RelativeLayout emptyBox;
    private ListView listView;
    private Button refreshBtn;//刷新按钮
    /**
     * Tapping the activation box calls the inherited jihuo method.
     */
    private TextView totalText, inuseText, freeText, emptyText;
    private Button zulinBtn;
    private ImageView emptyImg;
    private TextView activate_text;
    private RelativeLayout zulinBox, jihuoBox;

    @Override
    protected View initViews(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_device, null);
        emptyBox = view.findViewById(R.id.empty_box);
        zulinBox = view.findViewById(R.id.recharge_box);
        jihuoBox = view.findViewById(R.id.jihuo_box);
        emptyImg = view.findViewById(R.id.image);
        freeText = view.findViewById(R.id.free_text);
        totalText = view.findViewById(R.id.total_num_text);
        inuseText = view.findViewById(R.id.in_use_text);
        activate_text = view.findViewById(R.id.activate_text);
        zulinBtn = view.findViewById(R.id.recharge_btn);
        listView = view.findViewById(R.id.list_view);
        refreshBtn = view.findViewById(R.id.refresh_btn);
        emptyText = view.findViewById(R.id.text);
        // Marks this fragment as the device page for the inherited code before initData runs;
        // HomeFragment sets it false.
        isDevicePage = true;
        initData();
        listView.setAdapter(adapter);
        zulinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LeasedDeviceActivity.class));
            }
        });
        jihuoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jihuo();
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceStatistical();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments switched with hide/show still receive onResume, so the tracked flag keeps a
        // hidden page from loading.
        if (!hidden) {
            deviceStatistical();
        }
    }

    /**
     * Mirrors the last onHiddenChanged value; it starts false because the page begins shown.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            deviceStatistical();
        }
    }

    @Override
    protected void refreshDate() {
        super.refreshDate();
        // Lets the base class trigger a reload of both counts and list.
        deviceStatistical();
    }

    public void deviceStatistical() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/merchantsRederFacility/facilityStatistical", new OkHttpClientManager.ResultCallback<BaseModel<DeviceStatisticalModel>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseModel<DeviceStatisticalModel> response) {
                // A null body, or a reply that arrives after the user has left, changes nothing.
                if (response == null || getActivity() == null) {
                    return;
                }
                // Each count is shown as plain text by concatenating it onto an empty string.
                if (response.status == 200 && response.data != null) {
                    totalText.setText("" + response.data.sumNumber);
                    freeText.setText("" + response.data.leisureNumber);
                    inuseText.setText("" + response.data.employNumber);
                    activate_text.setText("剩余可激活设备数量：" + response.data.activate);
                    // Stores the count in the inherited field as well as displaying it.
                    activate = response.data.activate;
                } else {
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        OkHttpClientManager.getAsyn(requestUrl + "/servers/merchantsRederFacility/facilityList", new OkHttpClientManager.ResultCallback<BaseListModel<DeviceModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure reuses the empty box as an error view: a network image, a
                // retry button, and the leasing prompt hidden.
                emptyBox.setVisibility(View.VISIBLE);
                emptyImg.setBackgroundResource(R.mipmap.net_img);
                refreshBtn.setVisibility(View.VISIBLE);
                zulinBox.setVisibility(View.GONE);
                emptyText.setText("网络不稳定，请刷新");
            }

            @Override
            public void onResponse(BaseListModel<DeviceModel> response) {
                if (response == null || getActivity() == null) {
                    return;
                }
                if (response.status == 200) {
                    // Shown again after a failure had hidden it.
                    zulinBox.setVisibility(View.VISIBLE);
                    if (response.data == null || response.data.size() <= 0) {
                        // An empty list hides the retry button again and switches back to the
                        // no-device image and text.
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        refreshBtn.setVisibility(View.GONE);
                        emptyImg.setBackgroundResource(R.mipmap.device_empty);
                        emptyText.setText("暂无设备");
                    } else {
                        // The new list replaces the adapter's previous contents.
                        adapter.setList(response.data);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
