/*
 * Lets the user pick a place by panning a map. Each time the camera stops moving, the centre icon
 * pulses and the map centre is reverse-geocoded: the nearby points of interest fill the list and
 * the formatted address goes into tvLocation. Tapping a list row hands that place's title and its
 * "latitude,longitude" back to the caller and closes the screen. The first centre comes from
 * LocationUtil's cached location when there is one; otherwise a one-shot location request
 * recentres the map and then releases its client. The MapView receives the activity's lifecycle
 * calls so that the map keeps working.
 */
package com.evrirel.takeoutbusiness.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.utils.LocationUtil;

public class MapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mMapView;
    private AMap aMap = null;
    private AppCompatImageView ivLocation;
    private AnimatorSet animatorSet;
    /**
     * Created on the first geocode request and reused for every later query.
     */
    private GeocodeSearch geocoderSearch;
    private Marker centerMarker;
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    private RecyclerView rv;
    /**
     * Holds the points of interest from the latest successful reverse-geocode; each result
     * replaces the whole list.
     */
    private BaseQuickAdapter<PoiItem, BaseViewHolder> mAdapter;
    private TextView tvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_map);
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        rv = findViewById(R.id.rv);
        ivLocation = findViewById(R.id.iv_location);


        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows a POI's title and snippet, and a click on the row returns that POI to the
        // calling screen.
        mAdapter = new BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_maplocation_msg) {
            @Override
            protected void convert(BaseViewHolder helper, final PoiItem item) {
                helper.setText(R.id.tvTitle, item.getTitle());
                helper.setText(R.id.tvContent, item.getSnippet());

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("result", item.getTitle());
                        // 以 "纬度,经度" 字符串形式返回坐标
                        LatLonPoint point = item.getLatLonPoint();
                        if (point != null) {
                            // A point at 39.9, 116.4 becomes "39.9,116.4", which
                            // ModificationActivity splits on the comma. A POI without a point
                            // returns only its title.
                            intent.putExtra("LatLon", point.getLatitude() + "," + point.getLongitude());
                        }
                        // ModificationActivity matches on its request code and non-null data and
                        // does not read this result code.
                        setResult(10086, intent);
                        finish();
                    }
                });
            }
        };
        rv.setAdapter(mAdapter);

        tvLocation = findViewById(R.id.tvLocation);

        tvLocation.setOnClickListener(this);

        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        // 自定义定位蓝点样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Refreshes the blue location dot every 2000 ms.
        myLocationStyle.interval(2000);
        //自定义精度范围的圆形边框颜色  都为0则不显示
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        //设置圆形的填充颜色  都为0则不显示
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        // 设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);// 不显示缩放按钮
        mUiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层


        mUiSettings.setScaleControlsEnabled(true); // 比例尺
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);//自定义logo位置

        // With a cached fix the map is centred and geocoded at once, so no location request is
        // started. Otherwise goLocation waits for a fix to move the camera.
        if (null != LocationUtil.getInstance().getLocationInfo()) {
            setMapCenter(LocationUtil.getInstance().getLocationInfo());
            getGeocodeSearch(new LatLng(LocationUtil.getInstance().getLocationInfo().getLatitude(),LocationUtil.getInstance().getLocationInfo().getLongitude()));
        } else {
            goLocation();
        }

        // Only onCameraChangeFinish does any work, so geocoding runs once each time the camera
        // comes to rest, not on every frame of a drag.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                animScale();
                getGeocodeSearch(cameraPosition.target);
            }
        });

    }

    @Override
    protected void initDate() {
        super.initDate();
    }

    @Override
    protected void initActions() {
        super.initActions();
    }

    /**
     * Builds a new client and requests a single high-accuracy fix. onLocationChanged handles the
     * one callback and releases the client.
     */
    private void goLocation() {
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(-1000);
        mLocationOption.setOnceLocation(true);

        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * 在地图中心设置Marker
     */
    private void setMarker(LatLng latLng) {
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = aMap.addMarker(new MarkerOptions().position(latLng).title("").snippet(""));
    }

    /**
     * view缩放动画
     */
    public void animScale() {

        // The animator is built on the first call and only restarted after that. Over 300 ms,
        // ivLocation stays at half size for the first half, then grows back to full size.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivLocation, "scaleX",
                    0.5f, 0.5f, 1f).setDuration(300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivLocation, "scaleY",
                    0.5f, 0.5f, 1f).setDuration(300);

            animatorSet.playTogether(scaleX, scaleY);
        }
        animatorSet.start();
    }

    /**
     * 位置搜索
     *
     * @param latLng
     */
    private void getGeocodeSearch(LatLng latLng) {
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this);
        }
        // The listener is set again on each call. Results arrive in onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);


        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 1000, GeocodeSearch.AMAP);

        // 设置异步逆地理编码请求
        geocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // On a failed search the list and the address label keep their previous contents.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            return;
        }

        mAdapter.setNewData(regeocodeResult.getRegeocodeAddress().getPois());
        tvLocation.setText("当前位置：" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Without a successful fix the camera stays where it is, but the client is still stopped
        // below.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                setMapCenter(aMapLocation);
            }
        }
        //定位之后停止定位
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

    private void setMapCenter(AMapLocation aMapLocation) {
        // Moves to the fix at zoom 15, which matches the initial zoom, with no tilt or rotation,
        // animated over 300 ms.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 15, 0, 0)), 300, null);
    }

    @Override
    protected void onDestroy() {
        // If no fix ever arrived, the location client is still alive here and is released together
        // with the map.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // A fix that never came leaves the client running; it is released with the screen.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }
}
