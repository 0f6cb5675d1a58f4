/*
 * Query settings for a product listing: paging kept as strings (page size "30", offset "0"), a
 * sort expression, keyword and link, filter code lists and price bounds. It implements
 * Serializable, so every field added must stay serializable.
 */
package com.seldevel.android.models;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("All")
public class ProductOverviewFilter implements Serializable
{
    public String pageSize = "30";
    public String offset = "0";
    public String keyword;
    public String link;
    public String sort = "sort asc";
    public boolean isRawSearch = false;
    public ArrayList<String> brandCodes = new ArrayList<>();
    public ArrayList<String> colorCodes = new ArrayList<>();
    public ArrayList<String> sizeCodes = new ArrayList<>();
    public ArrayList<String> genderCodes = new ArrayList<>();
    public String minPrice = "", maxPrice = "";

}
