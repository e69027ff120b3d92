/*
 * Callback for a date range selection, with a success flag and start and end strings.
 */
package com.evrirel.takeoutbusiness.listener;

public interface SelectDateListener {
    void onSelectDate(boolean success, String start, String end);
}
