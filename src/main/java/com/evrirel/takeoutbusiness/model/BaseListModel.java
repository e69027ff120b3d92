/*
 * Generic wrapper holding a status code, a message and a list of T items.
 */
package com.evrirel.takeoutbusiness.model;

import java.util.List;

public class BaseListModel<T> {
    public int status;
    public String message;
    public List<T> data;
}
