/*
 * Helpers for screen measurements in pixels.
 */
package com.evrirel.takeoutbusiness.utils;

import android.content.Context;
import android.content.res.Resources;

public class PhoneUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 2 dp gives 5.5 and then 6. This
        // uses the system metrics and needs no context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
