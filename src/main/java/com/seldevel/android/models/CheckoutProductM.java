package com.seldevel.android.models;

/**
 * One cart line of the checkout request. quantity is a decimal string such as "2.0".
 */
public class CheckoutProductM {
    public String ean;
    public String GroupEan;
    public String quantity;
}
