/*
 * Advertisement image entry: an image string, a link, an integer id and a selection flag, declared
 * Parcelable.
 */
package com.evrirel.takeoutbusiness.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告图
 */
public class AdModel implements Parcelable {
    public String img;
    public String link;
    public int id;
    public boolean isSelect;

    /**
     * Returns 0, meaning the parcel contents declare no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
