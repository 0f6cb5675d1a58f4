/*
 * Holds one entry of the list as Gson maps it from JSON. The selected size comes as a nested SizeM
 * object under the Size key, with its own stock, prices and images.
 */
package com.seldevel.android.models.meinelistemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seldevel.android.models.SizeM;

public class ProductM {
    @SerializedName("Thumbnail")
    @Expose
    public String Thumbnail;
    @SerializedName("GroupEan")
    @Expose
    public String GroupEan;
    @SerializedName("Id")
    @Expose
    public String Id;
    @SerializedName("ReservedTimeStamp")
    @Expose
    public int ReservedTimeStamp;
    @SerializedName("DealId")
    @Expose
    public int DealId;
    @SerializedName("Title")
    @Expose
    public String Title;
    @SerializedName("Description")
    @Expose
    public String Description;
    @SerializedName("Brand")
    @Expose
    public String Brand;

    /**
     * Stays false unless the JSON sets it.
     */
    @SerializedName("FastShipping")
    @Expose
    public boolean FastShipping = false;
    /**
     * Package-private with no getter, so only code in this package can read it directly.
     */
    @SerializedName("ColorHex")
    @Expose
    String ColorHex;

    /**
     * A double here, while SizeM keeps its prices as strings.
     */
    @SerializedName("Price")
    @Expose
    public double Price;

    @SerializedName("Quantity")
    @Expose
    public String Quantity;
    @SerializedName("SizeName")
    @Expose
    public String SizeName;

    @SerializedName("AvailableTime")
    @Expose
    public String AvailableTime;

    @SerializedName("Size")
    @Expose

    public SizeM Size;

    @SerializedName("StockUnits")
    @Expose
    public int StockUnits;

}
