package com.seldevel.android.models;

/**
 * A family member as sent by the family update call.
 */
public class PersonDto {
    public String Id;
    public boolean IsMale;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String DateOfBirth;
    public int ShoeSize;
    public int DressSize;
}
