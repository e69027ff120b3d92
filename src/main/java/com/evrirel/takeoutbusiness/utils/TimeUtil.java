/*
 * Formats a count of seconds as an hours:minutes:seconds string, with each part zero-padded to at
 * least two digits.
 */
package com.evrirel.takeoutbusiness.utils;

public class TimeUtil {
    /**
    * 秒转时分秒
    **/
        public static String seconds2HH_mm_ss(long second) {
            long hour = 0, minute = 0, seconds = 0;
            // Seconds left over after whole hours. For example, 3725 gives hour 1 and min 125,
            // which splits into minute 2 and seconds 5, so the result is "01:02:05".
            long min = second % 3600;
            if (second >= 3600) {
                hour = second / 3600;
                if (min != 0) {
                    if (min >= 60) {
                        minute = min / 60;
                        long sec = min % 60;
                        if (sec != 0) {
                            seconds = sec;
                        } else {
                            seconds = 0;
                        }
                    } else {
                        seconds = min;
                    }
                } else {
                    minute = 0;
                }
            } else {
                // Under an hour, the minutes and seconds come straight from the input, so 75 gives
                // "00:01:15".
                minute = second / 60;
                long sec = second % 60;
                if (sec != 0) {
                    seconds = sec;
                } else {
                    seconds = 0;
                }
            }
            String h, m, s;
            // Hours have no upper limit and only values below 10 get a leading zero, so 360000
            // gives "100:00:00".
            if (hour < 10) {
                h = "0" + hour;
            } else {
                h = hour + "";
            }
            if (minute < 10) {
                m = "0" + minute;
            } else {
                m = minute + "";
            }
            if (seconds < 10) {
                s = "0" + seconds;
            } else {
                s = seconds + "";
            }
            return h + ":" + m + ":" + s;
        }
}
