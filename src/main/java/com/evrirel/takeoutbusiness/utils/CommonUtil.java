package com.evrirel.takeoutbusiness.utils;

import android.util.Patterns;

public class CommonUtil {

    /**
     * An http or https link.
     */
    public static boolean isWebUrl(String url) {
        return url.matches("(?i)https?://.+") && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }
}
