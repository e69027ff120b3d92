/*
 * Wraps one AMap location client in an eagerly created singleton. startLocation creates the client
 * on its first call, using that context, and reuses it afterwards. Every call replaces the options
 * and starts a request. Each result stores a successful fix and posts LocationResultEvent, whether
 * or not the fix succeeded.
 */
package com.evrirel.takeoutbusiness.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evrirel.takeoutbusiness.event.LocationResultEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * AMap location: keeps the last good fix and posts LocationResultEvent when a request ends.
 */
public class LocationUtil implements AMapLocationListener {
    private static final LocationUtil instance = new LocationUtil();
    private AMapLocationClient client;
    private AMapLocation locationInfo;

    public static LocationUtil getInstance() {
        return instance;
    }

    /**
     * Stays null until the first successful fix, and after that always holds the most recent one.
     */
    public AMapLocation getLocationInfo() {
        return locationInfo;
    }

    /**
     * isLoop false asks for a single fix.
     */
    public void startLocation(Context context, boolean isLoop) {
        if (client == null) {
            client = new AMapLocationClient(context);
            client.setLocationListener(this);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With isLoop true the client keeps sending updates, and each update posts an event.
        option.setOnceLocation(!isLoop);
        client.setLocationOption(option);
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        boolean success = location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS;
        // A failed result keeps the previous good fix, so readers may get older data after a
        // failure event.
        if (success) {
            locationInfo = location;
        }
        EventBus.getDefault().post(new LocationResultEvent(success));
    }
}
