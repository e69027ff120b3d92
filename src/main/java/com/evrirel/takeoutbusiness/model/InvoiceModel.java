package com.evrirel.takeoutbusiness.model;

import java.io.Serializable;

/**
 * 发票信息
 */
public class InvoiceModel implements Serializable {
    /**
     * The class is Serializable, so any added field must be serializable too.
     */
    public int id;
    public String merchantsId; //#商户id',
    public double money;//'发票金额',
    public String status;// #发票状态，1 已申请，2 开票中，3 发票邮寄中，4 发票已送达',
    public String createTime;//发票申请时间
}
