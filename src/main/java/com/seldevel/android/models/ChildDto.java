package com.seldevel.android.models;

/**
 * A child in the user's family list. gender is "boy" or "girl", dateOfBirth a d/M/yyyy string.
 */
public class ChildDto {
    public String id;
    public String userId;
    public String firstName;
    public String gender;
    public String dateOfBirth;
}
