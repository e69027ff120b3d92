/*
 * Shows the merchant's profile, balance and device figures, this month's spending list and a
 * service phone link. getShopInfo fills these from three independent async GET requests, and each
 * response updates only its own views in whatever order the responses arrive. Loading happens on
 * resume while visible and each time the fragment is un-hidden. The hidden field mirrors
 * onHiddenChanged so that onResume can skip the load. initViews wires the buttons that open other
 * screens, and the wallet box passes figures from the last loaded model.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.adapter.DisburseAdapter;
import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.model.DisburseModel;
import com.evrirel.takeoutbusiness.model.ShopInfoModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.ui.CapitalListActivity;
import com.evrirel.takeoutbusiness.ui.LeasedDeviceActivity;
import com.evrirel.takeoutbusiness.ui.RechargeActivity;
import com.evrirel.takeoutbusiness.ui.SettingActivity;
import com.evrirel.takeoutbusiness.ui.ShopInfoActivity;
import com.evrirel.takeoutbusiness.ui.WalletActivity;
import com.evrirel.takeoutbusiness.view.ListViewForScrollView;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 商家信息
 */

public class ShopFragment extends BaseFragment {
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView adImg;
    private TextView totalNumText;
    private TextView yajinText;
    private TextView zhichuText;
    private ListViewForScrollView listView;
    private TextView mingxi_text;
    private DisburseAdapter adapter;

    private TextView yueText;
    private Button chongzhi_btn;
    private ImageView shopImg;
    /**
     * Holds the last shop info from a 200 response with data. It stays null until then, and in
     * that case the wallet screen opens without extras.
     */
    private ShopInfoModel model;
    /**
     * Kept in step with onHiddenChanged, because onResume has no other way to know the fragment is
     * hidden.
     */
    private boolean hidden = false;

    private RelativeLayout wallet_box;
    private ImageView setttingImg;
    private RelativeLayout shop_info_box;
    private TextView shop_head_text;
    private RelativeLayout service_box;
    private Button leased_device_btn;

    @Override
    protected View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_shop, null);

        leased_device_btn = view.findViewById(R.id.leased_device_btn);
        mingxi_text = view.findViewById(R.id.mingxi_text);

        shop_head_text = view.findViewById(R.id.shop_head_text);
        wallet_box = view.findViewById(R.id.wallet_box);
        setttingImg = view.findViewById(R.id.setting_img);
        shop_info_box = view.findViewById(R.id.shop_info_box);
        service_box = view.findViewById(R.id.service_box);

        yueText = view.findViewById(R.id.yue_vaule_text);

        nameText = view.findViewById(R.id.name_text);
        phoneText = view.findViewById(R.id.phone_text);
        addressText = view.findViewById(R.id.address_text);

        shopImg = view.findViewById(R.id.shop_img);

        totalNumText = view.findViewById(R.id.total_num_text);
        yajinText = view.findViewById(R.id.yajin_text);
        zhichuText = view.findViewById(R.id.zhichu_text);

        listView = view.findViewById(R.id.list_view);

        adImg = view.findViewById(R.id.ad_img);

        chongzhi_btn = view.findViewById(R.id.chongzhi_btn);


        // Starts empty and is filled by the spending list response in getShopInfo.
        adapter = new DisburseAdapter(getActivity());
        listView.setAdapter(adapter);

        chongzhi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                startActivity(intent);
            }
        });

        leased_device_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), LeasedDeviceActivity.class);
                startActivity(intent);
            }
        });

        mingxi_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CapitalListActivity.class);
                startActivity(intent);
            }
        });

        wallet_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WalletActivity.class);
                // Extras are sent only once shop info has loaded, so WalletActivity must cope with
                // them being absent.
                if (model != null) {
                    intent.putExtra("spending", model.spending);
                    intent.putExtra("balance", model.balance);
                    intent.putExtra("cashPledge", model.cashPledge);
                }
                startActivity(intent);
            }
        });
        setttingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SettingActivity.class);
                startActivity(i);
            }
        });
        shop_info_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), ShopInfoActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the requests while hidden. onHiddenChanged loads the data when the fragment is
        // shown again.
        if (!hidden) {
            getShopInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            getShopInfo();
        }
    }

    /**
     * 获取商家信息
     */
    private void getShopInfo() {
        // Fetches the merchant details. A response updates the text fields and logo only while the
        // fragment is attached to an activity.
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchants/details", new OkHttpClientManager.ResultCallback<BaseModel<ShopInfoModel>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseModel<ShopInfoModel> response) {
                // A reply that arrives after the user has left has no screen to fill.
                if (response != null && getActivity() != null) {
                    if (response.status == 200) {
                        if (response.data != null) {
                            // Stores the area id in shared preferences before the views are
                            // filled, so other screens can read it.
                            SharedPreferencesDB.getInstance(getActivity()).setAreaId(response.data.areaId);
                            model = response.data;
                            nameText.setText(response.data.shopName);
                            phoneText.setText(response.data.telephone);
                            addressText.setText(response.data.shopAddress);
                            if (!TextUtils.isEmpty(response.data.balance + "")) {
                                yueText.setText(response.data.balance + "");
                            }
                            // The device count and spending are written only when non-empty, so an
                            // empty value leaves the earlier text in place.
                            if (!TextUtils.isEmpty(response.data.deviceNmuber)) {
                                totalNumText.setText(response.data.deviceNmuber + "");
                            }
                            if (!TextUtils.isEmpty(response.data.cashPledge + "")) {
                                yajinText.setText(response.data.cashPledge + "");
                            }
                            if (!TextUtils.isEmpty(response.data.spending)) {
                                zhichuText.setText(response.data.spending + "");
                            }
                            if (response.data.logoImg != null&&getActivity()!=null) {
                                // Loads the logo cropped to a circle, using the default head image
                                // if the load fails and caching on disk for all sources.
                                Glide.with(getActivity()).load(response.data.logoImg)
                                        .apply( RequestOptions
                                                .bitmapTransform(new CircleCrop())
                                                .error(R.mipmap.default_head)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                        .into(shopImg);

                            } else {
                                // The head text visibility changes only when there is no logo to
                                // load. A value of "1" shows the text, and anything else, or none,
                                // hides it.
                                if ("1".equals(response.data.qualificationStatus)) {
                                    shop_head_text.setVisibility(View.VISIBLE);
                                } else {
                                    shop_head_text.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (response.status == 401) {
                        // On a 401 the fields are reset: the text fields become empty, the four
                        // figures become "0" and the shop image gets the default head as its
                        // background.
                        Toast.makeText(getActivity(), "登录超时", Toast.LENGTH_SHORT).show();
                        nameText.setText("");
                        phoneText.setText("");
                        addressText.setText("");
                        yueText.setText("0");
                        totalNumText.setText("0");
                        yajinText.setText("0");
                        zhichuText.setText("0");
                        shopImg.setBackgroundResource(R.mipmap.default_head);
                    } else {
                        // Any other status shows the server's message as a toast.
                        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Builds the month filter as a four-digit year, a hyphen and a two-digit month, using the
        // device's default time zone, so the list covers the current calendar month.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String month = formatter.format(curDate);
        Log.e("test", month);
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appSpendingDetail/spendingList?time=" + month, new OkHttpClientManager.ResultCallback<BaseListModel<DisburseModel>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseListModel<DisburseModel> response) {
                // Replaces the adapter's list with the returned data and redraws. A null response
                // or null data keeps the previous list.
                if (response != null) {
                    if (response.data != null) {
                        adapter.setList(response.data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


        // Fetches the service phone number. The service box gets a click listener only when a 200
        // response carries a non-empty number.
        OkHttpClientManager.getAsyn(requestUrl + "/servers/appMerchants/serviceTelephone", new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(final BaseModel<String> response) {
                if (response != null) {
                    if (response.status == 200) {
                        if (!TextUtils.isEmpty(response.data)) {
                            service_box.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    callPhone(response.data);
                                }
                            });
                        }
                    }
                }
            }
        });


    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void callPhone(String phoneNum) {

        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + phoneNum);

        intent.setData(data);

        startActivity(intent);

    }


}
