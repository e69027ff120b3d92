/*
 * Carries a progress update as a total and a current count, both ints, with no ratio computed
 * here.
 */
package com.evrirel.takeoutbusiness.event;

public class ProgressChangeEvent {

    public int total;
    public  int current;

    public ProgressChangeEvent(int total,int current) {
        this.total = total;
        this.current = current;
    }
}
