/*
 * Backs the products overview grid: it binds a caller-supplied list of ProductM to product tiles
 * and narrows, sorts and de-duplicates that same list in place. The filterBy methods only remove
 * products and do not refresh the view, so a caller runs them and then filteringUpdate, which
 * removes repeated Ids, applies the sort option held in SortOptionAdapter, shows or hides the
 * fragment's empty-list text and notifies the RecyclerView. Each bound tile shows image, prices
 * and a stock-dependent quick-shop button. A tap opens product details, a long drag shows an
 * enlarged preview over the fragment's blur, and quick shop fetches details, shows an add-to-cart
 * dialog and records the addition in the shopping list or local cart and in analytics. The Context
 * is held weakly, and after destroyContext no method that reads it may run.
 */
package com.seldevel.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AdapterProducts extends RecyclerView.Adapter<AdapterProducts.ViewHolder> {

    /**
     * Points at the very list passed to the constructor, not a copy, so every filter, sort and
     * de-duplication here also changes the caller's list; getItems hands out the same object.
     */
    List<ProductM> mItemsWorkSet = new ArrayList<>();
    private AnimationHandler mAnimationListener;
    private ArrayList<String> mColorList = new ArrayList<>();
    /**
     * The last add-to-cart dialog built from a quick-shop response; the delayed runnable reads
     * this field when it runs and shows what it finds.
     */
    AlertDialog mDialog;
    /**
     * Product the size dialog is built for: set to the tile's product on a quick-shop tap and
     * replaced by the product from the details response.
     */
    ProductM mProductmDialog;
    /**
     * Enlarged-preview view supplied by the fragment; one view serves all rows, shown during a
     * long drag and hidden on release.
     */
    ImageView imageView;
    /**
     * Touch state shared by all rows and reset on each ACTION_DOWN: shouldClick says whether the
     * gesture still counts as a tap, presstimes counts ACTION_MOVE events since the press, and
     * isAnimating keeps the preview from restarting while one drag goes on.
     */
    boolean shouldClick = false ;
    boolean isAnimating = false ;
    int presstimes = 0;
    ViewingModeEnum ViewingModeType = ViewingModeEnum.tile;
    private boolean isSpeakButtonLongPressed = false;


    /**
     * Weak, so the adapter does not keep the Activity alive; get() returns null once the Context
     * is collected, and the field itself is null after destroyContext.
     */
    WeakReference<Context> mContext;

    /**
     * Owning fragment: used for scrolling to top, the empty-list text, the blur, string resources
     * and opening product details.
     */
    private Fragment_ProductsOverview activity;


    /**
     * Stores items and blur as given, without copying, so the caller's list is the one this
     * adapter removes from and reorders.
     */
    public AdapterProducts(Fragment_ProductsOverview fragment, Context c, List<ProductM> items, ViewingModeEnum viewingMode, ImageView blur) {
        mContext = new WeakReference<>(c);
        this.ViewingModeType = viewingMode;
        this.activity = fragment;
        mItemsWorkSet = items;
        imageView = blur;
    }

    /**
     * Optional; when set, it is told the adapter position of a row after a quick-shop add is
     * confirmed in the dialog.
     */
    public void setAnimationListener(AnimationHandler listener) {
        mAnimationListener = listener;
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a product once filtering or sorting
        // moves it.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItemsWorkSet.size();
    }

    /**
     * Drops the Context and empties the list, which is the caller's list as well. Any later call
     * that reaches mContext.get(), binding a row among them, throws NullPointerException, so this
     * must be the last call on the adapter.
     */
    public void destroyContext() {
        mContext = null;
        if (mItemsWorkSet != null) {
            mItemsWorkSet.clear();
        }
    }

    /**
     * Reorders the list for the chosen sort, then removes repeated Ids, refreshes the view and
     * scrolls to the top.
     */
    public void sortItems(final AlertHelper.SortingEnum sortType) {
        removeDuplicates(mItemsWorkSet);

        // For bestseller the list keeps its current order and the view is neither notified nor
        // scrolled.
        if (sortType != AlertHelper.SortingEnum.bestseller) {

            //random sort the products
            if (sortType == AlertHelper.SortingEnum.no_filter) {
                Collections.shuffle(mItemsWorkSet);
            }

            // Collections.sort is stable, so pairs the comparator calls equal keep their current
            // order. For no_filter every pair compares 0, so the shuffled order survives. An empty
            // value counts as 0.
            Collections.sort(mItemsWorkSet, new Comparator<ProductM>() {
                public int compare(ProductM p1, ProductM p2) {

                    int order = 0;
                    if (sortType == AlertHelper.SortingEnum.price_asc) {
                        // Lowest MinPrice first. Example: MinPrice "12.5" against "" compares 12.5
                        // with 0 and returns 1, so the product with the empty price comes first.
                        order = sortValue(p1.MinPrice) == sortValue(p2.MinPrice) ? 0
                                : sortValue(p1.MinPrice) < sortValue(p2.MinPrice) ? -1 : 1;
                    } else if (sortType == AlertHelper.SortingEnum.price_desc) {
                        // Highest MaxPrice first: "30" against "25.9" returns -1, so the 30
                        // product comes first.
                        order = sortValue(p1.MaxPrice) == sortValue(p2.MaxPrice) ? 0
                                : sortValue(p1.MaxPrice) > sortValue(p2.MaxPrice) ? -1 : 1;
                    } else if (sortType == AlertHelper.SortingEnum.highest_discount) {
                        // Highest MaxRebate first, with the same empty-as-0 rule.
                        order = sortValue(p1.MaxRebate) == sortValue(p2.MaxRebate) ? 0
                                : sortValue(p1.MaxRebate) > sortValue(p2.MaxRebate) ? -1 : 1;
                    }

                    return order;
                }
            });

            // Repeated Ids are dropped after sorting, keeping the first one in the new order, so
            // which copy stays depends on the sort.
            sortByOutOfStock();
            notifyDataSetChanged();
            //force scroll to top
            activity.scrollToTop();
        }

    }

    /**
     * Removes every product whose Title and Brand both fail to contain s, ignoring case, then
     * refreshes the view. An empty s keeps all products, because every string contains "". Title
     * and Brand must not be null.
     */
    public void filterBySearchText(String s) {
        // i advances only when the product stays, because a removal shifts the next product into
        // index i; the other filters walk the list the same way.
        for (int i = 0; i < mItemsWorkSet.size(); ) {
            ProductM item = mItemsWorkSet.get(i);

            if (!(item.Title.toLowerCase().contains(s.toLowerCase()) || item.Brand.toLowerCase().contains(s.toLowerCase()))) {
                mItemsWorkSet.remove(item);
            } else {
                i++;
            }
        }

        // Only a search for some text ends here: the call with "" below finds the same empty list
        // and must not come back.
        if (mItemsWorkSet.size() == 0 && !s.isEmpty()) {
            // The list stays empty from here on; collapsing the search view and re-running with ""
            // only refreshes the empty view before the not-found alert appears.
            Fragment_ProductsOverview.sSearchView.setIconified(true);
            Fragment_ProductsOverview.sSearchView.onActionViewCollapsed();
            filterBySearchText("");
            AlertHelper.alertDialogPopop(mContext.get(), false, mContext.get().getResources().getString(R.string.itemnotfound_message));
        }


        sortByOutOfStock();
        notifyDataSetChanged();
    }

    /**
     * Keeps products whose whole price range lies within priceMin to priceMax, both ends
     * inclusive. Prices are parsed as doubles and truncated to int, so with a range of 10 to 19 a
     * product priced "10.50" to "19.99" stays, as 10 and 19. Every MinPrice and MaxPrice must
     * parse, or NumberFormatException is thrown. The view is not notified here.
     */
    public void filterByPriceRange(int priceMin, int priceMax) {
        for (int i = 0; i < mItemsWorkSet.size(); ) {
            ProductM item = mItemsWorkSet.get(i);
            if (((int) Double.parseDouble(item.MinPrice) >= priceMin && (int) Double.parseDouble(item.MaxPrice) <= priceMax)) {
                i++;
            } else {
                mItemsWorkSet.remove(item);
            }
        }
    }

    /**
     * Keeps products with at least one available size whose Size text equals one of the filter
     * sizes exactly; an empty filter list keeps everything. Example: filter sizes "M" and "L" keep
     * a product whose "L" size is available but drop one whose "M" and "L" sizes are both
     * unavailable.
     */
    public void filterBySelectedSizes(List<Fragment_FiltersOverview.FilterSizeM> filterSizes) {
        if (!filterSizes.isEmpty()) {
            for (int i = 0; i < mItemsWorkSet.size(); ) {
                ProductM productM = mItemsWorkSet.get(i);
                boolean found = false;

                // The labelled break leaves both loops at the first match, where a plain break
                // would end only the inner one.
                OUTER:
                for (SizeM prodSizeM : productM.SizeProductList) {
                    for (Fragment_FiltersOverview.FilterSizeM filterSizeM : filterSizes) {
                        if (prodSizeM.Size.equals(filterSizeM.SizeText) && (prodSizeM.IsAvailable == true)) {
                            found = true;
                            break OUTER;
                        }
                    }
                }

                if (!found) {
                    mItemsWorkSet.remove(productM);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Keeps products where any size has a ColorHex equal, ignoring case, to a filter color; size
     * availability is not checked here, unlike the size filter. An empty filter list keeps
     * everything.
     */
    public void filterBySelectedColors(List<Fragment_FiltersOverview.FilterColorM> filterColors) {
        if (!filterColors.isEmpty()) {
            for (int i = 0; i < mItemsWorkSet.size(); ) {
                ProductM productM = mItemsWorkSet.get(i);
                boolean found = false;

                for (SizeM prodSizeM : productM.SizeProductList) {
                    String prodColor = prodSizeM.ColorHex.toLowerCase();
                    for (Fragment_FiltersOverview.FilterColorM filterColorM : filterColors) {
                        if (prodColor.equals(filterColorM.ColorHex.toLowerCase())) {
                            found = true;
                            // This break ends only the inner loop; the outer one keeps scanning
                            // sizes, but found cannot turn false again, so the result is the same.
                            break;
                        }
                    }
                }

                if (!found) {
                    mItemsWorkSet.remove(productM);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Keeps products whose Brand equals a filter brand, ignoring case; the brand must match whole,
     * not as a substring as in the search filter. An empty filter list keeps everything.
     */
    public void filterBySelectedBrands(List<Fragment_FiltersOverview.FilterBrandM> filterBrand) {
        if (!filterBrand.isEmpty()) {
            for (int i = 0; i < mItemsWorkSet.size(); ) {
                ProductM productM = mItemsWorkSet.get(i);
                boolean found = false;

                String prodBrand = productM.Brand.toLowerCase();
                for (Fragment_FiltersOverview.FilterBrandM filterBrandsM : filterBrand) {
                    if (prodBrand.equals(filterBrandsM.Brand.toLowerCase())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    mItemsWorkSet.remove(productM);
                } else {
                    i++;
                }
            }
        }

    }

    /**
     * Keeps products whose Genders list mentions any filter gender, ignoring case; an empty filter
     * list keeps everything.
     */
    public void filterBySelectedGenders(List<Fragment_FiltersOverview.FilterGenderM> filterGenders) {
        if (!filterGenders.isEmpty()) {
            for (int i = 0; i < mItemsWorkSet.size(); ) {
                ProductM productM = mItemsWorkSet.get(i);
                boolean found = false;

                List<String> prodGender = productM.Genders;

                for (Fragment_FiltersOverview.FilterGenderM filterGenderM : filterGenders) {
                    // Matches against the list's string form, so the test is a substring test over
                    // all entries at once: for an ArrayList holding "Girl" and "Boy" the text is
                    // "[girl, boy]", which the filter gender "boy" matches, and so would "oy". A
                    // null Genders throws NullPointerException.
                    if (prodGender.toString().toLowerCase().contains(filterGenderM.Gender.toLowerCase())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    mItemsWorkSet.remove(productM);
                } else {
                    i++;
                }
            }
        }

    }


    /**
     * Finishes a filter run: drops products with a repeated Id, shows the empty-list text when
     * nothing is left, re-applies the sort option chosen in the sort dialog and refreshes the
     * view.
     */
    public void filteringUpdate(boolean resetWorkList) {
        sortByOutOfStock();

        // This empty-list text replaces the category text that sortByOutOfStock set just before.
        if (mItemsWorkSet.isEmpty()) {
            activity.hideORshowEmptyText(true, activity.getContext().getString(R.string.empty_product_list));
        } else {
            activity.hideORshowEmptyText(false, activity.getContext().getString(R.string.empty_product_list));
        }

        // Sorting runs after the Id de-duplication, so the final order is the sort's.
        initSortForFilters();
        removeDuplicates(mItemsWorkSet);
        notifyDataSetChanged();
    }

    /**
     * Removes repeated Ids, sets the category empty-list text and refreshes the view, without
     * filtering or re-sorting.
     */
    public void categoryChangedSwitchItems() {
        sortByOutOfStock();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list so each product Id appears once, the first occurrence winning, and then
     * shows or hides the fragment's empty-category text.
     */
    private void sortByOutOfStock() {
        List<ProductM> list_outOfStock = new ArrayList<>();
        List<ProductM> list_allItems = mItemsWorkSet;

        for (int i = 0; i < list_allItems.size(); i++) {
            // move the size matching the last selected color to the front
            l1:
            if (mColorList.size() > 1) {
                for (int k = 0; k < mColorList.size(); k++) {
                    if (list_allItems.get(i).SizeProductList.size() > 1) {
                        for (int j = 0; j < list_allItems.get(i).SizeProductList.size(); j++) {
                            if (list_allItems.get(i).SizeProductList.get(j).ColorHex.toLowerCase().equals(mColorList.get(mColorList.size() - 1).toLowerCase())) {
                                Collections.swap(list_allItems.get(i).SizeProductList, 0, j);
                                list_allItems.get(i).ImageList.add(0, list_allItems.get(i).SizeProductList.get(0).ImagesList.get(0));
                                break l1;
                            }
                        }
                    }
                }
            }

        }

        list_allItems.addAll(list_outOfStock);

        //Removing duplicated after sort
        List<ProductM> noDuplicates = new ArrayList<>();
        // Each product is compared with every product kept so far, so the cost grows with the
        // square of the list size. Example: Ids A, B, A become A, B. Id must not be null in any
        // kept product.
        for (ProductM event : list_allItems) {
            boolean isFound = false;
            // check if the product id exists in noDuplicates
            for (ProductM e : noDuplicates) {
                if (e.Id.equals(event.Id)) {
                    isFound = true;
                }
            }
            if (!isFound) noDuplicates.add(event);
        }

        // list_allItems is the same object as mItemsWorkSet, so clearing and refilling it edits
        // the adapter's list, and the caller's, in place rather than swapping in a new one.
        list_allItems.clear();
        list_allItems.addAll(noDuplicates);


        // An empty list after de-duplication shows the empty-category message; otherwise the
        // message is hidden.
        if (mItemsWorkSet.isEmpty()) {
            activity.hideORshowEmptyText(true, activity.getContext().getString(R.string.empty_product_list_category));
        } else {
            activity.hideORshowEmptyText(false, activity.getContext().getString(R.string.empty_product_list_category));
        }

    }

    /**
     * Returns the live list, not a copy; changes made through it reach the screen only after a
     * notify call.
     */
    public List<ProductM> getItems() {
        return mItemsWorkSet;
    }

    /**
     * Reads the shared static sort option from SortOptionAdapter: 0 to 4 go on to sortForFilters,
     * and any other value leaves the order unchanged.
     */
    public void initSortForFilters() {
        removeDuplicates(mItemsWorkSet);
        if (SortOptionAdapter.positionFromAlertDialog == 0) {
            sortForFilters(0, mItemsWorkSet);
        }
        if (SortOptionAdapter.positionFromAlertDialog == 1) {
            sortForFilters(1, mItemsWorkSet);
        }
        if (SortOptionAdapter.positionFromAlertDialog == 2) {
            sortForFilters(2, mItemsWorkSet);
        }
        if (SortOptionAdapter.positionFromAlertDialog == 3) {
            sortForFilters(3, mItemsWorkSet);
        }
        if (SortOptionAdapter.positionFromAlertDialog == 4) {
            sortForFilters(4, mItemsWorkSet);
        }
    }

    /**
     * Option 0 sorts with a comparator that always returns 0, and since the sort is stable the
     * order stays as it is; 1 sorts by MinPrice ascending, 2 by MaxPrice descending, 3 by
     * MaxRebate descending, and 4 skips sorting. Empty values count as 0 through sortValue.
     */
    private void sortForFilters(final int position, List<ProductM> mItems_WS) {
        if (position == 4) {
            // no sorting for this option

        } else {
            if (position == 0) {
                mItemsWorkSet = mItems_WS;
            }
            Collections.sort(mItemsWorkSet, new Comparator<ProductM>() {
                public int compare(ProductM p1, ProductM p2) {

                    int order;
                    if (position == 1) {
                        // Example for option 1: MinPrice "4.5", "" and "3" end up as "", "3",
                        // "4.5", because the empty price counts as 0.
                        order = sortValue(p1.MinPrice) == sortValue(p2.MinPrice) ? 0
                                : sortValue(p1.MinPrice) < sortValue(p2.MinPrice) ? -1 : 1;
                    } else if (position == 2) {
                        order = sortValue(p1.MaxPrice) == sortValue(p2.MaxPrice) ? 0
                                : sortValue(p1.MaxPrice) > sortValue(p2.MaxPrice) ? -1 : 1;
                    } else if (position == 3) {
                        order = sortValue(p1.MaxRebate) == sortValue(p2.MaxRebate) ? 0
                                : sortValue(p1.MaxRebate) > sortValue(p2.MaxRebate) ? -1 : 1;
                    } else {
                        order = 0;
                    }
                    return order;
                }
            });

        }
    }

    /**
     * The number a sort compares: an empty price or rebate counts as 0, so every pair of products
     * compares the same way whatever the other products hold. AdapterProductsSlider sorts by it
     * too.
     */
    static double sortValue(String value) {
        // Null counts as empty; a non-empty value that is not a number throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * Builds a new list holding each element once, first occurrence first, using equals through
     * contains; the collection passed in is not changed. Runs in quadratic time.
     */
    public Collection removeDuplicates(Collection c) {
        Collection result = new ArrayList();
        for (Object o : c) {
            if (!result.contains(o)) {
                result.add(o);
            }
        }
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Every row uses the tile layout, whatever the viewType.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_tile_mode, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are recycled, so every view property set here for one product, visibility included,
        // must be set again or reset for the next one.
        final ProductM product = mItemsWorkSet.get(position);

        try
        {
            // The tag holds the first image URL as stored in ImageList, so a recycled row already
            // showing that image is not loaded again; the URL actually loaded has "_m_" replaced
            // by "_l_" and passes through RestUtils.replaceImagesURLChina.
            if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().toString().equals(product.ImageList.get(0))) {
                Picasso.with(mContext.get())
                        .load(RestUtils.replaceImagesURLChina(product.ImageList.get(0).replace("_m_", "_l_")))
                        .placeholder(ContextCompat.getDrawable(mContext.get(), R.drawable.placeholder)).into(holder.thumbnail);
                holder.thumbnail.setTag(product.ImageList.get(0));
            }
        } catch (Exception ex)
        {
            // An empty ImageList makes get(0) throw; the exception is only logged, and the
            // thumbnail keeps whatever it showed before.
            Log.e ("index image product", ex.toString());
        }

        ///////////////////////////////////////////
        //CHECK STOCK AVALIABILITY
        boolean disableQuickShopNoStock = false;
        // Runs only when the product has sizes; products without sizes fall back to StockUnits
        // below.
        if (!product.SizeProductList.isEmpty()) {
            boolean atLeastOne = false;
            boolean directDelivery = true;
            // The loop stops at the first size with Stock above zero, so directDelivery reflects
            // that size, or the last size when none is in stock. Example: sizes A (direct, Stock
            // 0), B (not direct, Stock 2) and C (direct) stop at B, so the direct-delivery icon is
            // shown.
            for (SizeM size : product.SizeProductList) {
                //Setting variables if directDelivery = true one single size or more
                if (size.isDirectDelivery())
                {
                    directDelivery = true;
                } else
                {
                    directDelivery = false;
                }

                if (size.Stock >0)
                {
                    atLeastOne = true;
                    break;
                }
            }
            // The icon is hidden when the size that decided is a direct-delivery size and shown
            // otherwise.
            if (directDelivery) {
                holder.mDirectDelivery.setVisibility(View.GONE);
            } else
            {
                holder.mDirectDelivery.setVisibility(View.VISIBLE);
            }

            if (atLeastOne) {
                holder.addToCart.setVisibility(View.VISIBLE);
                // Clearing the color filter removes any filter left on a recycled thumbnail.
                holder.thumbnail.setColorFilter(null);
            } else {
                disableQuickShopNoStock = true;
                holder.addToCart.setVisibility(View.GONE);
            }
        } else if (product.StockUnits > 0) {
            holder.addToCart.setVisibility(View.VISIBLE);
            holder.thumbnail.setColorFilter(null);
        } else if (product.StockUnits == 0) {
            disableQuickShopNoStock = true;
            holder.addToCart.setVisibility(View.GONE);
        }


        //test if it has one of the sizes in stock even is the current displayed is out of stock
        boolean found = false;
        // This pass overrides the quick-shop visibility set above. The button ends up visible only
        // when at least one size has Stock above zero, or, for a product with an empty size list,
        // when its StockUnits are above zero.
        if (product.SizeProductList.size() > 0)
        {
            for (int i = 0; i < product.SizeProductList.size(); i++)
            {
                if (product.SizeProductList.get(i).Stock > 0)
                {
                    found = true;
                }
            }
        }

        if (found || (product.SizeProductList.isEmpty() && product.StockUnits > 0))
        {
            holder.addToCart.setVisibility(View.VISIBLE);
        } else {
            holder.addToCart.setVisibility(View.GONE);
        }


        ///////////////////////////////////////////
        //FILL TEXT
        holder.title.setText(product.Title);
        holder.brand.setText(product.Brand);


        // A single old price shows MaxPrice when it also equals the current MaxPrice, which sets
        // samePrice so it is hidden later; a single differing old price shows MinPriceOld;
        // different old prices show a range. Decimal points appear as commas. All four price
        // strings must be non-null, since equals is called on them.
        boolean samePrice = false;
        if (product.MinPriceOld.equals(product.MaxPriceOld)) {

            //also need check the Price to know if the products is with dicount or not
            if (product.MaxPriceOld.equals(product.MaxPrice) ) {
                holder.oldPrice.setText(product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));
                samePrice = true;
            }
            else {
                holder.oldPrice.setText(product.MinPriceOld.replace(".", ",") + activity.getString(R.string.eur_title));
            }
        } else {
            // Example: MinPriceOld "9.99" and MaxPriceOld "14.5" give "9,99 - 14,5" followed by
            // the euro text.
            holder.oldPrice.setText((product.MinPriceOld.replace(".", ",") + " - " + product.MaxPriceOld).replace(".", ",") + activity.getString(R.string.eur_title));
        }

        // The strike-through flag is OR'd in, so it stays set on a recycled view and is never
        // cleared.
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (TextUtils.isEmpty(product.MinPriceOld) && TextUtils.isEmpty(product.MaxPriceOld)) {
            holder.oldPrice.setVisibility(View.INVISIBLE);
        }

        // A single current price when MinPrice equals MaxPrice, otherwise a range, again with
        // commas for decimal points.
        if (product.MinPrice.equals(product.MaxPrice)) {
            holder.price.setText(product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));
        } else {
            holder.price.setText(product.MinPrice.replace(".", ",") + " - " + product.MaxPrice.replace(".", ",") + activity.getString(R.string.eur_title));
        }

        // Visibility is set in every case because a recycled row may still have the old price
        // hidden from an earlier product.
        if (samePrice)
        {
            holder.oldPrice.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(product.MinPriceOld) && TextUtils.isEmpty(product.MaxPriceOld)) {
            holder.oldPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.oldPrice.setVisibility(View.VISIBLE);
        }

        // A last check hides the old price when both texts match after removing spaces from both
        // and "EUR" from the old one, such as an old range equal to the current range.
        if (holder.price.getText().toString().replace(" ", "").equals(holder.oldPrice.getText().toString().replace("EUR", "").replace(" ", ""))) {
            holder.oldPrice.setVisibility(View.INVISIBLE);
        }


        //Unit Single Price implementation
        if (!TextUtils.isEmpty(product.basePriceUnit)) {
            // The unit price line joins the from-text, minBasePrice, the euro text and
            // basePriceUnit with spaces. Every "." in the whole line becomes ",", so minBasePrice
            // "0.25" shows as "0,25", and any dot in the unit or the resource texts changes too.
            holder.mSingleUnitPriceParentLayout.setVisibility(View.VISIBLE);
            String singlePriceWord = mContext.get().getResources().getString(R.string.from_single_price);
            String euroSymbol = mContext.get().getResources().getString(R.string.eur_title);

            String unitText = singlePriceWord + " " + product.minBasePrice + " " + euroSymbol + " " + product.basePriceUnit;
            holder.singleUnitPrice.setText((unitText).replace(".", ","));
        } else {
            // INVISIBLE rather than GONE keeps the line's space in the layout.
            holder.mSingleUnitPriceParentLayout.setVisibility(View.INVISIBLE);
        }


        // Opens product details with the product id and group EAN. Because the touch listener
        // below consumes every event, this listener runs only through its performClick call.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle PDbundle = new Bundle();
                PDbundle.putString("arg_product_id", product.Id);
                PDbundle.putString("arg_groupEan", product.GroupEan);
                activity.getOwner().openProductDetails(PDbundle);
            }
        });

        // Tells a tap from a drag: four or fewer move events between press and release count as a
        // tap; more start an enlarged preview of the product image over the fragment's blur, which
        // stays until release.
        holder.thumbnail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Masking strips the pointer index bits, so the switch compares the bare action
                // code.
                int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        shouldClick = true;
                        presstimes = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: a press with three moves counts as a tap and opens details; one
                        // with six moves has shown the preview, if the product has images, and now
                        // hides it along with the blur.
                        if (presstimes <= 4) {
                            shouldClick = true;
                        } else {
                            shouldClick = false;
                        }
                        if (shouldClick == true)
                        {
                            v.performClick();
                        } else
                        {
                            assert imageView != null;
                            imageView.clearAnimation();
                            imageView.setVisibility(View.GONE);
                            activity.hideShowBlur(false);
                            // isAnimating is reset only on this release path, which lets the next
                            // long drag start the preview again.
                            isAnimating = false;
                        }

                        presstimes = 0;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        shouldClick = false;
                        // Each move first clears shouldClick; a move count still within four sets
                        // it again.
                        presstimes++;

                        // isAnimating makes the preview load and animate once per drag rather than
                        // on every further move. A product without images has no preview.
                        if (presstimes <= 4) {
                            shouldClick = true;
                        } else if (presstimes > 4 && !isAnimating && !product.ImageList.isEmpty()) {
                            // long drag: show the enlarged product image
                            isAnimating = true;
                            Animation zoomin_anim = AnimationUtils.loadAnimation(mContext.get(), R.anim.zoomin);

                            Picasso.with(mContext.get())
                                    .load(RestUtils.replaceImagesURLChina(product.ImageList.get(0).replace("_m_", "_l_")))
                                    .into(imageView);

                            imageView.setAnimation(zoomin_anim);
                            imageView.setVisibility(View.VISIBLE);
                            activity.hideShowBlur(true);
                            imageView.startAnimation(zoomin_anim);
                            // Any touch on the preview itself hides it and the blur; returning
                            // false leaves the event unconsumed.
                            imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    assert imageView != null;
                                    imageView.clearAnimation();
                                    imageView.setVisibility(View.GONE);
                                    activity.hideShowBlur(false);
                                    return false;
                                }
                            });
                        }

                        break;
                }
                // Returning true for every action, including ones the switch ignores, keeps the
                // view's own touch handling from running.
                return true; // indicate event was handled
            }
        });

        if (disableQuickShopNoStock) {
            holder.addToCart.setVisibility(View.GONE);
        }
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pulses the button, then picks the dialog: any size with an empty Size text sends
                // the product down the no-size path, otherwise the size path. Both paths first
                // fetch product details by GroupEan, and the dialog is built only when that
                // request succeeds.
                AnimHelper.pulse(holder.addToCart, App_Seldevel.Instance);

                //check if items have size, if not they all go the same way but with generic popup
                boolean emptySize = false;
                for (int i = 0; i < product.SizeProductList.size(); i++)
                {
                    if (TextUtils.isEmpty(product.SizeProductList.get(i).Size))
                    {
                        emptySize = true;
                    }
                }
                if (emptySize) //no size
                {
                    // The response data is not read on this path; the dialog and every later step
                    // use the list product.
                    wsApi.Instance().Product_GetDetails(product.GroupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
                        @Override
                        public void onSuccess(GenericListDto<ProductM> data) throws IOException {
                            mDialog = AlertHelper.buildAddToCartSpinnerNoSize(mContext.get(), App_Seldevel.Instance.getString(R.string.lbl_add_to_cart), product, new iAlertYesNo_AddToCart() {
                                @Override
                                public void onYes(DialogInterface mDialog, SizeM size, int quantity) {
                                    //shopping list add
                                    if (PersonM.UserM.isLoggedIn()) {
                                        // A logged-in user's choice goes to the shopping list;
                                        // otherwise the item is stored in the local cart and the
                                        // menu counters are refreshed.
                                        PersonM.UserM.shoppingListAddProduct(mContext.get(), product, size, quantity);

                                    } else {
                                        SharedPreferenceCart sharedPreferenceCart = new SharedPreferenceCart();

                                        CartItemM cartProduct = new CartItemM();
                                        cartProduct.setProduct(product);
                                        cartProduct.setSize(size);
                                        cartProduct.setAmount(quantity);
                                        sharedPreferenceCart.addProduct(mContext.get(), cartProduct);
                                        PersonM.updateMenuItemsCount();
                                    }

                                    // Records the addition with AppEventsLogger, using the euro
                                    // text as currency and the product's Price as value, then with
                                    // the analytics Tracker and as a JSON event built from size
                                    // and quantity.
                                    Bundle parameters = new Bundle();
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, activity.getString(R.string.eur_title));
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, product.Title);
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product.Id);

                                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext.get());

                                    logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                                            product.Price,
                                            parameters);

                                    Tracker tracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Behaviour")
                                            .setAction("quick-shop cart")
                                            .build());

                                    JSONObject productCart = DYEvents.addToCartEvent(size, quantity);
                                    MainActivity act = (MainActivity) mContext.get();
                                    MainActivity.getWeldeVexInstance().trackEvent("quick-shop cart", productCart);

                                    // getAdapterPosition is read when the dialog is confirmed, so
                                    // it gives the row's current position, or
                                    // RecyclerView.NO_POSITION if the row is no longer bound to an
                                    // item.
                                    if (mAnimationListener != null) {
                                        mAnimationListener.animateView(holder.getAdapterPosition());
                                    }
                                }

                                @Override
                                public void onNo(DialogInterface mDialog) {
                                }
                            });

                            // The dialog appears 300 ms after the response; the runnable shows
                            // whatever mDialog holds at that moment.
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
                }//>0 sizes
                else {
                    // Set before the request, so the field names this product while the details
                    // load.
                    mProductmDialog = product;
                    wsApi.Instance().Product_GetDetails(product.GroupEan, new wsApi.iGeneric<GenericListDto<ProductM>>() {
                        @Override
                        public void onSuccess(GenericListDto<ProductM> data) throws IOException {
                            // This branch replaces the list item with the product from the details
                            // response. That product is used for the dialog, the cart entry and
                            // analytics. mProductmDialog is a single field shared by all rows, so
                            // each dialog keeps its own product in dialogProduct.
                            mProductmDialog = data.productM;
                            final ProductM dialogProduct = mProductmDialog;
                            // Same cart, analytics and animation steps as the no-size path, but
                            // the dialog comes from buildAddToCartSpinner and every step uses
                            // dialogProduct.
                            mDialog = AlertHelper.buildAddToCartSpinner(mContext.get(), App_Seldevel.Instance.getString(R.string.lbl_add_to_cart), dialogProduct, new iAlertYesNo_AddToCart() {
                                @Override
                                public void onYes(DialogInterface dialog, SizeM size, int quantity) {

                                    if (PersonM.UserM.isLoggedIn()) {
                                        PersonM.UserM.shoppingListAddProduct(mContext.get(), dialogProduct, size, quantity);

                                    } else {
                                        SharedPreferenceCart sharedPreferenceCart = new SharedPreferenceCart();

                                        CartItemM cartProduct = new CartItemM();
                                        cartProduct.setProduct(dialogProduct);
                                        cartProduct.setSize(size);
                                        cartProduct.setAmount(quantity);
                                        sharedPreferenceCart.addProduct(mContext.get(), cartProduct);
                                        PersonM.updateMenuItemsCount();
                                    }

                                    Bundle parameters = new Bundle();
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, activity.getString(R.string.eur_title));
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, dialogProduct.Title);
                                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, dialogProduct.Id);

                                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext.get());

                                    logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                                            dialogProduct.Price,
                                            parameters);

                                    Tracker tracker = App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));
                                    // Unlike the no-size path, this event carries a label with the
                                    // product Id.
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Behaviour")
                                            .setAction("quick-shop cart")
                                            .setLabel(dialogProduct.Id + " Added to cart")
                                            .build());

                                    JSONObject productCart = DYEvents.addToCartEvent(size, quantity);
                                    MainActivity act = (MainActivity) mContext.get();
                                    MainActivity.getWeldeVexInstance().trackEvent("quick-shop cart", productCart);

                                    if (mAnimationListener != null) {
                                        mAnimationListener.animateView(holder.getAdapterPosition());
                                    }
                                }

                                @Override
                                public void onNo(DialogInterface dialog) {
                                }
                            });

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mDialog.show();
                                }
                            }, 300);

                        }

                        // A failed details request shows no dialog and no message.
                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        });

        if ("misatra".contains("bebitus"))
        {
            //Promotions Tags implementattion
            if (product.ProductTags != null)
            {

                if (product.ProductTags.size() > 0) {
                    checkAndDisplayPromotionTags(product.ProductTags, holder.mPromotionTagsCircle, holder.mLevel1Tag, holder.mLevel2Tag, holder.mLevel3Tag);
                } else
                {
                    holder.mPromotionTagsCircle.setVisibility(View.GONE);
                }
            } else
            {
                holder.mPromotionTagsCircle.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows the promotion badge for the first tag in tagsArray that matches a known promotion, and
     * hides it for tags that match none. Tags are checked in list order and the scan stops at the
     * first match. Example: tags "x" and "promotion-brand-2-10" hide the badge for "x", then show
     * it with all three lines for the brand promotion. An empty list leaves the badge as it was.
     */
    private void checkAndDisplayPromotionTags(ArrayList<String> tagsArray, RelativeLayout circleParentTag, TextView line1, TextView line2, TextView line3) {
        boolean found = false;
        for (int i = 0; i < tagsArray.size(); i++)
        {
            // A String switch compares with equals, so tags must match exactly, case included.
            // Brand tags from 2-10 to 2-70 show all three lines, and EAN tags from 2-10 to 2-70
            // show the first two; EAN 5-100 and 6-100 show the second and third.
            switch (tagsArray.get(i))
            {
                case "promotion-brand-2-10":
                    //brands 2 articles 10%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_10_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-10":
                    //EAN 2 articles 10 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_10_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-20":
                    //brands 2 articles 20%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_20_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-20":
                    //EAN 2 articles 20 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_20_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-30":
                    //brands 2 articles 30%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_30_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-30":
                    //EAN 2 articles 30 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_30_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-40":
                    //EAN 2 articles 40 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_40_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-50":
                    //EAN 2 articles 50 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_50_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-60":
                    //EAN 2 articles 60 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_60_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-70":
                    //EAN 2 articles 70 %
                    showOrHideTagLines(circleParentTag, true, true,  false, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_70_level_3));
                    found = true;
                    break;
                case "promotion-EAN-2-100":
                    //EAN 2 articles 100 %
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_2_100_level_3));
                    found = true;
                    break;
                case "promotion-EAN-3-100":
                    //EAN 3 articles 100 %
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_3_100_level_3));
                    found = true;
                    break;
                case "promotion-EAN-4-100":
                    //EAN 4 articles 100 %
                    showOrHideTagLines(circleParentTag, false, true, "misatra".contains(".pt"), line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_4_100_level_3));
                    found = true;
                    break;
                case "promotion-brand-3-100":
                    //brands 3 articles 100%
                    showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_3_100_level_3));
                    found = true;
                    break;
                case "promotion-brand-4-100":
                    //brands 4 articles 100%
                   showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_4_100_level_3));
                    found = true;
                    break;
                case "promotion-brand-5-100":
                    //brands 5 articles 100%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_5_100_level_3));
                    found = true;
                    break;
                case "promotion-brand-6-100":
                    //brands 6 articles 100%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_6_100_level_3));
                    found = true;
                    break;
                case "promotion-EAN-5-100":
                    //EAN 5 articles 100 %
                    showOrHideTagLines(circleParentTag, false, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_5_100_level_3));
                    found = true;
                    break;
                case "promotion-EAN-6-100":
                    //EAN 6 articles 100 %
                    showOrHideTagLines(circleParentTag, false, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_EAN_6_100_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-40":
                    //brands 2 articles 40%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_40_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-50":
                    //brands 2 articles 50%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_50_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-60":
                    //brands 2 articles 60%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_60_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-70":
                    //brands 2 articles 70%
                    showOrHideTagLines(circleParentTag, true, true,  true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_70_level_3));
                    found = true;
                    break;
                case "promotion-brand-2-100":
                    //brands 2 articles 100%
                    showOrHideTagLines(circleParentTag, "misatra".contains(".pt"), true, true, line1, line2, line3,
                            mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_1),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_2),
                            mContext.get().getResources().getString(R.string.promotion_brand_2_100_level_3));
                    found = true;
                    break;
                // An unknown tag hides the badge, and a later known tag can still show it.
                default:
                   found = false;
                    circleParentTag.setVisibility(View.GONE);
                    break;
            }
           // The first match ends the scan, so later tags never overwrite its text.
           if (found)
           {
               break;
           }
           circleParentTag.setVisibility(View.GONE);
        }
    }


    /**
     * Makes the badge visible and sets each of the three lines: a visible line gets its text, a
     * hidden one is emptied and set GONE, so a recycled badge keeps no text from an earlier
     * product.
     */
    private void showOrHideTagLines(RelativeLayout circleParentTag, boolean line1Visibility, boolean line2Visibility, boolean line3Visibility,
                                    TextView tv1, TextView tv2, TextView tv3, String s1, String s2, String s3) {

        circleParentTag.setVisibility(View.VISIBLE);
        if (line1Visibility)
        {
            tv1.setVisibility(View.VISIBLE);
            tv1.setText(s1);
        } else
        {
            tv1.setText("");
            tv1.setVisibility(View.GONE);
        }

        if (line2Visibility)
        {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(s2);
        } else
        {
            tv2.setText("");
            tv2.setVisibility(View.GONE);
        }

        if (line3Visibility)
        {
            tv3.setVisibility(View.VISIBLE);
            tv3.setText(s3);
        } else
        {
            tv3.setText("");
            tv3.setVisibility(View.GONE);
        }


    }

    /**
     * Looks up every view of a tile once, when its row is created, so binding does no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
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
            // For the "whole item" clicks we don't want to rely on a button (but we can)
            itemView.setClickable(true);

            // The casts require the tile layout to declare these ids with these view types; a
            // mismatch throws ClassCastException when the row is created.
            thumbnail = (ImageView) itemView.findViewById(R.id.productItem_thumbnail);
            title = (OpenSemiBoldTextView) itemView.findViewById(R.id.productItem_title);
            brand = (OpenSansTextView) itemView.findViewById(R.id.productItem_brand);
            oldPrice = (OpenSansTextView) itemView.findViewById(R.id.productItem_oldPrice);
            price = (OpenSemiBoldTextView) itemView.findViewById(R.id.productItem_price);
            addToCart = (ImageView) itemView.findViewById(R.id.productItem_quickShop);
            mDirectDelivery = (ImageView) itemView.findViewById(R.id.direct_delivery);
            singleUnitPrice = (OpenSansTextView) itemView.findViewById(R.id.productItem_unitSinglePrice);
            mSingleUnitPriceParentLayout = (LinearLayout) itemView.findViewById(R.id.llSingleUnitProductParent);
            mPromotionTagsCircle = (RelativeLayout) itemView.findViewById(R.id.rlPromotionTags);
            mLevel1Tag = (OpenSansTextView) itemView.findViewById(R.id.tvLine1);
            mLevel2Tag  = (OpenSemiBoldTextView) itemView.findViewById(R.id.tvLine2);
            mLevel3Tag = (OpenSansTextView) itemView.findViewById(R.id.tvLine3);

        }

    }




    public enum ViewingModeEnum {
        list,
        tile
    }

    /**
     * Receives the adapter position of a row after a quick-shop add for it is confirmed.
     */
    public interface AnimationHandler {
        void animateView(int pos);
    }

}
