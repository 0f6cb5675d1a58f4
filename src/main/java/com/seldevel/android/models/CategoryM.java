package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the category tree (main category, subcategory, category), also sent as the
 * category filter of a product list. The images start empty, not null, because the screens
 * compare them with "" directly.
 */
@SuppressWarnings("All")
public class CategoryM {

    public String Name;
    public String Count;
    public String Link;
    public String OutletLink;
    public List<CategoryM> Children = new ArrayList<>();
    public List<BrandM> TopBrands = new ArrayList<>();

    private String Image = "";
    private String Icon = "";
    private String SaleImage = "";

    /**
     * Set by the screens, not sent: 1 shows the category image in the product list header, -1
     * the bundled background, 0 keeps the image stored before.
     */
    public transient int useCategoryImage;

    public String getName() {
        return Name;
    }

    public String getLink() {
        return Link;
    }

    public String getOutletLink() {
        return OutletLink;
    }

    public List<CategoryM> getChildren() {
        return Children;
    }

    public String getImage() {
        return Image;
    }

    public String getIcon() {
        return Icon;
    }

    public String getSaleImage() {
        return SaleImage;
    }
}
