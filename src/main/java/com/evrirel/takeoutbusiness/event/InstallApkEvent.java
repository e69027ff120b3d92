/*
 * Carries the file path of an APK to be installed.
 */
package com.evrirel.takeoutbusiness.event;

public class InstallApkEvent {

    public  String apkPath;

    public InstallApkEvent(String apkPath) {
        this.apkPath = apkPath;
    }
}
