package com.seldevel.android.models;

/**
 * One upper tab of a bar item, e.g. "BAR_TAB_ITEM_SHOP_HOME" (see PreloadItemsConstantTags).
 */
public class UpperTabM {

    private String barItemType;

    public String getBarItemType() {
        return barItemType;
    }
}
