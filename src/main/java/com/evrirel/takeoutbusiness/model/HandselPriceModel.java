/*
 * Deposit price entry: a boxed Double price that can be null, and an int maximum number.
 */
package com.evrirel.takeoutbusiness.model;

/**
 * 押金价格
 */
public class HandselPriceModel {
    public Double price;
    public int maxNum;
}
