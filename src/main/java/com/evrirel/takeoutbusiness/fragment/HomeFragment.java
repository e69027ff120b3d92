/*
 * Home page: a single request to the gather endpoint fills the shop header, the order counts, the
 * device list and the recharge prompt. The same reply also writes the area id and the one-time
 * qualification flag to shared preferences. It loads when the view is built, each time the
 * fragment is shown again, and when the base class calls refreshDate. A 401 status sends the user
 * to a login screen, picked by network type.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.evrirel.takeoutbusiness.dialog.QualificationHintDialog;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.HomeModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceActivity;
import com.evrirel.takeoutbusiness.ui.LoginActivity;
import com.evrirel.takeoutbusiness.ui.OneKeyLoginActivity;
import com.evrirel.takeoutbusiness.ui.RechargeActivity;
import com.evrirel.takeoutbusiness.utils.NetworkUtils;
import com.squareup.okhttp.Request;

public class HomeFragment extends BaseDeviceFragment {

    private ImageView shopImg;
    private TextView shopNameText, todayText, totalText, numText;
    private Button chongzhiBtn;
    private ListView listView;
    private RelativeLayout emptyBox, rechargeBox;
    private Button zulinBtn, jihuoBtn;


    @Override
    protected View initViews(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_home, null);
        shopImg = view.findViewById(R.id.img);
        shopNameText = view.findViewById(R.id.shop_name_text);
        todayText = view.findViewById(R.id.today_num_text);
        totalText = view.findViewById(R.id.total_num_text);
        numText = view.findViewById(R.id.num_text);

        chongzhiBtn = view.findViewById(R.id.recharge_btn);
        listView = view.findViewById(R.id.list_view);
        rechargeBox = view.findViewById(R.id.recharge_box);
        emptyBox = view.findViewById(R.id.empty_box);
        zulinBtn = view.findViewById(R.id.zulin_btn);
        jihuoBtn = view.findViewById(R.id.jihuo_btn);
        // Marks this as the non-device page for the inherited code before initData runs.
        isDevicePage = false;
        initData();
        listView.setAdapter(adapter);
        chongzhiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RechargeActivity.class));
            }
        });
        jihuoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jihuo();
            }
        });
        zulinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LeasedDeviceActivity.class));
            }
        });
        // First load at view creation. Unlike the device page, there is no reload in onResume.
        homeStatistical();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            homeStatistical();
        }
    }


    private void homeStatistical() {
        OkHttpClientManager.getAsyn(requestUrl + "/servers/home/gather", new OkHttpClientManager.ResultCallback<BaseModel<HomeModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure only swaps the list for the empty box; counts and the header keep
                // whatever they last showed.
                emptyBox.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseModel<HomeModel> response) {
                // A reply that arrives after the user has left has no screen to fill.
                if (response == null || getActivity() == null) {
                    return;
                }
                if (response.status == 200 && response.data != null) {
                    // Each section of the reply is checked on its own, so a partial reply still
                    // fills the parts it carries.
                    if (response.data.statistical != null) {
                        todayText.setText("" + response.data.statistical.orderToday);
                        totalText.setText("" + response.data.statistical.ordersTotal);
                        numText.setText("" + response.data.statistical.sealNumber);
                    }
                    if (response.data.merchants != null) {
                        shopNameText.setText(response.data.merchants.shopName);
                        // The area id is written to shared preferences on every successful load.
                        SharedPreferencesDB.getInstance(getActivity()).setAreaId(response.data.merchants.areaId);
                        if (response.data.merchants.logoImg != null && getActivity() != null) {
                            // Crops the logo to a circle, falls back to default_head on error, and
                            // caches both the source and the transformed image on disk.
                            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).error(R.mipmap.default_head)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(getActivity())
                                    .load(response.data.merchants.logoImg)
                                    .apply(options)
                                    .into(shopImg);
                        }
                        SharedPreferencesDB db = SharedPreferencesDB.getInstance(getActivity());
                        // The dialog appears at most once per stored flag. The flag is cleared
                        // right after showing, and it lives in shared preferences, so it stays
                        // cleared after a restart.
                        if ("1".equals(response.data.merchants.qualificationStatus) && db.isFirstQualification()) {
                            showQualifyDialog();
                            db.setFirstQualification(false);
                        }
                    }
                    if (response.data.facility == null || response.data.facility.size() <= 0) {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        adapter.setList(response.data.facility);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The activation count goes into the inherited field without being displayed
                    // here.
                    activate = response.data.activate;
                    // Only "1" shows the recharge prompt. Any other value, or none, hides it.
                    if ("1".equals(response.data.balance)) {
                        rechargeBox.setVisibility(View.VISIBLE);
                    } else {
                        rechargeBox.setVisibility(View.GONE);
                    }
                } else {
                    if (response.status == 401) {
                        // A 401 opens the password login on Wi-Fi and the one-key login otherwise.
                        // The server's message toast still shows afterwards.
                        if (NetworkUtils.isWifi(getActivity())) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                        }
                    }
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showQualifyDialog() {
        // Uses the app's dialog style.
        new QualificationHintDialog(getActivity(), R.style.dialog)
                .show();
    }

    @Override
    protected void refreshDate() {
        super.refreshDate();
        // Lets the base class trigger a reload of the whole home summary.
        homeStatistical();
    }
}
