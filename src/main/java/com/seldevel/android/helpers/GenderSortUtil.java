/*
 * Orders gender filter entries by the natural compareTo order of their Gender values; an entry
 * with a null Gender throws NullPointerException.
 */
package com.seldevel.android.helpers;

import com.seldevel.android.windelbar.Fragment_FiltersOverview;

import java.util.Comparator;

public class GenderSortUtil implements Comparator<Fragment_FiltersOverview.FilterGenderM> {

    @Override
    public int compare(Fragment_FiltersOverview.FilterGenderM e1, Fragment_FiltersOverview.FilterGenderM e2) {


        return e1.Gender.compareTo(e2.Gender);
    }
}
