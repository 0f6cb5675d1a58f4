/*
 * Reply with the filter options for a product listing: string price bounds, categories, and brand,
 * gender, color and size filter lists, plus the usual status fields. The constructor sets all five
 * lists to empty, so they start non-null.
 */
package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class ResponseDtoProductAll
{
    public boolean IsSuccessful;
    public String Message;
    public boolean IsTokenValid;
    /**
     * The price bounds are strings, not numbers, so parse them before comparing.
     */
    public String MinPriceFilter;
    public String MaxPriceFilter;
    public List<CategoryM> CategoriesFilter;
    public ArrayList<FilterObject> BrandFilter;
    public ArrayList<FilterObject> GendersFilter;
    public ArrayList<FilterObject> ColorFilter;
    public ArrayList<FilterObject> SizeFilter;

    public ResponseDtoProductAll()
    {
        CategoriesFilter = new ArrayList<>();
        BrandFilter = new ArrayList<>();
        GendersFilter = new ArrayList<>();
        ColorFilter = new ArrayList<>();
        SizeFilter = new ArrayList<>();
    }



}
