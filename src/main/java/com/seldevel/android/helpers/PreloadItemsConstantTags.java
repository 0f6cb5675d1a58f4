/*
 * Fixed string tags for three bottom-bar items and three shop tabs, one constant each.
 */
package com.seldevel.android.helpers;

public class PreloadItemsConstantTags {

    public final static String BOTTOM_BAR_ACCOUNT = "BAR_ITEM_ACCOUNT";
    public final static String BOTTOM_BAR_SHOP = "BAR_ITEM_SHOP";
    public final static String BOTTOM_BAR_BASKET = "BAR_ITEM_BASKET";
    public final static String TAB_HOME = "BAR_TAB_ITEM_SHOP_HOME";
    public final static String TAB_CATEGORY = "BAR_TAB_ITEM_SHOP_CATEGORY";
    public final static String TAB_OUTLET = "BAR_TAB_ITEM_SHOP_OUTLET";
}
