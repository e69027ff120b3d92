/*
 * App update info: content, version name, an int version code, path, platform and status.
 */
package com.evrirel.takeoutbusiness.model;

public class UpdateModel {
    public String content;
    public String versionNumber;
    public String status;
    public int versionCode;
    public String path;
    public String platform;
}
