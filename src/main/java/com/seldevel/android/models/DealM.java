package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A deal: a brand's time-limited offer with its products. The checkout also keeps deals the user
 * remembered as id and timestamp only. Products starts empty, not null.
 */
@SuppressWarnings("All")
public class DealM {

    public long Id;
    public String DealTime;
    public String Title;
    public String Description;
    public String Thumbnail;
    public BrandM Brand;
    public boolean IsRegistered;
    public long Timestamp;
    public List<ProductLightM> Products = new ArrayList<>();

    /**
     * A product of a deal as sent in its "Products" list; none of its values are read.
     */
    public static class ProductLightM {
    }
}
