package com.seldevel.android.models;

/**
 * One product line of an order.
 */
public class OrderProductDto {
    public String Id;
    public String Thumbnail;
    public String Title;
    public String Brand;
    public int Quantity;
    public double Price;
}
