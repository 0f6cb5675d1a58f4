package com.seldevel.android.models;

/**
 * One entry of the bottom navigation bar from the navigation-bar call, e.g. "BAR_ITEM_SHOP" (see
 * PreloadItemsConstantTags).
 */
public class BarItemM {

    private String barItemType;

    public String getBarItemType() {
        return barItemType;
    }
}
