/*
 * Shows a two-column grid of products for the category held in the DealOrOutlet singleton, loading
 * it one page at a time through a presenter and appending each page to mItems, which backs the
 * AdapterProducts grid. A child filters fragment reports its changes through onFiltersChange:
 * local filters narrow the adapter in place, while server filters or a category change clear the
 * items, reset paging and request page 0 again. A scroll listener asks for the next page near the
 * end of the loaded rows and slides the header and footer in or out on flings. The search view
 * filters the adapter by text, and back navigation picks its target screen from the launch
 * arguments. onCreateView must create the dialog, the presenter and the filters fragment before
 * the first fetch and before any showWait call.
 */
package com.seldevel.android.windelbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;
import com.seldevel.android.adapters.AdapterProducts;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.ListViewUtils;
import com.seldevel.android.helpers.SampleRecentSuggestionsProvider;
import com.seldevel.android.helpers.iFiltersUpdate;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.productsoverviewmodels.ListResultPO;
import com.seldevel.android.mvp.ProductsOverViewMVP;
import com.seldevel.android.mvp.presenters.ProductsOverviewPresenter;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Product grid screen that also serves as its own click listener and as the view side of the
 * products-overview presenter contract.
 */
public class Fragment_ProductsOverview extends Fragment_BaseBack implements View.OnClickListener, ProductsOverViewMVP.viewOperations {

    /**
     * Drawer shared by the categories, filters and sort panels; it slides in and out and is handed
     * to the filters fragment as its drawerRef.
     */
    @BindView(R.id.activityProductsOverview_FilterRL)
    RelativeLayout mFragmentContainer;
    /**
     * Holds the blurred snapshot of the root layout while hideShowBlur(true) is in effect.
     */
    @BindView(R.id.activity_testmenu_iv_blurScreen)
    ImageView mBlurScreen;
    @BindView(R.id.productsOverviewActionBar)
    ImageView mHeaderBackground;
    /**
     * Root layout: source of the blur snapshot and host of the temporary image copy that flies to
     * the basket counter.
     */
    @BindView(R.id.activity_testmenu_rl_root)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.productsOverview_obsGridView)
    RecyclerView mObsGridView;
    /**
     * Its layout transition is removed before drawer and blur animations and put back in
     * initUiRefs and applySearchChanges.
     */
    @BindView(R.id.animatelayoutchanges)
    RelativeLayout animatelayoutchanges;
    @BindView(R.id.headerImageInfo)
    RelativeLayout mHeaderInfo;
    /**
     * Static, so it holds whichever search view the last options menu created; every search
     * listener in this class reads it.
     */
    public static SearchView sSearchView;
    @BindView(R.id.btnOpenFilters)
    OpenSemiBoldButton mbtnOpenFilters;
    @BindView(R.id.btnOpenSort)
    OpenSemiBoldButton mbtnOpenSort;
    @BindView(R.id.btnOpenCategories)
    OpenSemiBoldButton mbtnOpenCategories;
    /**
     * Dims the content while the search field is open; shown on search click and hidden when a
     * search is applied.
     */
    @BindView(R.id.grayOverlayForSearch)
    ImageView overlaySearch;
    /**
     * Passed to the adapter when it is created.
     */
    @BindView(R.id.newImage)
    ImageView zoomImage;
    /**
     * Message view whose text and visibility are set together by hideORshowEmptyText.
     */
    @BindView(R.id.textView2)
    TextView emptyResults;

    /**
     * Two columns; the scroll listener reads visible positions from it.
     */
    GridLayoutManager gridLM;
    AdapterProducts adapter;
    /**
     * Set true when the fly-to-basket animation starts and false when the basket pulse ends, so
     * animateProductImage ignores taps while one is running.
     */
    Boolean isAnimating = false;

    Boolean lastSortIsBestseller = false;
    /**
     * Server sort expression; empty means no sort. ApplySort writes it and fetchServerDatas sends
     * it, so it survives resetFilters.
     */
    String sortfilter = "";
    /**
     * Taken from the launch arguments and sent with every page request.
     */
    String searchQuery = "";


    /**
     * When true, a rebuilt options menu reopens the search view with savedQuery.
     */
    private boolean isSearching;
    private int lastVisibleItem;
    /**
     * Launch arguments; onBackPressed reads them again to rebuild the landing page arguments.
     */
    Bundle bundle;

    /**
     * fromCells and fromBanner are checked first when choosing where back navigation goes.
     */
    boolean fromCells = false;
    boolean fromBanner = false;

    /**
     * Created hidden in onCreateView; showWait and removeWait only show and dismiss it.
     */
    private ProgressDialog dialog;

    /**
     * -1 when the arguments have no pagerBackPosition; 0, 1 and 2 send back navigation to home,
     * categories and outlet.
     */
    private int mainPagerPosition = -1;

    /**
     * Static lists shared across instances, filled from the server colour and size selections and
     * cleared on back press and reset.
     */
    public static ArrayList<String> mColorsForPDP = new ArrayList<>();
    public static ArrayList<String> mSizesForPDP = new ArrayList<>();

    //info   header reference : getOwner().getmHeader()
    ImageView mBackNavigation;
    OpenSansTextView mHeader;
    ImageView logo;

    //info   footer reference
    RelativeLayout mFooterMenuWrapper;
    /**
     * Basket counter in the footer; target of the flying image and of the scale pulse.
     */
    TextView mBasketAmount;


    /**
     * Built in initUiRefs; every page request goes through it.
     */
    ProductsOverViewMVP.presenterViewOperations mPresenter;

    /***********************
     * Search parameters
     **************************/

    private String savedQuery = "";

    /********************
     *
     *  NEW PAGINATION
     *
     ********************************/
    int offset = 0;
    /**
     * Grows by one page on each successful request and is cleared on every reset; the same list
     * object is handed to the adapter when it is created.
     */
    List<ProductM> mItems = new ArrayList<>();

    /**
     * Becomes true when a page comes back shorter than the page size; it stops scroll-triggered
     * loading and makes ApplySort sort locally.
     */
    boolean POFinished = false;
    /**
     * True from a server filter change until the next successful page; passed to the presenter
     * with the request.
     */
    boolean newFetch = false;

    /**
     * Server-side filter selections; serverFilters refills them in place with clear and addAll,
     * and resetFilters empties them.
     */
    ArrayList<String> mSelectedBrands = new ArrayList<>();
    ArrayList<String> mSelectedColors = new ArrayList<>();
    ArrayList<String> mSelectedSizes = new ArrayList<>();
    ArrayList<String> mSelectedGenders = new ArrayList<>();
    ArrayList<String> mSelectedColorsHex = new ArrayList<>();

    /**
     * Both are 0 after resetFilters.
     */
    int mPriceMinFilter;
    int mPriceMaxFilter;

    /**
     * Child fragment looked up in initUiRefs; it must exist before bindFiltersInterface and any
     * drawer click.
     */
    Fragment_FiltersOverview fragFilters;
    /**
     * Static, so the last vertical delta is shared by every instance's scroll listener.
     */
    static int lastScrollDy;

    public static String outletFilterCategoriesForAnalytics = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.activity_products_overview, container, false);
        ButterKnife.bind(this, v);

        // The arguments are read without a null check, so this fragment must always be created
        // with them.
        bundle = getArguments();
        if (bundle.getBoolean("fromCells")) {
            fromCells = bundle.getBoolean("fromCells", false);
        }

        if (bundle.getBoolean("fromBanner")) {
            fromBanner = bundle.getBoolean("fromBanner", false);
        }

        // Without a searchQuery argument the singleton's query is cleared, while this fragment
        // keeps its own empty default.
        if (bundle.getString("searchQuery") != null) {
            searchQuery = bundle.getString("searchQuery");
        } else {
            DealOrOutlet.Instance().searchQuery = "";
        }

        // containsKey keeps -1 as the default, since getInt would otherwise return 0 and mean
        // home.
        if (bundle.containsKey("pagerBackPosition")) {
            mainPagerPosition = bundle.getInt("pagerBackPosition");
        }

        getOwner().removeSearch();
        gridLM = new GridLayoutManager(getOwner(), 2);
        // Creates the dialog without showing it; showWait depends on it already existing.
        initSpinnerDialog(false);
        // initUiRefs sets up fragFilters and mPresenter, which the next two calls use; the first
        // fetch goes out with offset 0.
        initUiRefs();
        bindFiltersInterface();
        fetchServerDatas();
        initPageData();
        return v;
    }

    // used for out of memory errors
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Uses the activity's intent and only falls back to the argument when that is null, and acts
     * only on ACTION_SEARCH. The query is stored in savedQuery, added to recent suggestions and
     * used to filter the adapter if one exists; then the search view is collapsed and the header
     * and footer return.
     */
    private void searchSuggestions(Intent i) {
        Intent intent = getOwner().getIntent();
        if (intent == null) {
            intent = i;
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            savedQuery = query;
            // The mode must match the mode configured in the suggestions provider, or saved queries
            // will not be read back.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getOwner(), SampleRecentSuggestionsProvider.AUTHORITY, SampleRecentSuggestionsProvider.MODE);
            suggestions.saveRecentQuery(query, null);
            if (mObsGridView.getAdapter() != null) {
                isSearching = true;
                ((AdapterProducts) mObsGridView.getAdapter()).filterBySearchText(query);
            }
            overlaySearch.setVisibility(View.GONE);
            applySearchChanges(sSearchView);
        }
    }

    /**
     * Reads the first text column of the suggestion cursor row at the position passed by
     * onSuggestionClick.
     */
    private String getSuggestion(int position){
        Cursor cursor = (Cursor) sSearchView.getSuggestionsAdapter().getItem(position);
        String suggest = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        return suggest;
    }

    /**
     * Builds the search view and its listeners; the menu item and the view are both hidden, so
     * search only runs when other code makes them visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_outlet, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getOwner().getSystemService(Context.SEARCH_SERVICE);
        sSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Removing the width cap lets the expanded field span the whole toolbar.
        sSearchView.setMaxWidth(Integer.MAX_VALUE);
        menu.findItem(R.id.action_search).setVisible(false);
        sSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getOwner().getComponentName()));

        sSearchView.setQueryHint(getString(R.string.outlet_query_search));

        // Returning true from onSuggestionSelect consumes the event, so moving over a suggestion
        // leaves the text alone; a click puts the suggestion text in the field and submits it.
        sSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                String suggestion = getSuggestion(i);
                sSearchView.setQuery(suggestion, true);
                return true;
            }
        });

        // Restores an active search when the menu is rebuilt, without submitting it again.
        if (isSearching) {
            sSearchView.setIconified(false);
            sSearchView.setQuery(savedQuery, false);
        }

        // The edit field inside the appcompat SearchView, reached by its internal id to catch the
        // keyboard action.
        final EditText searchPlate = sSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field clears the text filter and leaves savedQuery as it was; other
                // text is filtered, remembered and saved as a recent suggestion. Returning false
                // lets the default editor handling run as well.
                if (searchPlate.getText().toString().equals("")){
                    if (mObsGridView.getAdapter() != null) {
                        isSearching = true;
                        ((AdapterProducts) mObsGridView.getAdapter()).filterBySearchText("");
                    }
                } else {
                            isSearching = true;
                            savedQuery = searchPlate.getText().toString();
                            ((AdapterProducts) mObsGridView.getAdapter()).filterBySearchText(searchPlate.getText().toString());

                            // recent suggestions
                            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getOwner(), SampleRecentSuggestionsProvider.AUTHORITY, SampleRecentSuggestionsProvider.MODE);
                            suggestions.saveRecentQuery(searchPlate.getText().toString(), null);
                }
                applySearchChanges(sSearchView);
                return false;
            }
        });


        sSearchView.setSubmitButtonEnabled(true);

        // Opening the search icon replays a pending ACTION_SEARCH intent, puts the last query back
        // in the field and dims the content behind it.
        sSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = getOwner().getIntent();
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    searchSuggestions(intent);
                }

                sSearchView.setQuery(savedQuery, false);

                overlaySearch.setVisibility(View.VISIBLE);
            }
        });

        // Closing clears the text filter and search state; returning false lets the SearchView do
        // its own closing.
        sSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (mObsGridView.getAdapter() != null) {
                    ((AdapterProducts) mObsGridView.getAdapter()).filterBySearchText("");
                }
                isSearching = false;
                applySearchChanges(sSearchView);
                return false;
            }
        });

        sSearchView.setVisibility(View.GONE);

        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * Collapses the search view, puts back the layout transition the drawer buttons remove, brings
     * the header and footer back and hides the dim overlay.
     */
    public void applySearchChanges(View v) {
        sSearchView.onActionViewCollapsed();
        animatelayoutchanges.setLayoutTransition(layoutTransition);
        appearanceHeaderFooter();
        overlaySearch.setVisibility(View.GONE);
    }

    /**
     * The footer slides up from the bottom and the header slides down from the top;
     * dissapearHeaderFooter reverses both.
     */
    public void appearanceHeaderFooter() {
        AnimHelper.appearSlideUp(mFooterMenuWrapper, getOwner());
        AnimHelper.appearSlideDown(mHeaderInfo, getOwner());
    }

    public void dissapearHeaderFooter() {
        AnimHelper.disappearSlideUp(mHeaderInfo, getOwner());
        AnimHelper.disappearSlideDown(mFooterMenuWrapper, getOwner());
    }

    /**
     * Takes the back control from the owner again and rebinds it to this fragment each time the
     * fragment becomes visible.
     */
    @Override
    public void onFragmentVisible() {
        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setVisibility(View.VISIBLE);
        mBackNavigation.setOnClickListener(this);
        // Turns U+2028 line separators in the header name into the platform line separator so the
        // title can span lines.
        mHeader.setText(DealOrOutlet.Instance().headerName.replace("\u2028", System.getProperty("line.separator")));
        super.onFragmentVisible();
    }

    /**
     * Clears the static colour and size lists, restores footer and logo, then removes this
     * fragment and opens one screen. Checks run in order: fromCells, fromBanner, a pager position,
     * then the singleton's FromOutlet flag. Example: fromCells false, fromBanner false,
     * pagerBackPosition 1 gives openCategories. A position outside 0 to 2 removes and opens
     * nothing, but super is still called.
     */
    @Override
    public boolean onBackPressed() {

        mColorsForPDP.clear();
        mSizesForPDP.clear();


        getOwner().showFooter();
        Log.d("backpress", "called from fragment");
        showToolbarLogo();

        if (fromCells) {
            // Rebuilds the landing page arguments from the ones this fragment was opened with.
            Bundle b = new Bundle();
            b.putString(getString(R.string.landingcells_id), bundle.getString("landingcells"));
            b.putString(getString(R.string.title_id), bundle.getString(getString(R.string.title_id)));
            b.putString(getString(R.string.style_id), bundle.getString(getContext().getString(R.string.style_id)));
            getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
            getOwner().openLandingPage(b);
        } else if (fromBanner == true) {
            getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
            getOwner().openHomeScreen();
        } else if (mainPagerPosition != -1){
            if (mainPagerPosition == 0){
                getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
                getOwner().openHomeScreen();
            } else if (mainPagerPosition == 1){
                getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
                getOwner().openCategories();
            } else if (mainPagerPosition == 2){
                getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
                getOwner().openOutlet();
            }
        } else if (!DealOrOutlet.Instance().FromOutlet) {
            getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
            getOwner().openCategories();
        } else {
            getOwner().removeWithoutCartStack("Fragment_ProductsOverview", true);
            getOwner().openOutlet();
        }

        return super.onBackPressed();
    }


    /**
     * Collects header and footer views from the owner, wires the filters child fragment, builds
     * the presenter and configures the grid with its paging scroll listener; it must run before
     * bindFiltersInterface and fetchServerDatas.
     */
    void initUiRefs() {
        //Get header instance
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();

        //Footer initialisation
        mFooterMenuWrapper = getOwner().getmFooterMenuWrapper();


        // Keeps the transition declared in the layout so it can be restored after drawer
        // animations set it to null.
        layoutTransition = animatelayoutchanges.getLayoutTransition();

        mHeader.setOnClickListener(this);
        mBackNavigation.setOnClickListener(this);


        mBasketAmount = mFooterMenuWrapper.findViewById(R.id.notificationIcon_amount);

        fragFilters = (Fragment_FiltersOverview) getChildFragmentManager().findFragmentById(R.id.activityProductsOverview_Filter);
        fragFilters.drawerRef = mFragmentContainer;


        // Gives wsApi weak references to the filters fragment and the grid, so wsApi holding them
        // does not keep them from being collected.
        wsApi.wref_frag_filters = new WeakReference<>(fragFilters);
        wsApi.wref_prodsList = new WeakReference<>(mObsGridView);


        try {
            initializePresenter(this);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        mObsGridView.setLayoutManager(gridLM);

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) mObsGridView.getLayoutManager();
        animatelayoutchanges.setLayoutTransition(layoutTransition);

        mObsGridView.setNestedScrollingEnabled(false);

        // onScrolled drives paging and records the delta; onScrollStateChanged uses that delta to
        // show or hide the header and footer.
        mObsGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // lastScrollDy is static and keeps the last vertical delta. When the scroll settles, a
                // delta of zero or less shows the header and footer; a positive one hides them and
                // resets lastScrollDy.
                lastScrollDy = dy;
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Example with a page size of 20: offset 0 gives nextoffset 20, so a last visible
                // item from 17 to 20 loads the next page and moves offset to 20; the window then
                // moves to 37 to 40, so one window triggers one load.
                int nextoffset = offset + wsApi.OutletProductsPageSize;

                // load the next page when the last rows of the current page come into view
                if (lastVisibleItem <= nextoffset && lastVisibleItem >= nextoffset - 3) {
                    if (POFinished == false) {
                        offset = offset + wsApi.OutletProductsPageSize;
                        fetchServerDatas();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a fling reaches SETTLING, so a slow drag released without a fling leaves
                // the header and footer as they are.
                if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    if (lastScrollDy <= 0) {
                        appearanceHeaderFooter();

                    } else {
                        lastScrollDy = 0;
                        dissapearHeaderFooter();
                    }
                }
            }
        });
    }

    /**
     * The presenter receives this fragment as its view and answers through showWait, removeWait,
     * onSuccessNextRequest and onFailure.
     */
    private void initializePresenter(ProductsOverViewMVP.viewOperations view) throws java.lang.InstantiationException, IllegalAccessException {

        mPresenter = new ProductsOverviewPresenter(view);
    }

    /**
     * Registers onFiltersChange with the filters fragment; fragFilters must already be set by
     * initUiRefs.
     */
    void bindFiltersInterface() {
        fragFilters.bindWithOutlet(onFiltersChange);
    }

    /**
     * Makes the filters fragment apply the category link currently held in the singleton.
     */
    public void reloadCategoryFromFilter() {
        fragFilters.filterCategoryApply(DealOrOutlet.Instance().OutletLink);
        Log.d("categoryfilter", "changed");
    }

    /**
     * The toolbar shows either the logo or the header text, never both; hideToolbarLogo is the
     * reverse.
     */
    void showToolbarLogo() {
        logo.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.GONE);
    }

    void hideToolbarLogo() {
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
    }


    //info  Operations for Presenter

    void fetchServerDatas() {
        // Sends the current page offset, category link, search text, newFetch flag, sort
        // expression, filter lists and price range; answers arrive in onSuccessNextRequest or
        // onFailure.
        mPresenter.newRequest(offset,
                DealOrOutlet.Instance().OutletLink,
                searchQuery,
                newFetch,
                sortfilter,
                mSelectedBrands,
                mSelectedColors,
                mSelectedSizes,
                mSelectedGenders,
                mPriceMinFilter,
                mPriceMaxFilter,
                sortfilter
        );
    }

    @Override
    public void showWait() {
        // Relies on the dialog created in onCreateView; it is not shown again while already
        // showing or while the activity is finishing.
        initSpinnerDialog(true);
    }

    @Override
    public void removeWait() {
        stopSpinnerDialog();
    }

    /**
     * Example with a page size of 20: two pages loaded gives 40 items and offset 40 after the
     * scroll trigger; a failure sets offset to 20, so the window comes back to 37 to 40 and
     * requests offset 40 again. With no items the result is 0.
     */
    @Override
    public void onFailure(String appErrorMessage) {
        // The scroll listener advanced offset before the request. It goes back to the last page
        // loaded, so the next scroll asks for the failed page again. Set, not stepped back, since
        // one failure may be reported twice.
        offset = Math.max(0, mItems.size() - wsApi.OutletProductsPageSize);
    }

    @Override
    public void onSuccessNextRequest(ListResultPO listResult) {

        // Clears the server filter flag so later scroll pages are requested as plain follow-up
        // pages.
        newFetch = false;

        // Example with a page size of 20: a page of 7, or an empty page, marks the end and stops
        // scroll loading.
        if (listResult.getResults().size() < wsApi.OutletProductsPageSize) {
            POFinished = true;
        }

        List<ProductM> results = listResult.getResults();

        mItems.addAll(results);

        // The first successful page creates the adapter over mItems and routes its animation
        // callback to animateProductImage; later pages, including those after a reset, only notify
        // the existing adapter.
        if (adapter == null) {
            adapter = new AdapterProducts(this, getContext(), mItems, AdapterProducts.ViewingModeEnum.tile, zoomImage);
            mObsGridView.setAdapter(adapter);
            adapter.categoryChangedSwitchItems();
            ((AdapterProducts) mObsGridView.getAdapter()).setAnimationListener(new AdapterProducts.AnimationHandler() {
                @Override
                public void animateView(int index) {
                    animateProductImage(index);
                }
            });
        } else {
            adapter.categoryChangedSwitchItems();
        }
    }

    @Override
    public void onCompleted() {

    }

    /**
     * Loads the header background, sets the title or logo and wires the three drawer buttons.
     */
    void initPageData() {

        // A name containing "http" in any case is loaded as a remote image, by the app's shared
        // Picasso. A failed load falls back to the bundled background asset.
        if (DealOrOutlet.Instance().OutletFilterCategoryImage.toLowerCase().contains("http")) {
            com.squareup.picasso.Callback fallback = new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    try {
                        Bitmap image = ListViewUtils.getBitmapFromAssets(getContext(), "seldevel_background.png");
                        mHeaderBackground.setBackground(new BitmapDrawable(image));
                    } catch (IOException e) {
                        Log.d("Product Overview", "asset file not found");
                    } catch (NullPointerException e) {
                        Log.d("Product Overview", "OutletFilterCategoryImage null");
                    }
                }
            };

            // The image name is passed through RestUtils before Picasso loads it into the header,
            // with the asset fallback above on error.
            Picasso.with(getContext()).load(RestUtils.replaceImagesURLChina(DealOrOutlet.Instance().OutletFilterCategoryImage)).into(mHeaderBackground, fallback);
        } else {
            try {
                // A non-URL name is read as an asset named by the lowercased text with spaces
                // removed, so "Summer Sale" reads "summersale".
                Bitmap image = ListViewUtils.getBitmapFromAssets(getContext(), DealOrOutlet.Instance().OutletFilterCategoryImage.toLowerCase().replace(" ", ""));
                mHeaderBackground.setBackground(new BitmapDrawable(image));
            } catch (IOException e) {
                Log.d("Product Overview", "asset file not found");
            } catch (NullPointerException e) {
                Log.d("Product Overview", "OutletFilterCategoryImage null");
            }
        }


        mHeader.setText(DealOrOutlet.Instance().headerName.replace("\u2028", System.getProperty("line.separator")));


        // A name that is empty or only spaces shows the logo instead of the header text, so "  "
        // shows the logo.
        if (DealOrOutlet.Instance().headerName.replace(" ", "").equals("")) {
            showToolbarLogo();
        } else {
            hideToolbarLogo();
        }

        mbtnOpenFilters.setOnClickListener(this);
        mbtnOpenCategories.setOnClickListener(this);
        mbtnOpenSort.setOnClickListener(this);

    }

    /**
     * A null or empty name leaves the header text as it is. In every case the drawer closes and
     * all three buttons return to white, the colour the click handlers read as closed.
     */
    public void updateHeader(String categoryName) {

        if (categoryName != null && !categoryName.equals("")) {
            mHeader.setText(categoryName.replace("\u2028", System.getProperty("line.separator")));
        }
        AnimHelper.disappearSlideUpCategoryFilter(this.mFragmentContainer, this.getContext(), fragFilters);
        this.mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
        this.mbtnOpenFilters.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
        this.mbtnOpenSort.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
    }

    /**
     * Callbacks from the filters fragment. A category change stores the new link and reloads from
     * page 0. Local filters narrow the loaded items in the adapter, and server filters replace the
     * selections and request page 0 again.
     */
    iFiltersUpdate onFiltersChange = new iFiltersUpdate() {
        @Override
        public void onCategoryChanged(String selectedCategory) {
            DealOrOutlet.Instance().OutletLink = selectedCategory;
            resetFilters();
        }

        @Override
        public void localFilters(boolean pricechanged, String selectedCategory, int minPrice, int maxPrice, List<Fragment_FiltersOverview.FilterSizeM> selectedSizes, List<Fragment_FiltersOverview.FilterColorM> selectedColors, List<Fragment_FiltersOverview.FilterBrandM> selectedBrands, List<Fragment_FiltersOverview.FilterGenderM> selectedGenders) {
            ((AdapterProducts) mObsGridView.getAdapter()).filterByPriceRange(minPrice, maxPrice);

            ((AdapterProducts) mObsGridView.getAdapter()).filterBySelectedSizes(selectedSizes);
            ((AdapterProducts) mObsGridView.getAdapter()).filterBySelectedColors(selectedColors);
            ((AdapterProducts) mObsGridView.getAdapter()).filterBySelectedBrands(selectedBrands);
            ((AdapterProducts) mObsGridView.getAdapter()).filterBySelectedGenders(selectedGenders);

            // Nothing selected and an unchanged price counts as no filtering: the filters fragment
            // is reset and the list is reloaded from the server. In the other branch
            // emptySelections is always false.
            boolean emptySelections = selectedSizes.isEmpty() && selectedColors.isEmpty() && selectedBrands.isEmpty() && selectedGenders.isEmpty() && !pricechanged;

            if (emptySelections) {
                fragFilters.filtersReset();
                resetFilters();
            } else {
                ((AdapterProducts) mObsGridView.getAdapter()).filteringUpdate(emptySelections);
            }
        }

        @Override
        public void serverFilters(ArrayList<String> selectedBrands, ArrayList<String> selectedColors, ArrayList<String> selectedSizes,
                                  ArrayList<String> selectedGenders, int priceMinFilter, int priceMaxFilter, ArrayList<String> selectedColorsHex, ArrayList<String> selectedSizeText) {

            // Starts a new result set: the items are cleared, selections are copied into the
            // existing lists, paging returns to offset 0 with loading enabled, and page 0 is
            // requested.
            newFetch = true;
            mItems.clear();
            mSelectedBrands.clear();
            mSelectedBrands.addAll(selectedBrands);
            mSelectedColors.clear();
            mSelectedColors.addAll(selectedColors);
            mSelectedSizes.clear();
            mSelectedSizes.addAll(selectedSizes);
            mSelectedGenders.clear();
            mSelectedGenders.addAll(selectedGenders);
            mSelectedColorsHex.clear();
            mSelectedColorsHex.addAll(selectedColorsHex);
            mPriceMinFilter = priceMinFilter;
            mPriceMaxFilter = priceMaxFilter;
            offset = 0;
            POFinished = false;
            fetchServerDatas();

            // Static copies of the chosen colours and size labels, kept for other screens after
            // the request has gone out.
            mColorsForPDP.clear();
            mColorsForPDP.addAll(selectedColors);

            mSizesForPDP.clear();
            mSizesForPDP.addAll(selectedSizeText);

        }
    };


    /**
     * Sorts the items
     *
     * @param sortType price_asc price desc
     */
    public void ApplySort(AlertHelper.SortingEnum sortType) {
        // Best seller always becomes the server sort, whether or not an adapter exists or all
        // pages are loaded.
        if(sortType== AlertHelper.SortingEnum.bestseller){
            this.sortfilter = "sale_count desc";
            wsApi.filterapiProducts();
        }
        else {
            if (mObsGridView.getAdapter() != null) {
                // While pages remain, the server must sort, since only part of the list is loaded;
                // once POFinished is set the whole list is in memory and the adapter sorts it. No
                // sort clears the expression and reloads with filters reset.
                if (!POFinished) {
                    if (sortType == AlertHelper.SortingEnum.price_asc) {
                        this.sortfilter = "default_price asc";
                        wsApi.filterapiProducts();

                    } else if (sortType == AlertHelper.SortingEnum.price_desc) {
                        this.sortfilter = "default_price desc";
                        wsApi.filterapiProducts();
                    } else if (sortType == AlertHelper.SortingEnum.no_filter) {
                        this.sortfilter = "";
                        fragFilters.filtersReset();
                        resetFilters();
                    }
                } else {
                    ((AdapterProducts) mObsGridView.getAdapter()).sortItems(sortType);
                }
            }
        }
    }

    void fetchServerDataForBestseller() {

    }

    /**
     * Moves to the first item with no animation.
     */
    public void scrollToTop() {
        mObsGridView.getLayoutManager().scrollToPosition(0);
    }

    //reset filter
    public void resetFilters() {

        // Returns paging to the first page and clears the filters and loaded items before a fresh
        // request; sortfilter is kept, so the reload keeps the current sort.
        offset = 0;
        POFinished = false;

        mPriceMinFilter = 0;
        mPriceMaxFilter = 0;

        mSelectedBrands.clear();
        mSelectedColors.clear();
        mSelectedSizes.clear();
        mSelectedGenders.clear();

        mItems.clear();

        mColorsForPDP.clear();

        fetchServerDatas();

    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position, so
     * position 9 with item 6 first visible gives child 3. An item that is not laid out on screen
     * gives null and nothing runs. A copy of its thumbnail flies to the basket counter, shrinks,
     * and the counter pulses.
     */
    public void animateProductImage(int index) {
        if (!isAnimating) {

            GridLayoutManager layoutManager = (GridLayoutManager) mObsGridView.getLayoutManager();
            int firstViewItemIndex = layoutManager.findFirstVisibleItemPosition();
            int viewIndex = index - firstViewItemIndex;
            View v = mObsGridView.getChildAt(viewIndex);

            if (v != null) {
                ImageView productImage = v.findViewById(R.id.productItem_thumbnail);
                final float scale = this.getResources().getDisplayMetrics().density;
                mNewView = new ImageView(this.getContext());
                mNewView.setLayoutParams(new RelativeLayout.LayoutParams(productImage.getWidth(), productImage.getHeight()));
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mNewView.getLayoutParams();
                // Places the copy over the tapped item: item position plus a 2dp inset, shifted
                // down by the toolbar height.
                p.setMargins((int) v.getX() + (int) (2 * scale), (int) v.getY() + getOwner().getmToolbar().getHeight() + (int) (2 * scale), 0, 0);
                mNewView.setLayoutParams(p);
                mNewView.setImageDrawable(productImage.getDrawable());
                mNewView.setBackgroundColor(Color.TRANSPARENT);

                mRelativeLayout.addView(mNewView);

                // fly the copied product image towards the basket counter
                final Rect myViewRect = new Rect();
                mBasketAmount.getGlobalVisibleRect(myViewRect);
                final float x = myViewRect.exactCenterX();
                final float y = myViewRect.exactCenterY();
                final float w = myViewRect.width();
                float h = myViewRect.height();

                // Waits for the next layout so the added copy has its real position and size
                // before the translation is computed; the listener removes itself after its first
                // call.
                mRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The move and the shrink each take 550 ms; the shrink starts when
                                // the move starts, so both run together.
                                mNewView.animate().translationX(x - mNewView.getX() - (mNewView.getWidth() / 2)).translationY(y - mNewView.getY() - (mNewView.getHeight() / 2) - w / 2).setDuration(550).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        isAnimating = true;
                                        // A hidden footer is shown for the pulse, and
                                        // MainActivity.changeBackFooter records that it should
                                        // slide away again when the pulse ends.
                                        if (mFooterMenuWrapper.getVisibility() == View.GONE) {
                                            AnimHelper.appearSlideUp(mFooterMenuWrapper, getContext());
                                            MainActivity.changeBackFooter = true;
                                        }
                                        mNewView.animate().scaleX(0f).scaleY(0f).setDuration(550).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The copy is removed when the shrink ends, then the
                                                // counter scales to 1.5 and back to 1 in two 250 ms
                                                // steps.
                                                mNewView.setVisibility(View.GONE);
                                                mRelativeLayout.removeView(mNewView);
                                                ObjectAnimator animX = ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1.5f);
                                                ObjectAnimator animY = ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1.5f);
                                                AnimatorSet animSetXY = new AnimatorSet();
                                                animSetXY.setDuration(250);
                                                animSetXY.playTogether(animX, animY);
                                                animSetXY.start();
                                                animSetXY.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        ObjectAnimator animXBack = ObjectAnimator.ofFloat(mBasketAmount, "scaleX", 1f);
                                                        ObjectAnimator animYBack = ObjectAnimator.ofFloat(mBasketAmount, "scaleY", 1f);
                                                        AnimatorSet animSetXYBack = new AnimatorSet();
                                                        animSetXYBack.setDuration(250);
                                                        animSetXYBack.playTogether(animXBack, animYBack);
                                                        animSetXYBack.start();
                                                        isAnimating = false;
                                                        if (MainActivity.changeBackFooter) {
                                                            AnimHelper.disappearSlideDown(mFooterMenuWrapper, getContext());
                                                            MainActivity.changeBackFooter = false;
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                mRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }


    /**
     * Blurs with the RenderScript intrinsic at radius 21 into a new bitmap of the same size in
     * ARGB_8888; any exception returns the input bitmap unblurred.
     */
    Bitmap BlurImage(Bitmap input) {
        Bitmap bitmap;
        try {
            RenderScript rsScript = RenderScript.create(getContext());
            Allocation alloc = Allocation.createFromBitmap(rsScript, input);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
            blur.setRadius(21);
            blur.setInput(alloc);
            bitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(rsScript, bitmap);

            blur.forEach(outAlloc);
            outAlloc.copyTo(bitmap);
            rsScript.destroy();

        } catch (Exception e) {
            bitmap = input;
        }
        return bitmap;
    }

    /**
     * true snapshots the root layout's drawing cache, blurs it and shows it in mBlurScreen; false
     * hides that view. Removing the layout transition first keeps the visibility change from
     * animating.
     */
    public void hideShowBlur(Boolean visible) {
        animatelayoutchanges.setLayoutTransition(null);
        if (visible) {
            mRelativeLayout.setDrawingCacheEnabled(true);
            mRelativeLayout.buildDrawingCache();
            mRelativeLayout.destroyDrawingCache();
            Bitmap bm = mRelativeLayout.getDrawingCache();
            Bitmap final_Bitmap = BlurImage(bm);
            Drawable d = new BitmapDrawable(getResources(), final_Bitmap);
            // Clears the previous image before the new blurred drawable is set.
            mBlurScreen.setImageResource(0);
            mBlurScreen.setVisibility(View.VISIBLE);
            mBlurScreen.setImageDrawable(d);
        } else {
            mBlurScreen.setVisibility(View.GONE);
        }
    }

    /**
     * A button's background colour is its open flag: gray_ligth means its panel is showing.
     * Pressing an open Filters closes the drawer; otherwise the drawer opens, Filters turns gray,
     * the other two turn white and the filters fragment shows its filter section. The cast needs a
     * plain colour background.
     */
    void filtersOnClick() {

        animatelayoutchanges.setLayoutTransition(null);

        if (((ColorDrawable) mbtnOpenFilters.getBackground()).getColor() == ContextCompat.getColor(getContext(), R.color.gray_ligth)) {
            AnimHelper.disappearSlideUp(mFragmentContainer, getContext());
            mbtnOpenFilters.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
        } else {
            AnimHelper.appearSlideDown(mFragmentContainer, getContext());
            mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            mbtnOpenFilters.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ligth));
            mbtnOpenSort.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            fragFilters.adaptfiltersOnClick();

        }

    }

    /**
     * Closing Categories while the header text differs from the singleton's headerName applies
     * that category and updates the header, which also closes the drawer; otherwise the drawer
     * just closes.
     */
    void categoriesOnClick() {
        animatelayoutchanges.setLayoutTransition(null);

        if (((ColorDrawable) mbtnOpenCategories.getBackground()).getColor() == ContextCompat.getColor(getContext(), R.color.gray_ligth)) {

            if (DealOrOutlet.Instance().headerName != null && !mHeader.getText().toString().equals(DealOrOutlet.Instance().headerName)) {
                reloadCategoryFromFilter();
                updateHeader(DealOrOutlet.Instance().headerName);
            } else {
                AnimHelper.disappearSlideUpCategoryFilter(this.mFragmentContainer, this.getContext(), fragFilters);
            }
            mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
        } else {
            AnimHelper.appearSlideDown(mFragmentContainer, getContext());
            mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ligth));
            mbtnOpenFilters.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            mbtnOpenSort.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            fragFilters.adaptCategoriesOnClick();

        }

    }

    /**
     * Same open and close logic as filtersOnClick, for the sort section.
     */
    void sortOnClick() {
        animatelayoutchanges.setLayoutTransition(null);

        if (((ColorDrawable) mbtnOpenSort.getBackground()).getColor() == ContextCompat.getColor(getContext(), R.color.gray_ligth)) {
            AnimHelper.disappearSlideUp(mFragmentContainer, getContext());
            mbtnOpenSort.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
        } else {
            AnimHelper.appearSlideDown(mFragmentContainer, getContext());
            mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            mbtnOpenFilters.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
            mbtnOpenSort.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ligth));
            fragFilters.adaptSortOnClick();
        }

    }

    @Override
    public void onClick(View v) {

        // The categories button's selected state is set only when Categories is pressed and
        // cleared for Filters and Sort. The header case falls through to default, which only
        // breaks.
        switch (v.getId()) {
            case R.id.btnOpenCategories:
                try {
                    mbtnOpenCategories.setSelected(true);
                } catch (NullPointerException e) {
                    System.out.print(e.toString());
                }
                categoriesOnClick();
                break;
            case R.id.btnOpenFilters:
                filtersOnClick();
                try {
                    mbtnOpenCategories.setSelected(false);
                } catch (NullPointerException e) {
                    System.out.print(e.toString());
                }
                break;
            case R.id.btnOpenSort:
                sortOnClick();
                try {
                    mbtnOpenCategories.setSelected(false);
                } catch (NullPointerException e) {
                    System.out.print(e.toString());
                }
                break;
            case R.id.ivBackToolbar:
                onBackPressed();
                break;
            case R.id.activityProductsOverview_Header:
                onBackPressed();
            default:
                break;
        }

    }

    /**
     * The single temporary image copy used by animateProductImage; isAnimating keeps a second one
     * from replacing it mid-flight.
     */
    private ImageView mNewView;

    /**
     * Captured from the layout in initUiRefs; set back wherever a null transition was put in
     * place.
     */
    LayoutTransition layoutTransition;

    /**
     * Closes the drawer and returns the categories button to white, its closed colour.
     */
    public void updateHeaderCount(String count) {
        AnimHelper.disappearSlideUp(mFragmentContainer, getContext());
        mbtnOpenCategories.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cc_white));
    }

    private void stopSpinnerDialog() {
        // Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * false creates the hidden, non-cancelable dialog and must run first; true shows that dialog
     * unless it is already showing or the activity is finishing.
     */
    private void initSpinnerDialog(boolean show) {

        if (!show) {
            dialog = new CustomLoadingDialog(getContext());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing() && !getOwner().isFinishing()) {
                dialog.show();
            }
        }
    }


    public void hideORshowEmptyText(boolean state, String message) {

        // The message is set in both cases; state only decides whether it is visible.
        emptyResults.setText(message);
        if (state == true) {
            emptyResults.setVisibility(View.VISIBLE);
        } else {
            emptyResults.setVisibility(View.GONE);
        }
    }


}
