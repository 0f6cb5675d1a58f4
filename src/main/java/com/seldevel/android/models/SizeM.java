/*
 * Holds one size or variant of a product as Gson maps it from JSON: each key named in
 * @SerializedName fills the public field below it. Two more fields, with no Gson annotations, sit
 * beside them with their accessors. getMaxStock caps the quantity that can be offered at 5.
 */
package com.seldevel.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SizeM {

    @SerializedName("Size")
    @Expose
    public String Size;
    @SerializedName("Variante2")
    @Expose
    public String Variante2;
    @SerializedName("ProductId")
    @Expose
    public String ProductId;
    @SerializedName("Stock")
    @Expose
    public int Stock;
    @SerializedName("ImagesList")
    @Expose
    public List<String> ImagesList = new ArrayList<>();
    @SerializedName("Price")
    @Expose
    public String Price;
    @SerializedName("PriceOld")
    @Expose
    public String PriceOld;
    @SerializedName("Rebate")
    @Expose
    public String Rebate;
    @SerializedName("RatingScore")
    @Expose
    public int RatingScore;
    /**
     * The JSON key is spelled Sizesort, unlike the field name.
     */
    @SerializedName("Sizesort")
    @Expose
    public String SizeSort;
    @SerializedName("Variante2Sort")
    @Expose
    public String Variante2Sort;
    @SerializedName("Color")
    @Expose
    public String Color;
    /**
     * Read from the key Tags, not from a key named after the field.
     */
    @SerializedName("Tags")
    @Expose
    public ArrayList<String> promotionTags;
    @SerializedName("IsAvailable")
    @Expose
    public boolean IsAvailable;
    @SerializedName("ColorHex")
    @Expose
    public String ColorHex;
    @SerializedName("basePriceUnit")
    @Expose
    public String basePriceUnit;
    @SerializedName("basePrice")
    @Expose
    public String basePrice;
    @SerializedName("DeliveryDate")
    @Expose
    public String DeliveryDate;
    @SerializedName("DeliveryTime")
    @Expose
    public String DeliveryTime;
    /**
     * Defaults to true, so it stays true when the JSON leaves the key out and Gson runs the
     * implicit no-argument constructor.
     */
    @SerializedName("DirectDelivery")
    @Expose
    public boolean DirectDelivery = true;
    public boolean IsSelected;
    public String Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public boolean isDirectDelivery() {
        return DirectDelivery;
    }

    public void setDirectDelivery(boolean directDelivery) {
        DirectDelivery = directDelivery;
    }

    /**
     * Returns the stock, capped at 5: stock 3 gives 3 and stock 12 gives 5. Zero or negative stock
     * is returned unchanged.
     */
    public int getMaxStock() {
        if (Stock <= 5) {
            return Stock;
        } else {
            return 5;
        }
    }
}
