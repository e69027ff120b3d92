/*
 * Wraps one private preferences file that holds the session strings, two integers and two
 * first-run flags. Every getInstance call with a Context builds a new wrapper and stores it in the
 * static field. A null Context returns the last stored wrapper, or null if none has been built
 * yet; OkHttpClientManager checks for that null before it reads the token. BaseActivity calls
 * getInstance(this) in each onCreate, so the field is filled once any screen exists. Setters use
 * apply, so the disk write is queued while reads in this process already see the new value.
 */
package com.evrirel.takeoutbusiness.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored login and flags. getInstance(null) returns the last one made, for code with no Context.
 */
public class SharedPreferencesDB {
    /**
     * Replaced on each getInstance call that has a Context, so it always points at the most
     * recently built wrapper.
     */
    private static SharedPreferencesDB instance;
    private final SharedPreferences sp;

    private SharedPreferencesDB(Context context) {
        sp = context.getSharedPreferences("takeout_business", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesDB getInstance(Context context) {
        if (context != null) {
            instance = new SharedPreferencesDB(context);
        }
        return instance;
    }

    /**
     * An unset token reads as the empty string, which OkHttpClientManager treats as having no
     * token.
     */
    public String getToken() {
        return sp.getString("token", "");
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public String getUserId() {
        return sp.getString("userId", "");
    }

    public void setUserId(String userId) {
        sp.edit().putString("userId", userId).apply();
    }

    public String getPhone() {
        return sp.getString("phone", "");
    }

    public void setPhone(String phone) {
        sp.edit().putString("phone", phone).apply();
    }

    public String getStatus() {
        return sp.getString("status", "");
    }

    public void setStatus(String status) {
        sp.edit().putString("status", status).apply();
    }

    /**
     * Unset integer keys, here and for wechat, read as 0.
     */
    public int getAreaId() {
        return sp.getInt("areaId", 0);
    }

    public void setAreaId(int areaId) {
        sp.edit().putInt("areaId", areaId).apply();
    }

    public int getWechat() {
        return sp.getInt("wechat", 0);
    }

    public void setWechat(int wechat) {
        sp.edit().putInt("wechat", wechat).apply();
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until setFirst(false) is stored;
     * isFirstQualification works the same way.
     */
    public boolean isFirst() {
        return sp.getBoolean("isFirst", true);
    }

    public void setFirst(boolean first) {
        sp.edit().putBoolean("isFirst", first).apply();
    }

    public boolean isFirstQualification() {
        return sp.getBoolean("isFirstQualification", true);
    }

    public void setFirstQualification(boolean first) {
        sp.edit().putBoolean("isFirstQualification", first).apply();
    }
}
