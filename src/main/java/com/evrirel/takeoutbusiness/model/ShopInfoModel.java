/*
 * Shop record carrying name, address, region names and ids, coordinates, telephone, logo, licence
 * and ID card image fields, plus review status and reasons. Most values are strings, but areaId is
 * an int, and cashPledge and balance are doubles.
 */
package com.evrirel.takeoutbusiness.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商铺信息
 */
public class ShopInfoModel implements Parcelable {
    public String shopName;
    public String shopAddress;
    public String provinces;
    public String cities;
    public String counties;
    public int areaId;
    public String citiesId;
    public String longitude;
    public String latitude;
    public String telephone;
    public String logoImg;
    public String deviceNmuber;
    public String facilityRent;
    public double cashPledge;
    public String spending;
    public String qualificationStatus;
    public String licenseNumber;
    public String reason;
    public String qualificationReason;
    public String idcard;
    public String idcardHandImg;
    public String licenseImg;
    /**
     * balance is a double here, whereas HomeModel keeps the merchant balance as a String.
     */
    public double balance;
    public String id;
    public String businessLicenseImg;
    public String businessLicenseNumber;
    public String idcardFrontImg;
    public String idcardBackImg;
    public String status;

    /**
     * Returns 0, so the parcel contents declare no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
