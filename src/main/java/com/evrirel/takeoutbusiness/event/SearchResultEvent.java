/*
 * Carries a success flag and a message describing a search result.
 */
package com.evrirel.takeoutbusiness.event;

public class SearchResultEvent {

    public boolean isSuccess;
    public  String msg;

    public SearchResultEvent (boolean isSuccess,String msg) {
        this.isSuccess = isSuccess;
        this.msg = msg;
    }
}
