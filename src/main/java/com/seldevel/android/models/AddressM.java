package com.seldevel.android.models;

/**
 * One postal address of the user, used as the delivery and the billing part of MyAddressDto.
 * title holds the salutation text and country a country code such as "DE".
 */
public class AddressM {
    public String title;
    public String firm;
    public String firstName;
    public String lastName;
    public String phoneNr;
    public String streetAndHouseNr;
    public String address;
    public String post;
    public String city;
    public String country;
}
