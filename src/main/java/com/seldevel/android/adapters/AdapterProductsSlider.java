/*
 * Backs a RecyclerView of product cards with a working product list that is the caller's own list
 * object, which it narrows, reorders and redraws. The filter methods remove non-matching products
 * in place and do not notify; filteringUpdate then removes repeated Ids, reapplies the sort option
 * held in SortOptionAdapter and redraws, while sortItems and categoryChangedSwitchItems refresh
 * the list on their own. Each bind fills a card with an image pager, price texts, a unit price and
 * a quick-shop button shown by stock. Pressing that button fetches product details, shows an
 * add-to-cart dialog after a short delay, and on Yes writes to the account shopping list or a
 * local cart, sends tracking events and notifies the animation listener. The owning fragment
 * supplies strings, the empty-list message and scrolling, and the context must stay set until
 * destroyContext is called.
 */
package com.seldevel.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.DYEvents;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.iAlertYesNo_AddToCart;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.SizeM;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_FiltersOverview;
import com.seldevel.android.windelbar.Fragment_ProductsOverview;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.wsApi;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AdapterProductsSlider extends RecyclerView.Adapter<AdapterProductsSlider.ViewHolder> {

    /**
     * The constructor stores the caller's list object here without copying it, so every filter,
     * sort and clear in this class changes the caller's list too, and getItems hands out the same
     * object.
     */
    List<ProductM> mItemsWorkSet = new ArrayList<>();
    /**
     * Shared by all cards. Each quick-shop response overwrites it, and the delayed show reads it
     * only when it fires.
     */
    AlertDialog mDialog;
    ProductM mProductmDialog;
    /**
     * Held weakly. destroyContext sets this reference itself to null, so that call must be the
     * last one made on the adapter: binding, alerts and the quick-shop callbacks all call get() on
     * it.
     */
    WeakReference<Context> mContext;
    /**
     * Read only by sortByOutOfStock. With fewer than two entries the colour step there does
     * nothing.
     */
    private ArrayList<String> mColorList = new ArrayList<>();
    /**
     * The owning fragment. It supplies the empty-list message view, scrollToTop after sortItems,
     * and the currency string used in prices and tracking.
     */
    private Fragment_ProductsOverview activity;
    boolean shouldClick = false;
    boolean isAnimating = false;
    int presstimes = 0;
    ViewingModeEnum ViewingModeType = ViewingModeEnum.tile;

    ImageView imageView;
    public enum ViewingModeEnum{
        list,
        tile
    }

    private boolean isSpeakButtonLongPressed = false;

    /**
     * Stores references only. Nothing is copied or notified, so the first layout pass draws pItems
     * exactly as given.
     */
    public AdapterProductsSlider(Fragment_ProductsOverview act, Context c, List<ProductM> pItems, ViewingModeEnum vMode, ImageView imgProducts){
        mContext = new WeakReference<Context>(c);
        ViewingModeType = vMode;
        activity = act;
        mItemsWorkSet = pItems;
        imageView = imgProducts;
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so it changes whenever filtering or sorting moves a
        // product.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItemsWorkSet.size();
    }

    //Listener notified with the adapter position after a product was added to the cart
    private AnimationHandler mAnimationListener;
    public interface AnimationHandler {
        void animateView(int position);
    }

    //Sets the animation listener from the parent fragment or activity. Note: It can be null.
    public void setAnimationListener(AnimationHandler itemClickListener){
        this.mAnimationListener = itemClickListener;
    }

    /**
     * Clearing the list also empties the caller's list, because it is the same object. After this
     * call the adapter cannot bind, since mContext is null.
     */
    public void destroyContext(){
        mContext = null;

        if (mItemsWorkSet != null)
            mItemsWorkSet.clear();
    }


    /**
     * Reorders the working list for a sort option and refreshes the view. With bestseller it
     * returns leaving the order, the view and the scroll position untouched. price_asc orders by
     * MinPrice ascending, price_desc by MaxPrice descending, highest_discount by MaxRebate
     * descending, and no_filter gives a random order. After sorting, the list is reduced to one
     * product per Id, redrawn and scrolled to the top.
     */
    public void sortItems(final AlertHelper.SortingEnum sortType) {
        removeDuplicates(mItemsWorkSet);
        if (sortType != AlertHelper.SortingEnum.bestseller) {
            if (sortType == AlertHelper.SortingEnum.no_filter)
                Collections.shuffle(mItemsWorkSet);

            // Collections.sort is stable, so pairs the comparator calls equal keep their current
            // order. For no_filter every pair compares 0, which leaves the shuffled order in
            // place. An empty price or rebate counts as 0; the others go through
            // Double.parseDouble, so they must use '.' as the decimal separator: "12.50" parses,
            // "12,50" throws NumberFormatException.
            Collections.sort(mItemsWorkSet, new Comparator<ProductM>() {
                public int compare(ProductM p1, ProductM p2) {
                    int returnVal = 0;

                    if (sortType == AlertHelper.SortingEnum.price_asc) {
                        // With MinPrice "5.00" and "3.20", the 3.20 product comes first. Equal
                        // values keep their previous relative order.
                        if (AdapterProducts.sortValue(p1.MinPrice) == AdapterProducts.sortValue(p2.MinPrice))
                            returnVal = 0;
                        else if (AdapterProducts.sortValue(p1.MinPrice) < AdapterProducts.sortValue(p2.MinPrice))
                            returnVal = -1;
                        else
                            returnVal = 1;
                    } else if (sortType == AlertHelper.SortingEnum.price_desc) {
                        // Descending by the top of each price range. A MaxPrice of 20 comes before
                        // 15 even when that product's MinPrice is lower.
                        if (AdapterProducts.sortValue(p1.MaxPrice) == AdapterProducts.sortValue(p2.MaxPrice))
                            returnVal = 0;
                        else if (AdapterProducts.sortValue(p1.MaxPrice) > AdapterProducts.sortValue(p2.MaxPrice))
                            returnVal = -1;
                        else
                            returnVal = 1;
                    } else if (sortType == AlertHelper.SortingEnum.highest_discount) {
                        // Descending by MaxRebate: a product with 30 is listed before one with 10.
                        if (AdapterProducts.sortValue(p1.MaxRebate) == AdapterProducts.sortValue(p2.MaxRebate))
                            returnVal = 0;
                        else if (AdapterProducts.sortValue(p1.MaxRebate) > AdapterProducts.sortValue(p2.MaxRebate))
                            returnVal = -1;
                        else
                            returnVal = 1;
                    }

                    return returnVal;
                }
            });

            // This runs after the sort and keeps the first product for each Id in the new order,
            // so of two duplicates the one that sorted earlier survives.
            sortByOutOfStock();
            notifyDataSetChanged();
            this.activity.scrollToTop();

        }
    }
    /**
     * Removes in place every product whose Title and Brand both lack the search text, compared in
     * lower case; a match in either field keeps the product. An empty search text matches
     * everything, so it leaves the list unchanged. No copy of the removed products is kept, so a
     * later, wider search cannot bring them back unless the caller supplies the full list again.
     * Title and Brand must be non-null.
     */
    public void filterBySearchText(String searchText){

        // n advances only when the item stays. After a removal the next item has moved into slot
        // n, so nothing is skipped; the other filters use the same scan.
        for(int n = 0; n < mItemsWorkSet.size(); ) {
            ProductM item = mItemsWorkSet.get(n);
            if (!item.Title.toLowerCase().contains(searchText.toLowerCase()) && !item.Brand.toLowerCase().contains(searchText.toLowerCase()))
                mItemsWorkSet.remove(item);
            else
                n++;
        }

        // When a search for some text matches nothing, the search view is collapsed and the
        // not-found message is shown. The call with "" below finds the same empty list and must
        // not come back here.
        if (mItemsWorkSet.size() == 0 && !searchText.isEmpty()){
            Fragment_ProductsOverview.sSearchView.setIconified(true);
            Fragment_ProductsOverview.sSearchView.onActionViewCollapsed();
            filterBySearchText("");
            AlertHelper.alertDialogPopop(mContext.get(),false, mContext.get().getResources().getString(R.string.itemnotfound_message));
        }

        // This also runs inside the nested call, so a search with no match removes repeated Ids
        // and redraws twice.
        sortByOutOfStock();
        notifyDataSetChanged();

    }

    /**
     * Keeps a product only when its whole price range lies inside [priceMin, priceMax]. Each price
     * is parsed with Double.parseDouble and truncated to int, so an empty or comma-formatted price
     * throws NumberFormatException. Nothing is redrawn here.
     */
    public void filterByPriceRange(int priceMin, int priceMax){
        for(int n = 0; n < mItemsWorkSet.size(); ) {
            ProductM item = mItemsWorkSet.get(n);
            // The casts drop the fraction. With priceMin 10 and priceMax 12, MinPrice "10.50"
            // becomes 10 and MaxPrice "12.99" becomes 12, so that product stays.
            if( (int)Double.parseDouble(item.MinPrice) >= priceMin && (int)Double.parseDouble(item.MaxPrice) <= priceMax )
                n++;
            else
                mItemsWorkSet.remove(item);
        }
    }

    /**
     * A product stays when at least one of its sizes has a Size equal to a selected SizeText,
     * compared case-sensitively, and is marked IsAvailable. Whenever any size is selected, a
     * product with no sizes is removed. Like the other filters it does not notify; filteringUpdate
     * redraws.
     */
    public void filterBySelectedSizes(List<Fragment_FiltersOverview.FilterSizeM> sizesSelected){
        // if no size selected, no filtering needed
        if(sizesSelected.isEmpty()) return;

        for (int n = 0; n < mItemsWorkSet.size(); )
        {
            ProductM productM = mItemsWorkSet.get(n);
            boolean productPassed_sizeFilter = false;

            // products sizes
            for (SizeM prodSizeM : productM.SizeProductList)
            {
                // compare against selected sizes
                for (Fragment_FiltersOverview.FilterSizeM selectedSize : sizesSelected)
                {
                    // product passes if any available size matches a selected size
                    if(prodSizeM.Size.equals(selectedSize.SizeText) && prodSizeM.IsAvailable)
                    {
                        productPassed_sizeFilter = true;
                        break;
                    }
                }

                // The inner break only ends the scan of the selected sizes. This second break
                // stops scanning the product's sizes once one of them has matched.
                if(productPassed_sizeFilter) break;
            }

            if (!productPassed_sizeFilter)
                mItemsWorkSet.remove(productM);
            else
                n++;
        }
    }

    /**
     * A product stays when any of its sizes has a ColorHex equal to a selected ColorHex, ignoring
     * case. Availability is not checked here, unlike the size filter, and a product with no sizes
     * is removed whenever a colour is selected.
     */
    public void filterBySelectedColors(List<Fragment_FiltersOverview.FilterColorM> colorsSelected){
        // if no color selected, no filtering needed
        if(colorsSelected.isEmpty()) return;

        // first iterate through all products
        // use n as real scan index
        for(int n = 0; n < mItemsWorkSet.size(); )
        {
            ProductM productM = mItemsWorkSet.get(n);
            boolean productPassed_colorFilter = false;

            // products sizes
            for(SizeM prodSizeM : productM.SizeProductList)
            {
                // get each product size color
                String prodColor = prodSizeM.ColorHex.toLowerCase();

                // compare against selected colors
                for(Fragment_FiltersOverview.FilterColorM selectedColor : colorsSelected)
                {
                    // product passes if any size color matches a selected color
                    if(prodColor.equals(selectedColor.ColorHex.toLowerCase()))
                    {
                        productPassed_colorFilter = true;
                        // This break leaves only the loop over the selected colours. The remaining
                        // sizes are still checked, and that cannot clear the pass already
                        // recorded.
                        break;
                    }
                }
            }

            if (!productPassed_colorFilter)
                mItemsWorkSet.remove(productM);
            else
                n++;
        }
    }

    /**
     * A product stays when its Brand equals one of the selected brands, ignoring case and
     * requiring the whole text to match, so "ABC" matches "abc" but not "ABC Kids".
     */
    public void filterBySelectedBrands(List<Fragment_FiltersOverview.FilterBrandM> brandsSelected){
        // if no brand selected, no filtering needed
        if(brandsSelected.isEmpty()) return;

        // first iterate through all products
        // use n as real scan index
        for(int n = 0; n < mItemsWorkSet.size(); )
        {
            ProductM productM = mItemsWorkSet.get(n);
            boolean productPassed_brandFilter = false;

            // get the product brand
            String prodBrand = productM.Brand.toLowerCase();

            // compare against selected brands
            for(Fragment_FiltersOverview.FilterBrandM selectedBrand : brandsSelected)
            {
                if(prodBrand.equals(selectedBrand.Brand.toLowerCase()))
                {
                    productPassed_brandFilter = true;
                    break;
                }
            }

            if (!productPassed_brandFilter)
                mItemsWorkSet.remove(productM);
            else
                n++;
        }
    }

    /**
     * A product stays when any selected gender is found in its Genders list. Genders must be
     * non-null, as toString is called on it.
     */
    public void filterBySelectedGenders(List<Fragment_FiltersOverview.FilterGenderM> gendersSelected){
        // if no gender selected, no filtering needed
        if(gendersSelected.isEmpty()) return;

        // first iterate through all products
        // use n as real scan index
        for(int n = 0; n < mItemsWorkSet.size(); )
        {
            ProductM productM = mItemsWorkSet.get(n);
            boolean productPassed_genderFilter = false;

            // get the product genders
            List<String> prodGender = productM.Genders;

            // compare against selected genders
            for(Fragment_FiltersOverview.FilterGenderM selectedGender : gendersSelected)
            {
                // The list is matched as its joined text. For Genders ["Girl", "Boy"] this is
                // "[girl, boy]", and a selected "Boy" is found in it as a substring.
                if (prodGender.toString().toLowerCase().contains(selectedGender.Gender.toLowerCase()))
                {
                    productPassed_genderFilter = true;
                    break;
                }
            }

            if (!productPassed_genderFilter)
                mItemsWorkSet.remove(productM);
            else
                n++;
        }
    }

    /**
     * Finishes a round of filter calls. It removes repeated Ids, sets the empty-list message,
     * reapplies the sort chosen in SortOptionAdapter and redraws.
     */
    public void filteringUpdate(boolean resetSelections){
        sortByOutOfStock();
        // sortByOutOfStock has just set the category message. This replaces it, so an empty list
        // after filtering shows empty_product_list instead.
        if (this.mItemsWorkSet.isEmpty())
            activity.hideORshowEmptyText(true, activity.getContext().getString(R.string.empty_product_list));
        else
            activity.hideORshowEmptyText(false, activity.getContext().getString(R.string.empty_product_list));

        // Here duplicates by Id are removed before sorting, whereas sortItems removes them after.
        // Either way one product per Id remains, but which duplicate is kept can differ.
        this.initSortForFilters();
        removeDuplicates(this.mItemsWorkSet);
        notifyDataSetChanged();
    }

    /**
     * Refreshes after the list content has changed, without re-sorting: one product per Id, the
     * category empty message, then a redraw.
     */
    public void categoryChangedSwitchItems(){
        sortByOutOfStock();
        notifyDataSetChanged();
    }

    /**
     * Rewrites the working list in place in three steps: an optional colour step, then one product
     * per Id in first-seen order, then the category empty message chosen from the result. Apart
     * from dropping duplicates, the product order stays as it was.
     */
    private void sortByOutOfStock(){
        List<ProductM> list_outOfStock = new ArrayList<>();
        // An alias, not a copy: the clear and addAll calls below act on mItemsWorkSet itself.
        List<ProductM> list_allItems = mItemsWorkSet;

        // move the size matching the last selected color to the front and use its first image
        for (int i = 0; i < list_allItems.size(); i++) {
            // The colour step runs only when mColorList holds at least two colours, and only for
            // products with at least two sizes. The colour compared is always the last entry of
            // mColorList.
            if (mColorList.size() > 1) {
                colorLoop:
                for(int k = 0; k < mColorList.size(); k++) {
                    if (list_allItems.get(i).SizeProductList.size() > 1) {
                        for (int j = 0; j < list_allItems.get(i).SizeProductList.size(); j++) {
                            if (list_allItems.get(i).SizeProductList.get(j).ColorHex.toLowerCase().equals(mColorList.get(mColorList.size()-1).toLowerCase())) {
                                // The swap puts the matching size first. Its first image is then
                                // inserted at the front of ImageList, which onBindViewHolder uses
                                // for the thumbnail.
                                Collections.swap(list_allItems.get(i).SizeProductList, 0, j);
                                list_allItems.get(i).ImageList.add(0, list_allItems.get(i).SizeProductList.get(0).ImagesList.get(0));
                                break colorLoop;
                            }
                        }
                    }
                }
            }
        }

        list_allItems.addAll(list_outOfStock);


        // Keeps the first product for each Id, comparing Ids with equals, in quadratic time. For
        // Ids A, B, A, C the result is A, B, C, and the later A is dropped even if its other
        // fields differ.
        List<ProductM> noDuplicates = new ArrayList<>();
        for(ProductM event : list_allItems)//iterate over all events
        {
            boolean isFound = false;
            for(ProductM e : noDuplicates)//iterate over all events
                if (e.Id.equals(event.Id)) {
                    isFound = true;
                    break;
                }

            if(!isFound)//add event if not already exists
                noDuplicates.add(event);
        }
        // Clearing and refilling the same list object keeps the caller's reference valid, instead
        // of swapping in a new list.
        list_allItems.clear();
        list_allItems.addAll(noDuplicates);

        if (this.mItemsWorkSet.isEmpty())
            activity.hideORshowEmptyText(true, activity.getContext().getString(R.string.empty_product_list_category));
        else
            activity.hideORshowEmptyText(false, activity.getContext().getString(R.string.empty_product_list_category));
    }

    /**
     * Returns the live working list. Changes a caller makes to it appear on screen only after a
     * notify.
     */
    public List<ProductM> getItems(){
        return this.mItemsWorkSet;
    }

    /**
     * Reapplies the sort stored in SortOptionAdapter.positionFromAlertDialog. 1 sorts by MinPrice
     * ascending, 2 by MaxPrice descending and 3 by MaxRebate descending; 0 and 4 leave the order,
     * and any other value does nothing. It neither redraws nor scrolls.
     */
    public void initSortForFilters(){

        removeDuplicates(this.mItemsWorkSet);

        if (SortOptionAdapter.positionFromAlertDialog == 0)
            sortForFilters(0, this.mItemsWorkSet);

        if (SortOptionAdapter.positionFromAlertDialog == 1)
            sortForFilters(1, this.mItemsWorkSet);

        if (SortOptionAdapter.positionFromAlertDialog == 2)
            sortForFilters(2, this.mItemsWorkSet);

        if (SortOptionAdapter.positionFromAlertDialog == 3)
            sortForFilters(3, this.mItemsWorkSet);

        if (SortOptionAdapter.positionFromAlertDialog == 4)
            sortForFilters(4, this.mItemsWorkSet);
    }

    /**
     * Position 4 skips sorting. Position 0 sorts with a comparator that returns 0 for every pair,
     * so the stable sort keeps the current order; unlike no_filter in sortItems, there is no
     * shuffle. The other positions use the same comparisons as sortItems.
     */
    private void sortForFilters(final int position, List<ProductM> mItems_WS){
        if (position != 4) {

            if (position == 0){
                this.mItemsWorkSet = mItems_WS;
            }

            Collections.sort(this.mItemsWorkSet, new Comparator<ProductM>()
            {
                public int compare(ProductM p1, ProductM p2)
                {
                    int returnVal = 0;

                    if (position == 1)
                    {
                        if(AdapterProducts.sortValue(p1.MinPrice) == AdapterProducts.sortValue(p2.MinPrice))returnVal =  0;
                        else if(AdapterProducts.sortValue(p1.MinPrice) <  AdapterProducts.sortValue(p2.MinPrice))returnVal = -1;
                        else returnVal = 1;
                    } else if (position  == 2){
                        if(AdapterProducts.sortValue(p1.MaxPrice) == AdapterProducts.sortValue(p2.MaxPrice))returnVal =  0;
                        else if(AdapterProducts.sortValue(p1.MaxPrice) > AdapterProducts.sortValue(p2.MaxPrice))returnVal = -1;
                        else returnVal = 1;
                    } else if (position  == 3){
                        if(AdapterProducts.sortValue(p1.MaxRebate) == AdapterProducts.sortValue(p2.MaxRebate))returnVal =  0;
                        else if(AdapterProducts.sortValue(p1.MaxRebate) > AdapterProducts.sortValue(p2.MaxRebate))returnVal = -1;
                        else returnVal = 1;
                    }

                    return returnVal;
                }
            });
        }
    }


    /**
     * Builds a new ArrayList holding the first occurrence of each element by equals, in order, in
     * quadratic time. The collection passed in is left unchanged, and only the returned list is
     * free of duplicates.
     */
    public Collection removeDuplicates(Collection c) {
        //Init
        Collection result = new ArrayList();

        //Process
        for (Object o : c) {
            if (!result.contains(o)) {
                result.add(o);
            }
        }

        //Return
        return result;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the card view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_overview_slider, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ProductM product = mItemsWorkSet.get(position);

        try {
            // The tag holds the first image string the pager was built for, and the adapter is
            // rebuilt only when it differs, so rebinding the same product keeps the current page.
            // An empty ImageList throws here; the catch below logs it and leaves the pager as it
            // was.
            if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().toString().equals(product.ImageList.get(0))) {
                holder.thumbnail.setTag(product.ImageList.get(0));

                List<String> images = new ArrayList<>();
                // The pager gets five pages, each showing that same first image.
                for (int i=0;i<5;i++) {
                    images.add(product.ImageList.get(0));
                }
                SimpleViewPagerAdapter thumbAdapter = new SimpleViewPagerAdapter(mContext.get(), images);
                holder.thumbnail.setAdapter(thumbAdapter);
                holder.thumbnail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    // Once per page the user lands on, not on every scroll step.
                    @Override
                    public void onPageSelected(int position) {
                        Toast.makeText(mContext.get(), "pos"+position,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
        catch (Exception ex)
        {
            Log.e("index image product", ex.toString());
        }

        // Set when the first stock check finds no stock. It is applied again at the end of
        // binding.
        boolean setNoStockInvisible = false;
        // determine if product is out of stock, to disable direct add to cart, or not
        if(!product.SizeProductList.isEmpty()) // if it has sizes
        {
            boolean isInStock = false;
            boolean dirDelivery= true;

            // The loop stops at the first size with Stock above zero, so dirDelivery ends as that
            // size's flag, or the last size's flag if no size has stock. For sizes [A: direct,
            // stock 0; B: not direct, stock 3] the loop stops at B, so the icon is shown.
            for (SizeM item : product.SizeProductList) {
                if (item.isDirectDelivery())
                    dirDelivery = true;
                else{
                    dirDelivery = false;
                }
                if (item.Stock > 0) {
                    isInStock = true;
                    break;
                }
            }

            if (dirDelivery) {
                holder.mDirectDelivery.setVisibility(View.GONE);
            } else {
                holder.mDirectDelivery.setVisibility(View.VISIBLE);
            }

            if (isInStock) {
                holder.addToCart.setVisibility(View.VISIBLE);
            } else {
                setNoStockInvisible = true;
                holder.addToCart.setVisibility(View.GONE);
            }

        }
        else if(product.StockUnits > 0) // only single size product in stock, must be at least 1
        {
            holder.addToCart.setVisibility(View.VISIBLE);
        }
        else if(product.StockUnits == 0) // only single size product out of stock
        {
            setNoStockInvisible = true;
            holder.addToCart.setVisibility(View.GONE);
        }

        // This size-based check runs after the ones above, and its result overrides the button
        // visibility they set. A product without sizes keeps the button when its StockUnits are
        // above zero.
        boolean hasAvailableStock = false;

        if (product.SizeProductList.size() > 0) {
            for (int i = 0; i < product.SizeProductList.size(); i++) {
                if (product.SizeProductList.get(i).Stock > 0) {
                    hasAvailableStock = true;
                    break;
                }
            }
        }
        if (hasAvailableStock || (product.SizeProductList.isEmpty() && product.StockUnits > 0)) {
            holder.addToCart.setVisibility(View.VISIBLE);
        } else {
            holder.addToCart.setVisibility(View.GONE);
        }

        holder.title.setText(product.Title);
        holder.brand.setText(product.Brand);
        // True when the old price is a single value equal to the current MaxPrice. The old price
        // is then hidden further down.
        boolean isPriceSame = false;
        // Prices are compared as strings, so "10.0" and "10.00" count as different. Each dot
        // becomes a comma for display, and a range such as "9.99" to "12.50" becomes "9,99 -
        // 12,50", because the outer replace converts the dot in MaxPriceOld as well.
        if (product.MinPriceOld.equals(product.MaxPriceOld)) {
            if(product.MaxPriceOld.equals(product.MaxPrice)){
                holder.oldPrice.setText(product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));
                isPriceSame = true;
            }else{
                holder.oldPrice.setText(product.MinPriceOld.replace(".", ",") + activity.getString(R.string.eur_title));
            }
        }
        else
            holder.oldPrice.setText((product.MinPriceOld.replace(".",",") + " - " + product.MaxPriceOld).replace(".", ",") + activity.getString(R.string.eur_title));

        // OR-ing in the strike-through flag keeps the other paint flags. It stays set on the
        // recycled view, which only ever holds old prices.
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The final visibility is decided again below, so this early hide does not settle it.
        if (TextUtils.isEmpty(product.MinPriceOld) && TextUtils.isEmpty(product.MaxPriceOld))
            holder.oldPrice.setVisibility(View.INVISIBLE);


        // Shows a single price when MinPrice and MaxPrice are equal strings and a range otherwise,
        // with the same dot-to-comma conversion.
        if (product.MinPrice.equals(product.MaxPrice))
            holder.price.setText(product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));
        else
            holder.price.setText(product.MinPrice.replace(".", ",") + " - " + product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));


        // INVISIBLE keeps the view's space, so a card without an old price keeps the same layout
        // as one with it.
        if(isPriceSame){
            holder.oldPrice.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(product.MinPriceOld) && TextUtils.isEmpty(product.MaxPriceOld))
            holder.oldPrice.setVisibility(View.INVISIBLE);
        else
            holder.oldPrice.setVisibility(View.VISIBLE);

        //manage the case when sum price and old price are same
        if (holder.price.getText().toString().replace(" ", "").equals(holder.oldPrice.getText().toString().replace("EUR", "").replace(" ", "")))
            holder.oldPrice.setVisibility(View.INVISIBLE);

        // minBasePrice is inserted as it is. Every dot in the whole string, resource texts
        // included, then becomes a comma.
        if (!TextUtils.isEmpty(product.basePriceUnit)){
            holder.mSingleUnitPriceParentLayout.setVisibility(View.VISIBLE);
            String unitPrice = mContext.get().getResources().getString(R.string.from_single_price)+" "+product.minBasePrice + " " + mContext.get().getResources().getString(R.string.eur_title)+" " + product.basePriceUnit;
            holder.singleUnitPrice.setText(unitPrice.replace(".", ","));
        } else {
            holder.mSingleUnitPriceParentLayout.setVisibility(View.INVISIBLE);
        }


        // This agrees with the rule above in every case. The flag is set only when no size has
        // stock or StockUnits is 0, and that rule already hides the button in both cases.
        if(setNoStockInvisible){
            holder.addToCart.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one from the holder's previous
        // product, so a click acts on the product bound last.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (final View v){
                AnimHelper.pulse(holder.addToCart, App_Seldevel.Instance);

                // True when any size has an empty Size text. Such a product gets the no-size
                // dialog.
                boolean hasNoSize = false;

                for (int i = 0; i < product.SizeProductList.size(); i++) {
                    if (TextUtils.isEmpty(product.SizeProductList.get(i).Size)) {
                        hasNoSize = true;
                    }
                }

                if(hasNoSize){
                    // Details are fetched by GroupEan. This branch still builds its dialog, cart
                    // entry and tracking from the list product.
                    wsApi.Instance().Product_GetDetails(product.GroupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
                        @Override
                        public void onSuccess(GenericListDto<ProductM> data) throws IOException {
                            mDialog = AlertHelper.buildAddToCartSpinnerNoSize(mContext.get(),
                                    App_Seldevel.Instance.getString(R.string.lbl_add_to_cart),
                                    product, new iAlertYesNo_AddToCart(){
                                        @Override
                                        public void onYes(DialogInterface dialog, SizeM selectedSize, int selectedQuantity) {

                                            // Logged-in users get the product added to their
                                            // account shopping list. Guests get a CartItemM stored
                                            // through SharedPreferenceCart, followed by a menu
                                            // item count update.
                                            if (PersonM.UserM.isLoggedIn()) {
                                                PersonM.UserM.shoppingListAddProduct(mContext.get(), product, selectedSize, selectedQuantity);

                                            } else {

                                                SharedPreferenceCart sharedPreferenceCart = new SharedPreferenceCart();
                                                CartItemM cartProduct = new CartItemM();
                                                cartProduct.setProduct(product);
                                                cartProduct.setSize(selectedSize);
                                                cartProduct.setAmount(selectedQuantity);

                                                sharedPreferenceCart.addProduct(mContext.get(), cartProduct);
                                                PersonM.updateMenuItemsCount();
                                            }

                                            //Facebook Events tracking

                                            Bundle parameters = new Bundle();
                                            parameters.putString("fb_currency",  activity.getString(R.string.eur_title));
                                            parameters.putString("fb_content_type", product.Title);
                                            parameters.putString("fb_content_id", product.Id);

                                            // The tracking calls run after the cart write:
                                            // Facebook logs the event with product.Price as its
                                            // value, and the DY call below casts the context, so
                                            // that context must be a MainActivity.
                                            AppEventsLogger logger = AppEventsLogger.newLogger(mContext.get());
                                            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, product.Price, parameters);

                                            //Google Events tracking
                                            Tracker mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));

                                            // This branch sends the event without a label. The
                                            // sized branch adds the product Id as the label.
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Behaviour")
                                                    .setAction("quick-shop cart")
                                                    .build());

                                            //DYEvents via DY SDK
                                            JSONObject jObj = DYEvents.addToCartEvent(selectedSize, selectedQuantity);
                                            ((MainActivity) mContext.get()).getWeldeVexInstance().trackEvent("quick-shop cart", jObj);
                                            // getAdapterPosition is read when Yes is pressed, so
                                            // it reflects moves since the bind, and it is
                                            // RecyclerView.NO_POSITION once the card is no longer
                                            // bound.
                                            if (mAnimationListener != null)
                                                mAnimationListener.animateView(holder.getAdapterPosition());
                                        }

                                        @Override
                                        public void onNo(DialogInterface dialog) {

                                        }
                                    });


                            // show the dialog after a short delay
                           new Handler().postDelayed(new Runnable(){
                                // The Runnable reads mDialog when it fires, so if another
                                // quick-shop response arrives within the 300 ms, the newer dialog
                                // is the one shown.
                                public void run() {
                                    mDialog.show();
                                }
                            }, 300);

                        }

                        // On failure nothing is shown, and the click leaves only the pulse
                        // animation.
                        @Override
                        public void onFailure() {
                        }
                    });
                }else {

                    mProductmDialog = product;

                    wsApi.Instance().Product_GetDetails(product.GroupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
                        @Override
                        public void onSuccess(GenericListDto<ProductM> data) throws IOException {
                            // The fetched product replaces the list product, so the dialog, cart
                            // entry and tracking all use the details response. The field is shared
                            // by all cards, so each dialog keeps its own product in dialogProduct.
                            mProductmDialog = data.productM;
                            final ProductM dialogProduct = mProductmDialog;
                            mDialog = AlertHelper.buildAddToCartSpinner(mContext.get(),
                                    App_Seldevel.Instance.getString(R.string.lbl_add_to_cart), dialogProduct, new iAlertYesNo_AddToCart() {

                                        @Override
                                        public void onYes(DialogInterface dialog, SizeM selectedSize, int selectedQuantity) {

                                            if (PersonM.UserM.isLoggedIn()) {
                                                PersonM.UserM.shoppingListAddProduct(mContext.get(), dialogProduct, selectedSize, selectedQuantity);
                                            } else {

                                                SharedPreferenceCart sharedPreferenceCart = new SharedPreferenceCart();
                                                CartItemM cartProduct = new CartItemM();
                                                cartProduct.setProduct(dialogProduct);
                                                cartProduct.setSize(selectedSize);
                                                cartProduct.setAmount(selectedQuantity);

                                                sharedPreferenceCart.addProduct(mContext.get(), cartProduct);
                                                PersonM.updateMenuItemsCount();
                                            }

                                            //Facebook Events tracking
                                            Bundle parameters = new Bundle();
                                            parameters.putString("fb_currency",  activity.getString(R.string.eur_title));
                                            parameters.putString("fb_content_type", dialogProduct.Title);
                                            parameters.putString("fb_content_id", dialogProduct.Id);

                                            AppEventsLogger logger = AppEventsLogger.newLogger(mContext.get());
                                            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, dialogProduct.Price, parameters);

                                            //Google Events tracking
                                            Tracker mTracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));

                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Behaviour")
                                                    .setAction("quick-shop cart")
                                                    .setLabel(dialogProduct.Id + " Added to cart")
                                                    .build());

                                            //DYEvents via DY SDK
                                            JSONObject jObj = DYEvents.addToCartEvent(selectedSize, selectedQuantity);
                                            ((MainActivity) mContext.get()).getWeldeVexInstance().trackEvent("quick-shop cart", jObj);
                                            if (mAnimationListener != null)
                                                mAnimationListener.animateView(holder.getAdapterPosition());
                                        }

                                        @Override
                                        public void onNo(DialogInterface dialog) {

                                        }
                                    });

                            // show the dialog after a short delay
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mDialog.show();
                                }
                            }, 300);

                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });

        if("misatra".contains("bebitus")){
            //Set promotion tags
            if (product.ProductTags != null){
                if (product.ProductTags.size() > 0) {
                    checkAndDisplayPromotionTags(product.ProductTags, holder.mPromotionTagsCircle, holder.mLevel1Tag, holder.mLevel2Tag, holder.mLevel3Tag);
                }else{
                    holder.mPromotionTagsCircle.setVisibility(View.GONE);
                }
            }else{
                holder.mPromotionTagsCircle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the promotion circle from the first recognised tag in list order. Each case passes
     * which of the three rows to show, together with their texts from string resources named after
     * the tag.
     */
    private void checkAndDisplayPromotionTags(ArrayList<String> tagsArray, RelativeLayout circleParentTag, TextView level1Tag, TextView level2Tag, TextView level3Tag){
        boolean tagFound = false;
        for (int i=0;i<tagsArray.size();i++){
            switch (tagsArray.get(i)) {
                case "promotion-brand-2-10":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-100":
                    showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-20":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-30":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-40":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-50":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-60":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-2-70":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_1),mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_2),mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-3-100":
                    showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_1),mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_2),mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-4-100":
                    showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_1), mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_2), mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-5-100":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_1), mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_2), mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-brand-6-100":
                    showOrHideTagLines(circleParentTag, true, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_1), mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_2), mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-10":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-100":
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-20":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-30":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-40":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-50":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-60":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-2-70":
                    showOrHideTagLines(circleParentTag, true, true, false, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-3-100":
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-4-100":
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-6-100":
                    showOrHideTagLines(circleParentTag, false, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_3));
                    tagFound = true;
                    break;
                case "promotion-EAN-5-100":
                    showOrHideTagLines(circleParentTag, false, true, true, level1Tag, level2Tag, level3Tag, mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_1), mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_2), mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_3));
                    tagFound = true;
                    break;
                default:
                    break;
            }
            // An unmatched tag hides the circle and the scan continues, while the first match
            // stops it. With tags [other, promotion-EAN-2-10] the circle ends visible with the
            // EAN-2-10 texts; with no known tag it ends GONE. An empty list leaves the circle as
            // it was.
            if (!tagFound){
                circleParentTag.setVisibility(View.GONE);
            }else{
                break;
            }
        }
    }

    /**
     * Makes the circle visible, then shows each row with its text or empties it and sets it GONE.
     * Hidden rows therefore take no space and leave no old text on a recycled card.
     */
    private void showOrHideTagLines(RelativeLayout circleParentTag, boolean isVisibleFirstRow, boolean isVisibleSecondRow, boolean isVisibleThirdRow, TextView level1Tag, TextView level2Tag, TextView level3Tag, String txtFirstRow, String txtSecondRow, String txtThirdRow ){
        circleParentTag.setVisibility(View.VISIBLE);

        if (isVisibleFirstRow){
            level1Tag.setVisibility(View.VISIBLE);
            level1Tag.setText(txtFirstRow);
        }else {
            level1Tag.setText("");
            level1Tag.setVisibility(View.GONE);
        }

        if (isVisibleSecondRow){
            level2Tag.setVisibility(View.VISIBLE);
            level2Tag.setText(txtSecondRow);
        }else {
            level2Tag.setText("");
            level2Tag.setVisibility(View.GONE);
        }

        if (isVisibleThirdRow){
            level3Tag.setVisibility(View.VISIBLE);
            level3Tag.setText(txtThirdRow);
        }else {
            level3Tag.setText("");
            level3Tag.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card's views once per holder. The casts require item_product_overview_slider to
     * declare these ids with these view types, or holder creation throws ClassCastException; a
     * missing id gives null, which fails on first use in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewPager thumbnail;
        public OpenSemiBoldTextView title;
        public OpenSansTextView brand;
        public OpenSansTextView oldPrice;
        public OpenSemiBoldTextView price;
        public ImageView addToCart;
        public ImageView mDirectDelivery;
        public OpenSansTextView singleUnitPrice;
        public LinearLayout mSingleUnitPriceParentLayout;
        public RelativeLayout mPromotionTagsCircle;
        public OpenSansTextView mLevel1Tag;
        public OpenSemiBoldTextView mLevel2Tag;
        public OpenSansTextView mLevel3Tag;

        public ViewHolder(View itemView) {
            super(itemView);
            // Makes the whole card accept clicks. This class sets no listener on it, only on the
            // quick-shop icon.
            itemView.setClickable(true);
            thumbnail = (ViewPager) itemView.findViewById(R.id.productItem_thumbnail);
            title = (OpenSemiBoldTextView) itemView.findViewById(R.id.productItem_title);
            brand = (OpenSansTextView) itemView.findViewById(R.id.productItem_brand);
            oldPrice = (OpenSansTextView) itemView.findViewById(R.id.productItem_oldPrice);
            price = (OpenSemiBoldTextView) itemView.findViewById(R.id.productItem_price);
            addToCart = (ImageView) itemView.findViewById(R.id.productItem_quickShop);
            mDirectDelivery = (ImageView) itemView.findViewById(R.id.direct_delivery);
            singleUnitPrice = (OpenSansTextView) itemView.findViewById(R.id.productItem_unitSinglePrice);
            mSingleUnitPriceParentLayout = (LinearLayout) itemView.findViewById(R.id.llSingleUnitProductParent);
            //PROMOTION TAGS
            mPromotionTagsCircle = (RelativeLayout) itemView.findViewById(R.id.rlPromotionTags);
            mLevel1Tag = (OpenSansTextView) itemView.findViewById(R.id.tvLine1);
            mLevel2Tag = (OpenSemiBoldTextView) itemView.findViewById(R.id.tvLine2);
            mLevel3Tag = (OpenSansTextView) itemView.findViewById(R.id.tvLine3);

        }
    }
}
