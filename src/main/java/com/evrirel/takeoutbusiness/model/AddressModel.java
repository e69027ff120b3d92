/*
 * Region entry that pairs an integer id with its name.
 */
package com.evrirel.takeoutbusiness.model;

/**
 * 区域信息
 */
public class AddressModel {
    public int id;
    public String name;
}
