package com.seldevel.android.models;

/**
 * A recommended product as the recommendation service sends it. sku serves as both the product
 * id and the group EAN when the product is opened.
 */
public class ItemRecommandationModel {
    public String sku;
    public String name;
    public String image_url;
    public String displayPrice;
    public String originalPrice;
}
