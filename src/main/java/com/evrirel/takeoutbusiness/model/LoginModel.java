/*
 * Login result holding an id, a token and a status, all as strings.
 */
package com.evrirel.takeoutbusiness.model;

public class LoginModel {
    public String id;
    public String token;
    public String status;
}
