/*
 * The same credentials as RegisterReqDto, without the customer id or names.
 */
package com.seldevel.android.models;

@SuppressWarnings("All")
public class RegisterReqDtoFirst {

    //Credentials data
    public String email;
    public String passHash;
    public String facebookId;
}
