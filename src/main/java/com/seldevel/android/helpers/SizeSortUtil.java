/*
 * Orders filter sizes by comparing SizeText strings lexicographically and case-sensitively, so
 * "10" sorts before "9".
 */
package com.seldevel.android.helpers;

import com.seldevel.android.windelbar.Fragment_FiltersOverview;

import java.util.Comparator;

public class SizeSortUtil implements Comparator<Fragment_FiltersOverview.FilterSizeM>
{
	@Override
	public int compare(Fragment_FiltersOverview.FilterSizeM lhs, Fragment_FiltersOverview.FilterSizeM rhs)
	{
		return lhs.SizeText.compareTo(rhs.SizeText);
	}
}
