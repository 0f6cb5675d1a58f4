package com.seldevel.android.helpers;

import com.seldevel.android.windelbar.Fragment_FiltersOverview;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives filter choices in two forms: serverFilters passes id lists, an int price range,
 * categories and types, while localFilters passes Fragment_FiltersOverview filter models with a
 * sale flag and a sorting string. onCategoryChanged reports the new category string.
 */
public interface iFiltersUpdate
{
	public void serverFilters(ArrayList<String> SizesIds,ArrayList<String> ColorsIds,ArrayList<String> BrandsIds,ArrayList<String> GendersIds, int PriceMin, int PriceMax, ArrayList<String> Category, ArrayList<String> Type);
	public void localFilters(boolean OnSale,String Sorting,int PriceMin, int PriceMax, List<Fragment_FiltersOverview.FilterSizeM> SizesIds,List<Fragment_FiltersOverview.FilterColorM> ColorsIds,List<Fragment_FiltersOverview.FilterBrandM> BrandsIds,List<Fragment_FiltersOverview.FilterGenderM> GendersIds);
	public void onCategoryChanged(String NewCategory);
}
