package com.seldevel.android.models;

/**
 * Request body of the Facebook login.
 */
public class FacebookLoginDto {
    public String facebookId;
    public String email;
    public String firstName;
    public String lastName;
}
