/*
 * Orders brand filter entries by the natural compareTo order of their Brand values; an entry with
 * a null Brand throws NullPointerException.
 */
package com.seldevel.android.helpers;

import com.seldevel.android.windelbar.Fragment_FiltersOverview;

import java.util.Comparator;

public class BrandSortUtil implements Comparator<Fragment_FiltersOverview.FilterBrandM> {

    @Override
    public int compare(Fragment_FiltersOverview.FilterBrandM e1, Fragment_FiltersOverview.FilterBrandM e2) {


        return e1.Brand.compareTo(e2.Brand);
    }
}
