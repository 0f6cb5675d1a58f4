/*
 * Pairs one bar item with its list of upper tabs through plain getters and setters. Both fields
 * start null until set, and the list is stored and returned as is, without copying.
 */
package com.seldevel.android.models;

import java.util.ArrayList;

public class PreloadItemM {

    private  BarItemM barItem;
    private  ArrayList<UpperTabM> upperTabs;

    public BarItemM getBarItem() {
        return barItem;
    }

    public void setBarItem(BarItemM barItem) {
        this.barItem = barItem;
    }

    public ArrayList<UpperTabM> getUpperTabs() {
        return upperTabs;
    }

    public void setUpperTabs(ArrayList<UpperTabM> upperTabs) {
        this.upperTabs = upperTabs;
    }
}
