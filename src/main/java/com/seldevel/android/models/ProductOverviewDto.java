package com.seldevel.android.models;

/**
 * Request of the filter screen for a product list: the link (or the search keyword) and the
 * page. The answer is read for its filters, price bounds and categories.
 */
public class ProductOverviewDto {
    public String link;
    public String keyword;
    public String pageSize;
    public String offset;
}
