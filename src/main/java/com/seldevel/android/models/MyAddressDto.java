package com.seldevel.android.models;

/**
 * The user's addresses, read and saved by the address screen. When useDeliveryAddressAsBilling
 * is set, billing is the delivery address.
 */
public class MyAddressDto {
    public String userId;
    public AddressM delivery;
    public AddressM billing;
    public boolean useDeliveryAddressAsBilling;
}
