package com.seldevel.android.models.faqmodels;

import java.util.ArrayList;

/**
 * One cell of the help page: its title and its entries. items starts empty, not null.
 */
public class FaqItemM {

    private String name;
    private ArrayList<ItemM> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<ItemM> getItems() {
        return items;
    }
}
