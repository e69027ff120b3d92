package com.evrirel.takeoutbusiness.model;

/**
 * Message posted on RxBus; msg names it, the times and type come from SelectTimeAcitivty.
 */
public class RxBusModel {
    private String msg;
    private String startTime;
    private String entTime;
    private int type;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEntTime(String entTime) {
        this.entTime = entTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
