/*
 * Generic wrapper holding a status code, a message and one T payload.
 */
package com.evrirel.takeoutbusiness.model;

public class BaseModel<T> {
    public int status;
    public String message;
    public T data;
}
