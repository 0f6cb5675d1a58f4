package com.seldevel.android.models;

/**
 * The user's contact data, read and saved by the contact screen. oldPassword and password are
 * empty unless the password is being changed.
 */
public class MyContactDto {
    public String userId;
    public String title;
    public String firm;
    public String firstName;
    public String lastName;
    public String email;
    public String oldPassword;
    public String password;
}
