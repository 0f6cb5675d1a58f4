package com.seldevel.android.models;

/**
 * One choice of a product list filter (brand, size, colour, gender). name is the text shown and
 * code the value sent back in the filter request; for colours name holds the colour string
 * (e.g. "#ff0000") and code the colour's display name.
 */
public class FilterObject {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
