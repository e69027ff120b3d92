package com.evrirel.takeoutbusiness.event;

/**
 * Posted by LocationUtil when a location request ends; the fix itself is in LocationUtil.
 */
public class LocationResultEvent {

    public boolean isSuccess;

    public LocationResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
