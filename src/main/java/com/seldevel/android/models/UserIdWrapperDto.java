package com.seldevel.android.models;

/**
 * Pairs a user id with a payload of any type T in one object.
 */
public class UserIdWrapperDto<T> {
    public String userId; //user id for the Params
    public T payload;  //generic payload

}
