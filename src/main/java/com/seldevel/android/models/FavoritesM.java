package com.seldevel.android.models;

/**
 * One of the user's favourite brands, made from a name of the "FavBrands" list.
 */
public class FavoritesM {

    public String Brand;

    public FavoritesM(String brand) {
        Brand = brand;
    }
}
