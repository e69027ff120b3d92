/*
 * Deposit withdrawal data: balance, deposit, status and user id, all kept as strings.
 */
package com.evrirel.takeoutbusiness.model;

/**
 * 退出押金提现model
 */
public class ReturnRequestModel {
    public String balance;
    public String cashPledge;
    public String status;
    public String userId;
}
