package com.seldevel.android.models;

/**
 * App-wide navigation state for the product list: which link it loads, whether it was opened
 * from the outlet (sale) tree, its header and the category names to preselect in the filters.
 * The screens set these fields before opening the list, and the list and filter screens read
 * them. The strings start empty, not null, because the readers call equals, replace and
 * toLowerCase on them directly.
 */
public class DealOrOutlet {

    private static DealOrOutlet mInstance;

    public static DealOrOutlet Instance() {
        if (mInstance == null) {
            mInstance = new DealOrOutlet();
        }
        return mInstance;
    }

    //region products link
    /**
     * The products link the list and the filters load (sent as "link").
     */
    public String OutletLink = "";
    /**
     * true when the list was opened from the outlet tree, so category taps use OutletLink of a
     * category instead of Link.
     */
    public boolean FromOutlet = false;
    public String searchQuery = "";
    //endregion

    //region header
    public String headerName = "";
    /**
     * An image URL, or the name of a bundled asset such as "seldevel_background.png".
     */
    public String OutletFilterCategoryImage = "";
    public String numberOfProductsForCategory = "";
    //endregion

    //region categories to preselect
    public String prechosenParentCategoryName = "";
    public String prechosenSubcategoryName = "";
    public String prechosenCategory = "";
    //endregion
}
