/*
 * Holds one product's data: identity, display text, images, sizes, prices, category ids, and the
 * filter lists with string price and rebate bounds used by category listings. Every list starts
 * empty except ColorHex and Genders, which start null.
 */
package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class ProductM
{
    public ProductM(){}

    /**
     * The key PersonM uses to match local cart items with server items.
     */
    public String Id;
    /**
     * Sent as groupEan in basket reservation requests.
     */
    public String GroupEan;

    public String Brand;
    public String Title;
    public String Description;
    public String ShareLink = "";

    //All images
    public List<String> ImageList = new ArrayList<>();
    public ArrayList<String> ProductTags = new ArrayList<>();

    //api for single product
    public List<SizeM> SizeProductList = new ArrayList<>();
    public List<String> CategoryIdList = new ArrayList<>();

    /**
     * Prices here are doubles, while the min and max bounds below are strings that must be parsed
     * before comparing.
     */
    public double Price;
    public double PriceOld;
    public boolean FastShipping = false;
    public double Rebate;

    public String SizeName;
    public List<String> ColorHex;
    public List<String> Genders;
    public List<String> ColorHexList = new ArrayList<>();

    //Filter for Categories
    public List<FilterObject> SizeFilter = new ArrayList<>();
    public List<FilterObject> BrandFilter = new ArrayList<>();
    public List<FilterObject> ColorFilter = new ArrayList<>();
    public List<FilterObject> GenderFilter = new ArrayList<>();

    public String MinPrice;
    public String MaxPrice;
    public String MinPriceOld;
    public String MaxPriceOld;
    public String MinRebate;
    public String MaxRebate;
    public String MaxPriceFilter;
    public String MinPriceFilter;

    //item_von item_bis
    public String AvailableTime;

    //My List
    public int StockUnits;
    public long ReservedTimeStamp;
    public String minBasePrice;
    public String basePriceUnit;
    public String FastDeliveryText;

    public int RatingScore;


}
