/*
 * Checks and requests Android runtime permissions for a batch of permission names.
 * requestPermission asks the user through RxPermissions and reports one combined result. The two
 * check methods test each name with ContextCompat. Below API 23 they treat everything as already
 * granted, because such devices grant permissions at install time.
 */
package com.evrirel.takeoutbusiness.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions3.RxPermissions

object PermissionUtil {
    fun requestPermission(
        activity: FragmentActivity,
        array: Array<String>,
        call: (aBoolean: Boolean) -> Unit
    ) {
        val rxPermissions = RxPermissions(activity)
        // RxPermissions' request emits a single Boolean, which is true only if every listed
        // permission was granted.
        rxPermissions.request(*array).subscribe{
            call(it)
        }
    }

    /**
     * An empty array yields true, since no name can be found missing.
     */
    fun hasPermission(context: Context, array: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val unpermissions: MutableList<String> = java.util.ArrayList()
        for (string in array) {
            if (ContextCompat.checkSelfPermission(context, string)
                    != PackageManager.PERMISSION_GRANTED
            ) {
                unpermissions.add(string)
            }
        }

        return unpermissions.isEmpty()
    }

    /**
     * Returns the denied names in input order, so an empty result means all are granted; on old
     * devices it is always empty.
     */
    fun getUnPermissions(activity: Activity, array: Array<String>): Array<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return arrayOf()
        }

        val unpermissions: MutableList<String> = java.util.ArrayList()
        for (string in array) {
            if (ContextCompat.checkSelfPermission(activity, string)
                != PackageManager.PERMISSION_GRANTED
            ) {
                unpermissions.add(string)
            }
        }
        return unpermissions.toTypedArray()
    }
}
