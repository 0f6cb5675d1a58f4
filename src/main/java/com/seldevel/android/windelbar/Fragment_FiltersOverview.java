/*
 * Drives a filter panel nested inside a products overview fragment, with three switchable views: a
 * category tree, filter sections for size, colour, brand, gender and price, and a sort list. A
 * Retrofit request built from the shared DealOrOutlet state returns the available filter values.
 * The response fills one holder ProductM, which is handed to four inner BaseAdapter subclasses and
 * a RangeSeekBar; when categoryChanged is set, the response also rebuilds the category tree from
 * inflated rows. Taps on grid cells flip IsSelected on the adapter models and recompute whether
 * the reset button shows, while category taps write link, header name and chosen names into
 * DealOrOutlet and ask the parent fragment to reload. Chosen values leave through the
 * iFiltersUpdate callback registered with bindWithOutlet, either as model objects (filtersReApply)
 * or as code and text lists (apiFiltersApply).
 */
package com.seldevel.android.windelbar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.RangeSeekBar;
import com.seldevel.android.R;
import com.seldevel.android.adapters.SortOptionAdapter;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.BrandSortUtil;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.GenderSortUtil;
import com.seldevel.android.helpers.GridView_Expandable;
import com.seldevel.android.helpers.ListViewUtils;
import com.seldevel.android.helpers.SizeSortUtil;
import com.seldevel.android.helpers.iFiltersUpdate;
import com.seldevel.android.models.CategoryM;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.ProductOverviewDto;
import com.seldevel.android.models.ResponseDtoProductAll;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives clicks from the four section headers and the OK and reset buttons, registered in
 * initPageData; onClick dispatches on view id, so a view id not listed in its switch does nothing
 * there.
 */
public class Fragment_FiltersOverview extends Fragment implements View.OnClickListener {

    public RelativeLayout drawerRef;
    /**
     * Target of filtersReApply, apiFiltersApply and filterCategoryApply; it stays null until
     * bindWithOutlet runs, and filtersReApply and filterCategoryApply skip the callback while it
     * is null.
     */
    iFiltersUpdate mFiltersChangeCallbacks;
    public static boolean selectedFlagCategory = false;
    /**
     * Snapshot lists that apiFiltersApply and hideOrShowReset rebuild from the adapters as fresh
     * ArrayLists: brand codes, colour names, size codes, gender codes and the colour hex strings
     * in tap order. A list handed out before a rebuild keeps its old contents, because each
     * rebuild assigns a new list instead of clearing the old one.
     */
    public ArrayList<String> mSelectedBrands = new ArrayList<>();
    public ArrayList<String> mSelectedColors = new ArrayList<>();
    public ArrayList<String> mSelectedSizes = new ArrayList<>();
    public ArrayList<String> mSelectedGenders = new ArrayList<>();
    public ArrayList<String> mSelectedColorsHex = new ArrayList<>();
    /**
     * These grids, wrappers and dividers are static, so every instance of the fragment shares
     * them, and each initUiRefs call points them at the views of the newest inflated layout; code
     * in any instance then works on those views.
     */
    static GridView_Expandable sGridSize;
    static GridView_Expandable sGridColor;
    static GridView_Expandable sGridGender;
    static GridView_Expandable sGridBrand;
    static View sSizeWrapper;
    static View sColorWrapper;
    static View sGenderWrapper;
    static View sBrandWrapper;
    static View sSizeFilterDividerLL;
    static View sGenderFilterDividerLL;
    static View sBrandFilterDividerLL;
    static View sColorFilterDividerLL;
    private LinearLayout mLinearLayout;
    /**
     * Every inflated row of the category tree, one list per level; the click handlers walk them to
     * collapse or unbold sibling rows, and resetCategoriesToDefault empties them before a rebuild.
     * The second and third lists hold the rows under all parents together, not one list per
     * parent.
     */
    private ArrayList<View> mFirstLevelViewList = new ArrayList<>();
    private ArrayList<View> mSecondLevelViewList = new ArrayList<>();
    private ArrayList<View> mThirdLevelViewList = new ArrayList<>();
    /**
     * Green marks next to a collapsed section header, shown when that section has at least one
     * selection; expanding a section or a reset hides them.
     */
    private ImageView checkGreenSize;
    private ImageView checkGreenColor;
    private ImageView checkGreenGender;
    private ImageView checkGreenBrand;

    /**
     * Arrow icons on the section headers: the right arrow while collapsed, the down arrow while
     * expanded.
     */
    private ImageView sCollapseColor;
    private ImageView sCollapseGender;
    private ImageView sCollapseBrand;
    private ImageView sCollapseSize;
    private ListView mSortList;
    private LinearLayout sPriceRangeLL;
    private TextView mMinPrice;
    private TextView mMaxPrice;
    private ScrollView mFiltersScroll;
    private RelativeLayout mSortRL;
    private OpenSemiBoldButton mbtnResetAll;
    private ScrollView mCategoriesScroll;
    private LinearLayout sSizeLL;
    private LinearLayout sBrandLL;
    private LinearLayout sGendersLL;
    private Context mContext;
    private LinearLayout mPriceRangeContainer;
    /**
     * Replaced by a new bar on every createPriceRangeSlider call; null until the first response
     * arrives, which filtersReset checks before touching any price state.
     */
    private RangeSeekBar<Integer> mseekbar_priceRangeCtrl;
    /**
     * Name of the third-level category currently shown bold; tapping a row whose name equals it
     * deselects instead of selects. It is set from prechosenCategory while the tree is built and
     * by third-level taps.
     */
    private String mSelectedChildCategory;
    private LinearLayout mLLReset;
    private OpenSemiBoldButton mBtnPerformFilters;
    /**
     * Currently chosen price bounds, sent out by filtersReApply and apiFiltersApply. They stay 0
     * until the first response sets them to the server bounds, and afterwards follow the bar
     * unless a new response replaces them.
     */
    public int priceMinSelected = 0;
    public int priceMaxSelected = 0;
    private LinearLayout sColorLL;
    /**
     * Single holder that receives the filter lists and price strings of each response;
     * generateFilterAdapters and updateFiltersAdapters wrap it in a one-element list for the
     * adapters.
     */
    private ProductM product = new ProductM();
    /**
     * Loading dialog built in onCreateView by initSpinnerDialog(false) and dismissed by
     * stopSpinnerDialog after a successful response and in onPause.
     */
    private ProgressDialog dialog;
    private String mChosenCategoryId = "";
    /**
     * Set together by the bar listener when the user moves a thumb. While either is set,
     * createPriceRangeSlider keeps the chosen price instead of taking the new server bounds;
     * filtersReset and filtersReApply clear them.
     */
    boolean userHasSelectedMin = false;
    boolean userHasSelectedMax = false;
    /**
     * Category tree from the last successful response, read by createCategoriesFromServerData.
     */
    private List<CategoryM> categoryListFromServer;
    private List<PersonM> mPersonList = new ArrayList<>();
    /**
     * Copy of the category tree, refilled on each rebuild and searched at the end of
     * createCategoriesFromServerData for the header count.
     */
    private List<CategoryM> mItemsCache = new ArrayList<>();

    /**
     * Order matters here: mContext must be set before initSpinnerDialog builds the dialog with it,
     * and categoryChanged is set before the request so the first successful response builds the
     * tree and adapters from scratch. The request goes out before initUiRefs and initPageData, but
     * enqueue delivers its callback later on the main thread, after this method has returned and
     * the adapters exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_filters, container, false);
        // Requires the fragment to be hosted as a child fragment, since getParentFragment()
        // returns null otherwise and this call would throw; the same parent is cast to
        // Fragment_ProductsOverview elsewhere in this class.
        mContext = getParentFragment().getContext();
        // Passing false only builds the non-cancelable dialog; nothing in this method shows it.
        initSpinnerDialog(false);
        categoryChanged = true;
        fetchServerData();
        initUiRefs(v);
        initPageData();
        return v;
    }

    /**
     * Dismisses the loading dialog if it is showing, so it does not stay up once the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopSpinnerDialog();
    }

    /**
     * Looks up every view this fragment uses and stores it in the fields; it has to run before
     * initPageData and before any response handling, which dereference these fields without null
     * checks.
     */
    void initUiRefs(View v) {

        sGridSize = (GridView_Expandable) v.findViewById(R.id.gvFilterSize);
        sGridColor = (GridView_Expandable) v.findViewById(R.id.gvFilterColor);
        sGridBrand = (GridView_Expandable) v.findViewById(R.id.gvBrands);
        sGridGender = (GridView_Expandable) v.findViewById(R.id.gvGenders);
        sCollapseColor = (ImageView) v.findViewById(R.id.ivCollapseColor);
        sCollapseSize = (ImageView) v.findViewById(R.id.imCollapseSize);
        sCollapseBrand = (ImageView) v.findViewById(R.id.imCollapseBrand);
        sCollapseGender = (ImageView) v.findViewById(R.id.imCollapseGender);
        checkGreenSize = (ImageView) v.findViewById(R.id.checkGreenSize);
        checkGreenBrand = (ImageView) v.findViewById(R.id.checkGreenBrand);
        checkGreenColor = (ImageView) v.findViewById(R.id.checkGreenColor);
        checkGreenGender = (ImageView) v.findViewById(R.id.checkGreenGender);
        // Section check marks start hidden because no selection exists yet.
        checkGreenSize.setVisibility(View.INVISIBLE);
        checkGreenBrand.setVisibility(View.INVISIBLE);
        checkGreenColor.setVisibility(View.INVISIBLE);
        checkGreenGender.setVisibility(View.INVISIBLE);
        sSizeWrapper = v.findViewById(R.id.llFiltersSizeWrapper);
        sColorWrapper = v.findViewById(R.id.llFilterColorWrapper);
        sBrandWrapper = v.findViewById(R.id.llFiltersBrandWrapper);
        sGenderWrapper = v.findViewById(R.id.llFiltersGenderWrapper);
        mLinearLayout = (LinearLayout) v.findViewById(R.id.llcategoriesList);
        mPriceRangeContainer = (LinearLayout) v.findViewById(R.id.llpriceRangeContainer);
        mSortList = (ListView) v.findViewById(R.id.lvSort);
        mBtnPerformFilters = (OpenSemiBoldButton) v.findViewById(R.id.btnFiltersOK);
        mbtnResetAll = (OpenSemiBoldButton) v.findViewById(R.id.btnresetAllFilters);
        mLLReset = (LinearLayout) v.findViewById(R.id.llReset);
        mCategoriesScroll = (ScrollView) v.findViewById(R.id.llwrapperForCategories);
        mFiltersScroll = (ScrollView) v.findViewById(R.id.svFilter);
        mSortRL = (RelativeLayout) v.findViewById(R.id.llwrapperForSort);
        sPriceRangeLL = (LinearLayout) v.findViewById(R.id.llfilterspriceRange);
        mMinPrice = (TextView) v.findViewById(R.id.tvfiltersminPrice);
        mMaxPrice = (TextView) v.findViewById(R.id.tvfiltersmaxPrice);
        sSizeLL = (LinearLayout) v.findViewById(R.id.llSizeFilter);
        sColorLL = (LinearLayout) v.findViewById(R.id.llColorFilter);
        sBrandLL = (LinearLayout) v.findViewById(R.id.llBrandFilter);
        sGendersLL = (LinearLayout) v.findViewById(R.id.llGenderFilter);
        sBrandFilterDividerLL = v.findViewById(R.id.llBrandFilter_Divider);
        sGenderFilterDividerLL = v.findViewById(R.id.llGenderFilter_Divider);
        sColorFilterDividerLL = v.findViewById(R.id.llColorFilterDivider);
        sSizeFilterDividerLL = v.findViewById(R.id.llSizeFilterDivider);


    }

    /**
     * Sets the starting panel state and wires adapters and listeners. Each filter section ends up
     * collapsed with a right arrow and Expanded false, so the first header tap in onClick takes
     * the expand branch.
     */
    void initPageData() {
        mLLReset.setVisibility(View.VISIBLE);
        mbtnResetAll.setVisibility(View.INVISIBLE);
        sGridSize.Expanded = true;
        sGridColor.Expanded = true;
        sGridBrand.Expanded = true;
        sGridGender.Expanded = true;
        sSizeWrapper.setVisibility(View.GONE);
        sGridSize.Expanded = false;
        sCollapseSize.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
        sBrandWrapper.setVisibility(View.GONE);
        sGridBrand.Expanded = false;
        sCollapseBrand.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
        sGenderWrapper.setVisibility(View.GONE);
        sGridGender.Expanded = false;
        sCollapseGender.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
        sColorWrapper.setVisibility(View.GONE);
        sGridColor.Expanded = false;
        sCollapseColor.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));

        // Appends each family member of the static user to mPersonList in order; the list is not
        // cleared first.
        for (int i = 0; i < PersonM.UserM.FamilyMembers.size(); i++) {
            PersonM person = PersonM.UserM.FamilyMembers.get(i);
            mPersonList.add(person);
        }

        // Each adapter reaches the fragment through a WeakReference; the size, brand and gender
        // click handlers do nothing once it has been cleared. All four adapters start empty and
        // are filled when the first response arrives.
        sGridSize.setAdapter(new SizeAdapter(new WeakReference<Fragment_FiltersOverview>(this), getActivity()));
        sGridColor.setAdapter(new ColorAdapter(new WeakReference<Fragment_FiltersOverview>(this)));
        sGridBrand.setAdapter(new BrandAdapter(new WeakReference<Fragment_FiltersOverview>(this), getActivity()));
        sGridGender.setAdapter(new GenderAdapter(new WeakReference<Fragment_FiltersOverview>(this), getActivity()));

        // All six clicks go to this fragment's onClick, which tells them apart by view id.
        mbtnResetAll.setOnClickListener(this);
        mBtnPerformFilters.setOnClickListener(this);
        sSizeLL.setOnClickListener(this);
        sColorLL.setOnClickListener(this);
        sBrandLL.setOnClickListener(this);
        sGendersLL.setOnClickListener(this);

        // sort options
        String[] arr_sortingList = mContext.getResources().getStringArray(R.array.arr_sorting);
        // Copies the resource array in order, so a row's position equals its index in
        // R.array.arr_sorting, which is the position AlertHelper.getSortEnum later receives.
        ArrayList<String> sortingList = new ArrayList<>();
        for (int i = 0; i < arr_sortingList.length; i++) {
            sortingList.add(arr_sortingList[i]);
        }

        // sort list adapter
        final ArrayAdapter<String> adapter = new SortOptionAdapter(mContext, sortingList);
        mSortList.setAdapter(adapter);
        // A tap stores the position in the adapter's static field and redraws the list so the
        // adapter can mark the chosen row. After a 500 ms delay the parent applies the matching
        // sort and refreshes its header with an empty string. The analytics event is sent right
        // away, before that sort runs.
        mSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                SortOptionAdapter.positionFromAlertDialog = position;
                adapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Fragment_ProductsOverview) getParentFragment()).ApplySort(AlertHelper.getSortEnum(position, mContext));
                        ((Fragment_ProductsOverview) getParentFragment()).updateHeader("");
                    }
                }, 500);

                // track
                String sortingChosen = String.valueOf(AlertHelper.getSortEnum(position, mContext));
                // The event label is String.valueOf of the sort value mapped from the tapped
                // position.
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                        .setCategory("Sorting")
                        .setAction("Select")
                        .setLabel(sortingChosen)
                        .build());

                AlertHelper.getSortEnum(position, mContext);

            }
        });
    }

    /**
     * Each section header toggles its wrapper with AnimHelper and keeps Expanded, the arrow and
     * the check mark in step. On collapse the check appears only if the adapter reports one or
     * more selections; two sizes chosen, for example, make checkGreenSize visible. On expand the
     * check is hidden whatever is selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSizeFilter:
                if (sGridSize.Expanded) {
                    AnimHelper.collapse(sSizeWrapper);
                    SizeAdapter adapter_size = (SizeAdapter) sGridSize.getAdapter();
                    sCollapseSize.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
                    if (adapter_size.GetSelections().size() >= 1) {
                        checkGreenSize.setVisibility(View.VISIBLE);
                    } else {
                        checkGreenSize.setVisibility(View.INVISIBLE);
                    }
                    sGridSize.Expanded = false;
                } else {
                    AnimHelper.expand(sSizeWrapper);
                    sCollapseSize.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_down));
                    sGridSize.Expanded = true;
                    checkGreenSize.setVisibility(View.INVISIBLE);
                }
                break;

            // Same toggle as the size section, applied to the brand grid and its own arrow and
            // check.
            case R.id.llBrandFilter:
                if (sGridBrand.Expanded) {
                    AnimHelper.collapse(sBrandWrapper);
                    BrandAdapter adapter_brand = (BrandAdapter) sGridBrand.getAdapter();
                    if (adapter_brand.GetSelections().size() >= 1) {
                        checkGreenBrand.setVisibility(View.VISIBLE);
                    } else {
                        checkGreenBrand.setVisibility(View.INVISIBLE);
                    }
                    sCollapseBrand.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
                    sGridBrand.Expanded = false;
                } else {
                    AnimHelper.expand(sBrandWrapper);
                    sCollapseBrand.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_down));
                    sGridBrand.Expanded = true;
                    checkGreenBrand.setVisibility(View.INVISIBLE);
                }
                break;

            // Same toggle again for the gender grid.
            case R.id.llGenderFilter:
                if (sGridGender.Expanded) {
                    AnimHelper.collapse(sGenderWrapper);
                    GenderAdapter adapter_gender = (GenderAdapter) sGridGender.getAdapter();
                    if (adapter_gender.GetSelections().size() >= 1) {
                        checkGreenGender.setVisibility(View.VISIBLE);
                    } else {
                        checkGreenGender.setVisibility(View.INVISIBLE);
                    }
                    sCollapseGender.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
                    sGridGender.Expanded = false;
                } else {
                    AnimHelper.expand(sGenderWrapper);

                    sCollapseGender.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_down));
                    sGridGender.Expanded = true;
                    checkGreenGender.setVisibility(View.INVISIBLE);
                }
                break;

            // Same toggle for the colour grid; its selections are counted through
            // ColorAdapter.GetSelections.
            case R.id.llColorFilter:
                if (sGridColor.Expanded) {
                    AnimHelper.collapse(sColorWrapper);
                    ColorAdapter adapter_color = (ColorAdapter) sGridColor.getAdapter();
                    if (adapter_color.GetSelections().size() >= 1) {
                        checkGreenColor.setVisibility(View.VISIBLE);
                    } else {
                        checkGreenColor.setVisibility(View.INVISIBLE);
                    }
                    sCollapseColor.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_right));
                    sGridColor.Expanded = false;
                } else {
                    AnimHelper.expand(sColorWrapper);
                    sGridColor.Expanded = true;
                    sCollapseColor.setImageDrawable(getResources().getDrawable(R.drawable.selector_vector_ic_arrow_down));
                    checkGreenColor.setVisibility(View.INVISIBLE);
                }
                break;

            // Waits 500 ms, then starts the product request through wsApi.filterapiProducts and
            // refreshes the parent header with an empty string. A screen view is sent only when
            // outletFilterCategoriesForAnalytics is non-empty, with that value as the screen name.
            case R.id.btnFiltersOK:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wsApi.filterapiProducts();
                        ((Fragment_ProductsOverview) getParentFragment()).updateHeader("");
                        if(!TextUtils.isEmpty(Fragment_ProductsOverview.outletFilterCategoriesForAnalytics)) {
                            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(Fragment_ProductsOverview.outletFilterCategoriesForAnalytics);
                            App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
                        }
                    }
                }, 500);
                break;

            // Resets the bar and all selections, then recomputes the reset button. After
            // filtersReset the four lists are empty and, once a bar exists, the labels equal
            // absMinPrice and absMaxPrice with both user flags false, so hideOrShowReset finds
            // nothing chosen and hides the button.
            case R.id.btnresetAllFilters:
                filterReset = true;
                filtersReset();
                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                        .setCategory("Filter")
                        .setAction("Reset all filters")
                        .setLabel("Reset all filters")
                        .build());
                hideOrShowReset(false);
                break;
        }
    }

    /**
     * Set true by the reset button and back to false at the end of hideOrShowReset, so it is true
     * only while that reset runs.
     */
    boolean filterReset = false;
    /**
     * When true, the next successful response rebuilds the category tree, reloads the adapters
     * from scratch and clears selections, then sets it back to false. onCreateView and
     * filterCategoryApply set it.
     */
    public boolean categoryChanged = false;
    /**
     * Retrofit service built on the first fetch of this fragment instance and reused for later
     * fetches.
     */
    wsApi.RetrofitRequestService networkService;

    //  fetch server data
    void fetchServerData() {
        // Requests the filter values for the current listing. With a non-empty searchQuery the
        // keyword is sent and link stays the empty string; otherwise link is the current
        // OutletLink and keyword is not assigned here.
        wsApi.startCurrentFetch();

        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }

        final ProductOverviewDto filtersReqDto = new ProductOverviewDto();
        filtersReqDto.link = "";
        // Paging values are sent as strings: page size "10" at offset "0".
        filtersReqDto.pageSize = "10";
        filtersReqDto.offset = "0";


        // searchQuery must be non-null, because equals is called on it.
        if (!DealOrOutlet.Instance().searchQuery.equals("")) {
            filtersReqDto.keyword = DealOrOutlet.Instance().searchQuery;
        } else {
            filtersReqDto.link = DealOrOutlet.Instance().OutletLink;
        }

        // enqueue returns at once; the callbacks below run later, and on Android Retrofit delivers
        // them on the main thread, which lets them touch views directly.
        Call<ResponseDtoProductAll> resp = networkService.Products_CategoriesFilter(filtersReqDto);
        resp.enqueue(new Callback<ResponseDtoProductAll>() {
            @Override
            public void onResponse(Call<ResponseDtoProductAll> call, Response<ResponseDtoProductAll> resp) {
                try {

                    // Only a successful HTTP status is handled. Otherwise nothing happens: the
                    // dialog stays as it is and categoryChanged keeps its value, so a later
                    // successful response still performs a pending rebuild.
                    if (resp.isSuccessful()) {
                        // Copies all filter lists and price strings into the shared holder before
                        // any adapter reads it; a null body throws here and lands in the catch
                        // below.
                        product.BrandFilter = resp.body().BrandFilter;
                        product.SizeFilter = resp.body().SizeFilter;
                        product.ColorFilter = resp.body().ColorFilter;
                        product.GenderFilter = resp.body().GendersFilter;
                        product.MaxPriceFilter = resp.body().MaxPriceFilter;
                        product.MinPriceFilter = resp.body().MinPriceFilter;
                        categoryListFromServer = resp.body().CategoriesFilter;
                        // On a category change the tree is rebuilt, the adapters are cleared and
                        // refilled, and selections are reset. updateFiltersAdapters then runs as
                        // well, reloading the same values without clearing, so the size, brand and
                        // gender lists gain nothing new, the colour list is rebuilt once more and
                        // the price bar is created a second time.
                        if (categoryChanged) {
                            createCategoriesFromServerData();
                            generateFilterAdapters();
                            filtersReset();
                        }
                        updateFiltersAdapters();
                        stopSpinnerDialog();
                        // Cleared only after the steps above succeed; if any of them throws, the
                        // catch skips this line and the next successful response tries the rebuild
                        // again.
                        categoryChanged = false;
                    }
                } catch (Exception e) {
                    Log.d("category filters","error on response");
                }
            }

            @Override
            public void onFailure(Call<ResponseDtoProductAll> call, Throwable t) {
                Log.d("category filters","error on response "+t.getMessage());
            }
        });
    }


    /**
     * Price bounds of the last response after truncation to int; both are 0 before the first
     * response.
     */
    int absMinPrice;
    int absMaxPrice;

    /**
     * Rebuilds the price bar from the string bounds in prod. Each string is parsed as a double and
     * cast to int, which truncates, so "149.99" becomes 149. A null or non-numeric string throws,
     * and on the response path the catch there logs it.
     */
    void createPriceRangeSlider(final ProductM prod) {
        final int tempMaxPrice = (int) Double.parseDouble(prod.MaxPriceFilter);
        final int tempMinPrice = (int) Double.parseDouble(prod.MinPriceFilter);

        absMinPrice = tempMinPrice;
        absMaxPrice = tempMaxPrice;

        // A user's own choice survives later responses; otherwise the selection follows the new
        // bounds. Example: bounds 10..200, the user picks 50..120, then a response with bounds
        // 20..150 keeps 50 and 120 while the bar spans 20..150. This method does not clamp the
        // chosen values to the new bounds.
        if (!userHasSelectedMin) {
            priceMinSelected = tempMinPrice;
        }
        if (!userHasSelectedMax) {
            priceMaxSelected = tempMaxPrice;
        }
        mMinPrice.setText("" + priceMinSelected);
        mMaxPrice.setText("" + priceMaxSelected);

        // Detaches the listener from the previous bar, so that bar, once replaced, can no longer
        // write into the price fields.
        if (mseekbar_priceRangeCtrl != null) {
            mseekbar_priceRangeCtrl.setOnRangeSeekBarChangeListener(null);
        }
        mseekbar_priceRangeCtrl = new RangeSeekBar<Integer>(absMinPrice, absMaxPrice, getActivity());
        // DEFAULT_COLOR is a static field of RangeSeekBar, assigned here after this bar has been
        // constructed.
        RangeSeekBar.DEFAULT_COLOR = getResources().getColor(R.color.PR_01);
        mseekbar_priceRangeCtrl.setSelectedMinValue(priceMinSelected);
        mseekbar_priceRangeCtrl.setSelectedMaxValue(priceMaxSelected);

        mseekbar_priceRangeCtrl.setColorFilter(ContextCompat.getColor(getActivity(), R.color.PR_01));
        // Set the listener
        mseekbar_priceRangeCtrl.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                mMinPrice.setText(minValue.toString());
                mMaxPrice.setText(maxValue.toString());
                priceMinSelected = minValue;
                priceMaxSelected = maxValue;
                userHasSelectedMax = true;
                userHasSelectedMin = true;
                hideOrShowReset(true);
            }
        });

        // The container holds only the newest bar.
        mPriceRangeContainer.removeAllViews();
        mPriceRangeContainer.addView(mseekbar_priceRangeCtrl);


        // Hides the whole price section when the bounds look empty: a maximum of 0, or a minimum
        // equal to Integer.MAX_VALUE, which the double-to-int cast yields for any value at or
        // above it. Example: MaxPriceFilter "0" gives absMaxPrice 0 and hides it, and "0.9" also
        // truncates to 0 and hides it.
        if (absMinPrice == Integer.MAX_VALUE || absMaxPrice == 0) {
            sPriceRangeLL.setVisibility(View.GONE);
        } else {
            sPriceRangeLL.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Full rebuild used after a category change. It hides the reset button, shows each section
     * only when its list has entries, clears and refills the size, brand and gender lists,
     * rebuilds the colour list and recreates the bar. A null filter list throws at the size()
     * checks.
     */
    public void generateFilterAdapters() {

        mbtnResetAll.setVisibility(View.INVISIBLE);
        List<ProductM> products = new ArrayList<>();
        // here we fake product and assign filters lists
        products.add(product);
        // show or hide filters based on data size
        sGendersLL.setVisibility(product.GenderFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sSizeLL.setVisibility(product.SizeFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sBrandLL.setVisibility(product.BrandFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sColorLL.setVisibility(product.ColorFilter.size() > 0 ? View.VISIBLE : View.GONE);


        // Dividers follow the same rule as their sections, so an empty section leaves no divider
        // behind.
        sGenderFilterDividerLL.setVisibility(product.GenderFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sSizeFilterDividerLL.setVisibility(product.SizeFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sBrandFilterDividerLL.setVisibility(product.BrandFilter.size() > 0 ? View.VISIBLE : View.GONE);
        sColorFilterDividerLL.setVisibility(product.ColorFilter.size() > 0 ? View.VISIBLE : View.GONE);

        // send to all adapters this list
        ColorAdapter adapter_color = (ColorAdapter) sGridColor.getAdapter();
        // ColorAdapter has no from-scratch flag; its ReloadAdapter builds a new list every time
        // and carries selections over only by hex.
        adapter_color.ReloadAdapter(products);
        SizeAdapter adapter_size = (SizeAdapter) sGridSize.getAdapter();
        adapter_size.ReloadAdapter(products, true);
        BrandAdapter adapter_brand = (BrandAdapter) sGridBrand.getAdapter();
        adapter_brand.ReloadAdapter(products, true);
        GenderAdapter adapter_gender = (GenderAdapter) sGridGender.getAdapter();
        adapter_gender.ReloadAdapter(products, true);
        createPriceRangeSlider(product);
    }

    /**
     * Merges the latest response into the adapters without clearing. Size, brand and gender
     * entries already present keep their place and selection, and unseen names are added, so those
     * lists grow until the next category change. Example: sizes S and M, then a response with S
     * and L, leave S, M and L in SizeSortUtil order. The colour list becomes exactly the
     * response's colours. Section visibility is not recomputed here.
     */
    public void updateFiltersAdapters() {
        List<ProductM> products = new ArrayList<>();
        // here we fake product and assign filters lists
        products.add(product);

        // send to all adapters this list
        ColorAdapter adapter_color = (ColorAdapter) sGridColor.getAdapter();
        adapter_color.ReloadAdapter(products);
        SizeAdapter adapter_size = (SizeAdapter) sGridSize.getAdapter();
        adapter_size.ReloadAdapter(products, false);
        BrandAdapter adapter_brand = (BrandAdapter) sGridBrand.getAdapter();
        adapter_brand.ReloadAdapter(products, false);
        GenderAdapter adapter_gender = (GenderAdapter) sGridGender.getAdapter();
        adapter_gender.ReloadAdapter(products, false);
        createPriceRangeSlider(product);
    }

    /**
     * The bar, labels and userHasSelected flags go back to the bounds of the last response only
     * when a bar exists; before the first response, only the sections and selections are cleared.
     */
    void filtersReset() {
        if (mseekbar_priceRangeCtrl != null) {
            mMinPrice.setText("" + absMinPrice);
            mMaxPrice.setText("" + absMaxPrice);

            mseekbar_priceRangeCtrl.setSelectedMinValue(absMinPrice);
            mseekbar_priceRangeCtrl.setSelectedMaxValue(absMaxPrice);

            priceMinSelected = absMinPrice;
            priceMaxSelected = absMaxPrice;
            userHasSelectedMin = false;
            userHasSelectedMax = false;
        }
        // Collapses all four wrappers and hides their check marks whether or not each section was
        // open.
        AnimHelper.collapse(sGenderWrapper);
        AnimHelper.collapse(sBrandWrapper);
        AnimHelper.collapse(sSizeWrapper);
        AnimHelper.collapse(sColorWrapper);
        checkGreenSize.setVisibility(View.INVISIBLE);
        checkGreenBrand.setVisibility(View.INVISIBLE);
        checkGreenColor.setVisibility(View.INVISIBLE);
        checkGreenGender.setVisibility(View.INVISIBLE);
        // Clears IsSelected in every adapter; the colour adapter also empties its hex list.
        ColorAdapter adapter_color = (ColorAdapter) sGridColor.getAdapter();
        adapter_color.ResetSelections();
        SizeAdapter adapter_size = (SizeAdapter) sGridSize.getAdapter();
        adapter_size.ResetSelections();
        BrandAdapter adapter_brand = (BrandAdapter) sGridBrand.getAdapter();
        adapter_brand.ResetSelections();
        GenderAdapter adapter_gender = (GenderAdapter) sGridGender.getAdapter();
        adapter_gender.ResetSelections();
    }

    /**
     * Sends the current selections as adapter model objects through localFilters, together with
     * the chosen price and a price-changed flag. Does nothing when no callback is bound.
     */
    public void filtersReApply() {
        if (mFiltersChangeCallbacks != null) {
            boolean priceChanged = false;

            // A bar move since the last call counts as a price change. The flags are consumed
            // here, so a later call without a new move depends only on the label check below, and
            // the next response replaces the chosen range with the server bounds in
            // createPriceRangeSlider.
            if (userHasSelectedMax || userHasSelectedMin) {
                priceChanged = true;
                userHasSelectedMax = false;
                userHasSelectedMin = false;
            }

            // && binds tighter than ||, so this reads: min label above absMinPrice, or max label
            // below absMaxPrice. Example: bounds 10..200 with labels 10 and 150 gives 150 < 200, a
            // change; labels 10 and 200 give none. The labels hold integer text written by this
            // class.
            if (!TextUtils.isEmpty(mMinPrice.getText().toString()) && Double.parseDouble(mMinPrice.getText().toString()) > absMinPrice ||
                    !TextUtils.isEmpty(mMaxPrice.getText().toString()) && Double.parseDouble(mMaxPrice.getText().toString()) < absMaxPrice) {
                priceChanged = true;
            }

            // local filters
            mFiltersChangeCallbacks.localFilters(
                    priceChanged,
                    mChosenCategoryId,
                    priceMinSelected,
                    priceMaxSelected,
                    ((SizeAdapter) sGridSize.getAdapter()).GetSelections(),
                    ((ColorAdapter) sGridColor.getAdapter()).GetSelections(),
                    ((BrandAdapter) sGridBrand.getAdapter()).GetSelections(),
                    ((GenderAdapter) sGridGender.getAdapter()).GetSelections());
        }
    }


    /**
     * Collects selections as strings for server-side filtering: brand codes, gender codes, colour
     * names, colour hex strings and size codes, each copied into a new list held by its field
     * before being passed on.
     */
    public void apiFiltersApply() {
        // initalize selected
        mSelectedBrands = new ArrayList<>();
        mSelectedBrands.addAll(((BrandAdapter) sGridBrand.getAdapter()).GetSelectionsString());

        mSelectedGenders = new ArrayList<>();
        mSelectedGenders.addAll(((GenderAdapter) sGridGender.getAdapter()).GetSelectionsString());

        mSelectedColors = new ArrayList<>();
        mSelectedColors.addAll(((ColorAdapter) sGridColor.getAdapter()).GetSelectionsString());

        mSelectedColorsHex = new ArrayList<>();
        mSelectedColorsHex.addAll(((ColorAdapter) sGridColor.getAdapter()).GetSelectionsStringHex());

        mSelectedSizes = new ArrayList<>();
        mSelectedSizes.addAll(((SizeAdapter) sGridSize.getAdapter()).GetSelectionsString());

        // Display texts of the selected sizes, in the same list order as the size codes.
        ArrayList<String> selectedSizeText = new ArrayList<>();
        selectedSizeText.addAll(((SizeAdapter) sGridSize.getAdapter()).GetSelectionsStringText());

        // There is no null check here, so bindWithOutlet must have been called first. Sizes go out
        // twice, as codes and as display text. Colors go out as names plus the hex list in tap
        // order. The price is sent as currently selected, whether or not the user moved the bar.
        mFiltersChangeCallbacks.serverFilters(mSelectedBrands, mSelectedColors, mSelectedSizes, mSelectedGenders, priceMinSelected, priceMaxSelected, mSelectedColorsHex, selectedSizeText);
    }

    /**
     * Starts a refetch marked as a category change, so its reply rebuilds the tree and clears
     * selections, and tells the callback about the new category. The request is sent before the
     * callback runs; the reply arrives later.
     */
    public void filterCategoryApply(String selected) {
        categoryChanged = true;
        fetchServerData();
        if (mFiltersChangeCallbacks != null) {
            mFiltersChangeCallbacks.onCategoryChanged(selected);
        }
    }

    /**
     * Refreshes the snapshot fields from the adapters, as apiFiltersApply does minus the size
     * texts, and shows the reset button when anything is chosen. Visibility is computed from the
     * adapters and the price state at the moment of the call.
     */
    public void hideOrShowReset(boolean toShow) {
        // initalize selected
        mSelectedBrands = new ArrayList<>();
        mSelectedBrands.addAll(((BrandAdapter) sGridBrand.getAdapter()).GetSelectionsString());

        mSelectedGenders = new ArrayList<>();
        mSelectedGenders.addAll(((GenderAdapter) sGridGender.getAdapter()).GetSelectionsString());

        mSelectedColors = new ArrayList<>();
        mSelectedColors.addAll(((ColorAdapter) sGridColor.getAdapter()).GetSelectionsString());

        mSelectedColorsHex = new ArrayList<>();
        mSelectedColorsHex.addAll(((ColorAdapter) sGridColor.getAdapter()).GetSelectionsStringHex());

        mSelectedSizes = new ArrayList<>();
        mSelectedSizes.addAll(((SizeAdapter) sGridSize.getAdapter()).GetSelectionsString());

        boolean emptySelections = false;
        boolean priceChanged = false;

        // The flags are read but not cleared here, unlike in filtersReApply.
        if (userHasSelectedMax || userHasSelectedMin) {
            priceChanged = true;
        }

        if (!TextUtils.isEmpty(mMinPrice.getText().toString()) && Double.parseDouble(mMinPrice.getText().toString()) > absMinPrice ||
                !TextUtils.isEmpty(mMaxPrice.getText().toString()) && Double.parseDouble(mMaxPrice.getText().toString()) < absMaxPrice) {
            priceChanged = true;
        }

        // The button hides only when all four lists are empty and the price is unchanged; one
        // chosen colour, or a bar at 10..150 within bounds 10..200, makes it visible. Colours are
        // counted by name, not by the hex list.
        if (mSelectedSizes.isEmpty() && mSelectedColors.isEmpty() && mSelectedBrands.isEmpty() && mSelectedGenders.isEmpty() && !priceChanged) {
            emptySelections = true;
        }

        // Ends the reset window that the reset button opened.
        filterReset = false;
        if (emptySelections) {
            mbtnResetAll.setVisibility(View.INVISIBLE);
        } else {
            mbtnResetAll.setVisibility(View.VISIBLE);

        }
    }

    // register the filter callbacks
    public void bindWithOutlet(iFiltersUpdate callbacks) {
        // Replaces any callback registered earlier; the fragment keeps only one.
        this.mFiltersChangeCallbacks = callbacks;
    }

    /**
     * Backs the size grid with FilterSizeM models. Rows are unique by display text and kept in
     * SizeSortUtil order, and selection lives in each model's IsSelected flag, which survives
     * reloads that do not clear the list.
     */
    public class SizeAdapter extends BaseAdapter {
        WeakReference<Fragment_FiltersOverview> wref_frag;
        Activity activity;
        public List<FilterSizeM> mSizeItems = new ArrayList<>();
        boolean alreadyChecked = false;

        public SizeAdapter(WeakReference<Fragment_FiltersOverview> frag, Activity activity) {
            wref_frag = frag;
            this.activity = activity;
        }

        /**
         * With createFromScratch the list is emptied first and every size comes back unselected.
         * Otherwise existing models, IsSelected included, stay in place and only sizes with new
         * text are appended before sorting.
         */
        public void ReloadAdapter(List<ProductM> products, boolean createFromScratch) {
            if (createFromScratch) {
                mSizeItems.clear();
            }
            for (ProductM prod : products) {
                for (int i = 0; i < prod.SizeFilter.size(); i++) {
                    FilterSizeM filterSizeM = new FilterSizeM();
                    filterSizeM.IsAvailable = true;
                    filterSizeM.SizeText = prod.SizeFilter.get(i).getName();
                    filterSizeM.IsSelected = false;
                    filterSizeM.SizeCode = prod.SizeFilter.get(i).getCode();
                    //check to see if object is not added to list
                    boolean found = false;
                    // Duplicates are matched by SizeText alone, so two server entries with the
                    // same name and different codes keep only the first code; "M" with code a
                    // followed by "M" with code b leaves one row carrying a.
                    if (filterSizeM.IsAvailable) {
                        for (FilterSizeM m : mSizeItems) {
                            if (m.SizeText.equals(filterSizeM.SizeText)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    // if object is not in the list add it
                    if (!found && filterSizeM.IsAvailable) {
                        mSizeItems.add(filterSizeM);
                    }
                }
            }

            // sort the sizes
            Collections.sort(mSizeItems, new SizeSortUtil());

            // Redraws the grid after the merge and sort.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSizeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mSizeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a recycled or newly inflated row to the model at position. Text colour and check
         * mark are set in both branches, so a recycled row shows its new model's state; for an
         * available model a new click listener closing over that model is set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflation goes through the fragment held by the weak reference, and the row is
                // inflated without a parent.
                v = LayoutInflater.from(wref_frag.get().getActivity()).inflate(R.layout.item_filter_size, null);
            }
            final TextView text = (TextView) v.findViewById(R.id.filters_sizeItem_text);
            final ImageView check = (ImageView) v.findViewById(R.id.filters_colorSizeItem_check);
            final FilterSizeM model = (FilterSizeM) getItem(position);
            text.setText(model.SizeText);
            if (model.IsSelected) {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                check.setVisibility(View.VISIBLE);
            } else {
                if (model.IsAvailable) {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                } else {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
                }
                check.setVisibility(View.INVISIBLE);
            }

            // A tap flips IsSelected and repaints this row directly instead of notifying the
            // adapter, sends an analytics event, then lets the fragment recompute the reset
            // button.
            if (model.IsAvailable) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens once the weak reference has been cleared.
                        if (wref_frag.get() != null) {
                            if (model.IsSelected) {
                                model.IsSelected = false;
                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                                check.setVisibility(View.INVISIBLE);

                                // track
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("Unselect")
                                        .setLabel("Size: " + model.SizeText)
                                        .build());

                                hideOrShowReset(false);
                            } else {
                                model.IsSelected = true;
                                // track
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("Select")
                                        .setLabel("Size: " + model.SizeText)
                                        .build());

                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                                check.setVisibility(View.VISIBLE);
                                hideOrShowReset(true);
                            }
                        }
                    }
                });
            } else {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
            }
            return v;
        }

        /**
         * Selected models in current list order, which is the sorted order.
         */
        public List<FilterSizeM> GetSelections() {
            List<FilterSizeM> selectedSizes = new ArrayList<>();
            for (FilterSizeM sizeM : mSizeItems) {
                if (sizeM.IsSelected) {
                    selectedSizes.add(sizeM);
                }
            }
            return selectedSizes;
        }

        /**
         * Server codes of the selected sizes, in list order; apiFiltersApply sends these.
         */
        public List<String> GetSelectionsString() {
            List<String> selectedSizes = new ArrayList<>();
            for (FilterSizeM sizeM : mSizeItems) {
                if (sizeM.IsSelected) {
                    selectedSizes.add(sizeM.SizeCode);
                }
            }
            return selectedSizes;
        }

        /**
         * Display texts of the selected sizes, in the same order as GetSelectionsString.
         */
        public List<String> GetSelectionsStringText() {
            List<String> selectedSizes = new ArrayList<>();
            for (FilterSizeM sizeM : mSizeItems) {
                if (sizeM.IsSelected) {
                    selectedSizes.add(sizeM.SizeText);
                }
            }
            return selectedSizes;
        }

        /**
         * Clears every flag and redraws; the entries themselves are kept.
         */
        public void ResetSelections() {
            for (FilterSizeM sizeM : mSizeItems) {
                sizeM.IsSelected = false;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Same scheme as SizeAdapter for brands: rows unique by Brand name, sorted by BrandSortUtil,
     * selection in IsSelected, and GetSelectionsString returns brand codes.
     */
    public class BrandAdapter extends BaseAdapter {
        WeakReference<Fragment_FiltersOverview> wref_frag;
        Activity activity;
        public List<FilterBrandM> mBrandItems = new ArrayList<>();
        boolean alreadyChecked = false;

        public BrandAdapter(WeakReference<Fragment_FiltersOverview> frag, Activity activity) {
            wref_frag = frag;
            this.activity = activity;
        }

        /**
         * createFromScratch empties the list first, as for sizes, so a category change starts
         * every brand unselected.
         */
        public void ReloadAdapter(List<ProductM> products, boolean createFromScratch) {

            if (createFromScratch) {
                mBrandItems.clear();
            }
            // cache is the same list object as mBrandItems, not a copy. After a clear it is empty,
            // so no selection carries over. Without a clear, a name already present is found by
            // the duplicate check below, and the existing entry keeps its selection.
            List<FilterBrandM> cache = mBrandItems;

            // Each server brand is compared by name; when a name repeats, the code of its first
            // entry is the one kept.
            for (ProductM prod : products) {
                for (int i = 0; i < prod.BrandFilter.size(); i++) {
                    FilterBrandM brandM = new FilterBrandM();
                    brandM.Brand = prod.BrandFilter.get(i).getName();
                    brandM.Code = prod.BrandFilter.get(i).getCode();
                    brandM.IsAvailable = true;
                    brandM.IsSelected = false;
                    for (FilterBrandM cacheItem : cache) {
                        if (cacheItem.Brand.equals(brandM.Brand)) {
                            if (cacheItem.IsSelected) {
                                brandM.IsSelected = true;
                                break;
                            }
                        }
                    }
                    boolean found = false;
                    for (FilterBrandM m : mBrandItems) {
                        if (m.Brand.equals(brandM.Brand)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mBrandItems.add(brandM);
                    }
                }
            }

            // Sorted after merging, so a newly added brand lands in BrandSortUtil order rather
            // than at the end.
            Collections.sort(mBrandItems, new BrandSortUtil());

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mBrandItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mBrandItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Brand rows reuse the size row layout and its view ids.
                v = LayoutInflater.from(wref_frag.get().getActivity()).inflate(R.layout.item_filter_size, null);
            }
            final TextView text = (TextView) v.findViewById(R.id.filters_sizeItem_text);
            final ImageView check = (ImageView) v.findViewById(R.id.filters_colorSizeItem_check);
            final FilterBrandM model = (FilterBrandM) getItem(position);
            text.setText(model.Brand);
            if (model.IsSelected) {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                check.setVisibility(View.VISIBLE);
            } else {
                if (model.IsAvailable) {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                } else {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
                }
                check.setVisibility(View.INVISIBLE);
            }
            if (model.IsAvailable) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (wref_frag.get() != null) {
                            if (model.IsSelected) {
                                model.IsSelected = false;

                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                                check.setVisibility(View.INVISIBLE);

                                // track
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("UnSelect")
                                        .setLabel("Brand: " + model.Brand)
                                        .build());

                                hideOrShowReset(false);
                            } else {
                                // track
                                model.IsSelected = true;
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("Select")
                                        .setLabel("Brand: " + model.Brand)
                                        .build());

                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                                check.setVisibility(View.VISIBLE);
                                hideOrShowReset(true);
                            }
                        }
                    }
                });
            } else {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
            }
            return v;
        }


        public List<FilterBrandM> GetSelections() {
            List<FilterBrandM> selectedBrands = new ArrayList<>();
            for (FilterBrandM brandM : mBrandItems) {
                if (brandM.IsSelected) {
                    selectedBrands.add(brandM);
                }
            }
            return selectedBrands;
        }

        /**
         * Server codes of the selected brands, in sorted list order; apiFiltersApply sends these.
         */
        public List<String> GetSelectionsString() {
            List<String> selectedBrands = new ArrayList<>();
            for (FilterBrandM brandM : mBrandItems) {
                if (brandM.IsSelected) {
                    selectedBrands.add(brandM.Code);
                }
            }
            return selectedBrands;
        }

        /**
         * Clears every brand flag and redraws; the entries stay.
         */
        public void ResetSelections() {
            for (FilterBrandM brandM : mBrandItems) {
                brandM.IsSelected = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Backs the colour grid. Unlike the other adapters it rebuilds its model list on each reload,
     * keeps the server order without sorting, has no availability flag, and tracks selected hex
     * strings in a separate list in tap order.
     */
    public class ColorAdapter extends BaseAdapter {
        WeakReference<Fragment_FiltersOverview> wref_frag;
        public List<FilterColorM> mColorItems = new ArrayList<>();
        /**
         * Changed only by taps and ResetSelections; ReloadAdapter leaves it untouched, so its
         * contents do not depend on which colours the current list holds.
         */
        List<String> selectedColorsHex = new ArrayList<>();

        public ColorAdapter(WeakReference<Fragment_FiltersOverview> frag) {
            wref_frag = frag;
        }

        /**
         * Builds a new list from the response and keeps the old one as cache, so a colour whose
         * hex was selected before comes back selected.
         */
        public void ReloadAdapter(List<ProductM> products) {

            List<FilterColorM> cache = mColorItems;
            mColorItems = new ArrayList<>();

            for (ProductM prod : products) {
                for (int i = 0; i < prod.ColorFilter.size(); i++) {
                    // Entries whose name is null or empty are skipped, because that name is both
                    // the colour string and the key.
                    if (!TextUtils.isEmpty(prod.ColorFilter.get(i).getName())) {
                        FilterColorM filterColorM = new FilterColorM();

                        // The server name is the colour string given to Color.parseColor and
                        // stored as ColorHex; the server code becomes ColorName. "#FF0000" parses
                        // to 0xFFFF0000, while a string parseColor rejects throws
                        // IllegalArgumentException and leaves ColorCode at -1 with the same text
                        // fields.
                        try {
                            filterColorM.ColorCode = Color.parseColor(prod.ColorFilter.get(i).getName());
                            filterColorM.ColorHex = prod.ColorFilter.get(i).getName();
                            filterColorM.ColorName = prod.ColorFilter.get(i).getCode();
                        } catch (Exception ex) {
                            filterColorM.ColorCode = -1;
                            filterColorM.ColorHex = prod.ColorFilter.get(i).getName();
                            filterColorM.ColorName = prod.ColorFilter.get(i).getCode();
                        }

                        // Starts unselected; the cache loop below turns it on when a selected old
                        // entry has the same hex.
                        filterColorM.IsSelected = false;

                        for (FilterColorM cacheItem : cache) {
                            if (cacheItem.ColorHex.equals(filterColorM.ColorHex)) {
                                if (cacheItem.IsSelected) {
                                    filterColorM.IsSelected = true;
                                    break;
                                }
                            }
                        }

                        // Only the first entry per hex is kept, so a repeated hex with a different
                        // code keeps the first name.
                        boolean found = false;
                        for (FilterColorM m : mColorItems) {
                            if (m.ColorHex.equals(filterColorM.ColorHex)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            mColorItems.add(filterColorM);
                        }
                    }
                }
            }
            // Redraws the grid with the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mColorItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mColorItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a swatch: background from ColorCode or the special cases below, pink border and
         * check when selected, gray border otherwise. A new click listener closing over the
         * current model is set on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflated with the application instance as context and without a parent.
                v = LayoutInflater.from(App_Seldevel.Instance).inflate(R.layout.item_filter_color, null);
            }
            final ImageView border = (ImageView) v.findViewById(R.id.filters_colorItem_border);
            final TextView backSpace = (TextView) v.findViewById(R.id.filters_colorItem_bg);
            final ImageView check = (ImageView) v.findViewById(R.id.filters_colorSizeItem_check);
            final FilterColorM model = (FilterColorM) getItem(position);

            // Color.parseColor("#ffffff") returns 0xFFFFFFFF, which as an int is -1. That is the
            // same value the parse-failure branch stores, so -1 stands for both white and an
            // unreadable string, and the ColorHex text has to tell them apart. "colorful" gets the
            // drawable, "#ffffff" in any case gets white, and any other value with code -1 gets no
            // background, so a recycled swatch drops its previous colour.
            if (model.ColorCode == -1) {
                if (model.ColorHex.equals("colorful")) {
                    backSpace.setBackground(wref_frag.get().getActivity().getResources().getDrawable(R.drawable.colorful));
                } else if (model.ColorHex.equalsIgnoreCase("#ffffff")) {
                    backSpace.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    backSpace.setBackground(null);
                }
            } else {
                backSpace.setBackgroundColor(model.ColorCode);
            }

            if (model.IsSelected) {
                check.setVisibility(View.VISIBLE);
                border.setImageResource(R.drawable.rectangle_rounded_corners_pink);
            } else {
                check.setVisibility(View.INVISIBLE);
                border.setImageResource(R.drawable.rectangle_rounded_corners_gray);
            }
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting removes the first equal string from the hex list; selecting
                    // appends the hex of the item at this row's position, so the list keeps tap
                    // order.
                    if (model.IsSelected) {
                        model.IsSelected = false;

                        check.setVisibility(View.INVISIBLE);
                        border.setImageResource(R.drawable.rectangle_rounded_corners_gray);
                        selectedColorsHex.remove(model.ColorHex);

                        // track color
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                .setCategory("Filter")
                                .setAction("UnSelect")
                                .setLabel("Color: " + model.ColorHex)
                                .build());
                        hideOrShowReset(false);
                    } else {
                        model.IsSelected = true;

                        // track color
                        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                .setCategory("Filter")
                                .setAction("Select")
                                .setLabel("Color: " + model.ColorHex)
                                .build());

                        check.setVisibility(View.VISIBLE);
                        border.setImageResource(R.drawable.rectangle_rounded_corners_pink);

                        selectedColorsHex.add(mColorItems.get(position).ColorHex);

                        hideOrShowReset(true);
                    }
                }
            });
            return v;
        }

        public List<FilterColorM> GetSelections() {
            List<FilterColorM> selectedColors = new ArrayList<>();
            for (FilterColorM colorM : mColorItems) {
                if (colorM.IsSelected) {
                    selectedColors.add(colorM);
                }
            }
            return selectedColors;
        }

        /**
         * Returns ColorName values, which come from the server code field; apiFiltersApply sends
         * these as the colour selection.
         */
        public List<String> GetSelectionsString() {
            List<String> selectedColors = new ArrayList<>();
            for (FilterColorM colorM : mColorItems) {
                if (colorM.IsSelected) {
                    selectedColors.add(colorM.ColorName);
                }
            }
            return selectedColors;
        }

        /**
         * Returns the adapter's own list, not a copy; the fragment copies it with addAll before
         * keeping it.
         */
        public List<String> GetSelectionsStringHex() {
            return selectedColorsHex;
        }
        /**
         * Clears every flag and the hex list, then redraws.
         */
        public void ResetSelections() {
            for (FilterColorM colorM : mColorItems) {
                colorM.IsSelected = false;
            }
            selectedColorsHex.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Same scheme as BrandAdapter for genders: rows unique by Gender name, sorted by
     * GenderSortUtil, and GetSelectionsString returns gender codes.
     */
    public class GenderAdapter extends BaseAdapter {
        WeakReference<Fragment_FiltersOverview> wref_frag;
        Activity activity;
        public List<FilterGenderM> mGenderItems = new ArrayList<>();
        boolean alreadyChecked = false;

        public GenderAdapter(WeakReference<Fragment_FiltersOverview> frag, Activity activity) {
            wref_frag = frag;
            this.activity = activity;
        }

        /**
         * Works like BrandAdapter.ReloadAdapter, with Gender as the key for both carried selection
         * and duplicates.
         */
        public void ReloadAdapter(List<ProductM> products, boolean createFromScratch) {

            if (createFromScratch) {
                mGenderItems.clear();
            }
            List<FilterGenderM> cache = mGenderItems;

            for (ProductM prod : products) {
                for (int i = 0; i < prod.GenderFilter.size(); i++) {
                    FilterGenderM genderM = new FilterGenderM();
                    genderM.Gender = prod.GenderFilter.get(i).getName();
                    genderM.Code = prod.GenderFilter.get(i).getCode();
                    genderM.IsAvailable = true;
                    genderM.IsSelected = false;
                    for (FilterGenderM cacheItem : cache) {
                        if (cacheItem.Gender.equals(genderM.Gender)) {
                            if (cacheItem.IsSelected) {
                                genderM.IsSelected = true;
                                break;
                            }
                        }
                    }
                    boolean found = false;
                    for (FilterGenderM m : mGenderItems) {
                        if (m.Gender.equals(genderM.Gender)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mGenderItems.add(genderM);
                    }
                }
            }

            // Sorted after merging, so new genders land in GenderSortUtil order.
            Collections.sort(mGenderItems, new GenderSortUtil());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGenderItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mGenderItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Gender rows reuse the size row layout and its view ids.
                v = LayoutInflater.from(wref_frag.get().getActivity()).inflate(R.layout.item_filter_size, null);
            }
            final TextView text = (TextView) v.findViewById(R.id.filters_sizeItem_text);
            final ImageView check = (ImageView) v.findViewById(R.id.filters_colorSizeItem_check);
            final FilterGenderM model = (FilterGenderM) getItem(position);
            text.setText(model.Gender);
            if (model.IsSelected) {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                check.setVisibility(View.VISIBLE);
            } else {
                if (model.IsAvailable) {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                } else {
                    text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
                }
                check.setVisibility(View.INVISIBLE);
            }

            if (model.IsAvailable) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (wref_frag.get() != null) {
                            if (model.IsSelected) {
                                model.IsSelected = false;
                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_dark));
                                check.setVisibility(View.INVISIBLE);
                                // track
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("UnSelect")
                                        .setLabel("Gender: " + model.Gender)
                                        .build());
                                hideOrShowReset(false);
                            } else {
                                model.IsSelected = true;
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.EventBuilder()
                                        .setCategory("Filter")
                                        .setAction("Select")
                                        .setLabel("Gender: " + model.Gender)
                                        .build());
                                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.PR_01));
                                check.setVisibility(View.VISIBLE);
                                hideOrShowReset(true);
                            }
                        }
                    }
                });
            } else {
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_medium));
            }
            return v;
        }

        public List<FilterGenderM> GetSelections() {
            List<FilterGenderM> selectedGenders = new ArrayList<>();
            for (FilterGenderM genderM : mGenderItems) {
                if (genderM.IsSelected) {
                    selectedGenders.add(genderM);
                }
            }
            return selectedGenders;
        }

        /**
         * Server codes of the selected genders, in sorted list order.
         */
        public List<String> GetSelectionsString() {
            List<String> selectedGenders = new ArrayList<>();
            for (FilterGenderM genderM : mGenderItems) {
                if (genderM.IsSelected) {
                    selectedGenders.add(genderM.Code);
                }
            }
            return selectedGenders;
        }

        /**
         * Clears every gender flag and redraws; the entries stay.
         */
        public void ResetSelections() {
            for (FilterGenderM genderM : mGenderItems) {
                genderM.IsSelected = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * ColorCode holds the parsed ARGB int or -1; ColorHex is the server name string and the key
     * for duplicates and carried selection; ColorName is the server code that GetSelectionsString
     * returns.
     */
    public static class FilterColorM {
        public int ColorCode;
        public String ColorName;
        public String ColorHex;
        public boolean IsSelected;
    }

    /**
     * SizeText is the display text and the duplicate key; SizeCode is what GetSelectionsString
     * returns.
     */
    public static class FilterSizeM {
        public String SizeText;
        public boolean IsSelected;
        public boolean IsAvailable;
        public String SizeCode;
    }

    /**
     * Brand is the display text and the duplicate key; Code is what GetSelectionsString returns.
     */
    public static class FilterBrandM {
        public String Brand;
        public boolean IsSelected;
        public String Code;
        public boolean IsAvailable;
    }

    /**
     * Gender is the display text and the duplicate key; Code is what GetSelectionsString returns.
     */
    public static class FilterGenderM {
        public String Gender;
        public boolean IsSelected;
        public String Code;
        public boolean IsAvailable;
    }

    /**
     * Shows the filter sections with the reset row, hiding the category tree and the sort list.
     */
    public void adaptfiltersOnClick() {
        mCategoriesScroll.setVisibility(View.GONE);
        mFiltersScroll.setVisibility(View.VISIBLE);
        mSortRL.setVisibility(View.GONE);
        mLLReset.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the category tree alone; the reset row is hidden with the filters.
     */
    public void adaptCategoriesOnClick() {
        mCategoriesScroll.setVisibility(View.VISIBLE);
        mFiltersScroll.setVisibility(View.GONE);
        mSortRL.setVisibility(View.GONE);
        mLLReset.setVisibility(View.GONE);
    }

    /**
     * Shows the sort list alone; the reset row is hidden with the filters.
     */
    public void adaptSortOnClick() {
        mCategoriesScroll.setVisibility(View.GONE);
        mFiltersScroll.setVisibility(View.GONE);
        mSortRL.setVisibility(View.VISIBLE);
        mLLReset.setVisibility(View.GONE);
    }

    /**
     * Decide whether newly built rows start expanded. While false, first-level rows start
     * collapsed, and second-level rows do too unless their name matches the prechosen subcategory.
     */
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;

    // categories
    public void createCategoriesFromServerData() {
        // Rebuilds the three-level category tree from categoryListFromServer as nested inflated
        // rows, each first-level row holding its second-level rows and each of those its
        // third-level rows. Rows whose normalized name equals a prechosen name in DealOrOutlet
        // start highlighted. At the end the header count is taken from the first third-level
        // category named like the current header.
        final List<CategoryM> list = categoryListFromServer;

        // Clear all data
        resetCategoriesToDefault();
        // A null list throws here, outside the try below, and reaches the response handler's
        // catch.
        mItemsCache.addAll(list);

        // An error at the first level is printed and ends the rebuild; rows added so far stay in
        // place.
        try {
            for (int i = 0; i < list.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mGroupView = inflater.inflate(R.layout.row_first, null);
                final ImageView mGroupImage = ((ImageView) mGroupView.findViewById(R.id.ivCategory));
                TextView mMainText = (TextView) mGroupView.findViewById(R.id.mainCategoryText);
                final ImageView mImageArrowFirst = (ImageView) mGroupView.findViewById(R.id.ivFirstArrow);
                final TextView mGroupText = ((TextView) mGroupView.findViewById(R.id.tvCategory));
                final LinearLayout topBrandsLL = (LinearLayout) mGroupView.findViewById(R.id.topBrandsLL);
                RelativeLayout mLinearFirstArrow = ((RelativeLayout) mGroupView.findViewById(R.id.linearFirst));
                RelativeLayout mLinearFirstCategoryText = ((RelativeLayout) mGroupView.findViewById(R.id.rlFirstCategoryText));
                final LinearLayout mFirstChildrenLayout = ((LinearLayout) mGroupView.findViewById(R.id.linear_scroll));
                // First-level rows show only their text row; the image and the main text are
                // hidden.
                mGroupImage.setVisibility(View.GONE);
                mMainText.setVisibility(View.GONE);
                mLinearFirstCategoryText.setVisibility(View.VISIBLE);

                // Registered so sibling clicks and the next reset can reach this row.
                mFirstLevelViewList.add(mGroupView);
                if (!isFirstViewClick) {
                    mFirstChildrenLayout.setVisibility(View.GONE);
                    mImageArrowFirst.setSelected(false);
                } else {
                    mFirstChildrenLayout.setVisibility(View.VISIBLE);
                    mImageArrowFirst.setSelected(true);
                }

                // The stored name must be lowercase with spaces removed to match, so "Baby Care"
                // matches "babycare". The click handlers below store it that way too. A match
                // here only highlights the arrow; whether the children show is still decided by
                // isFirstViewClick.
                if (DealOrOutlet.Instance().prechosenParentCategoryName.equals(list.get(i).Name.replace(" ", "").toLowerCase())) {
                    mImageArrowFirst.setSelected(true);
                }

                final int finalI = i;
                // Accordion behaviour: every other first-level children container is hidden and
                // its title unbolded, the lower levels are reset through ListViewUtils, then this
                // row toggles.
                mLinearFirstArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        for (int j = 0; j < mFirstLevelViewList.size(); j++) {
                            LinearLayout currentLayout = (LinearLayout) mFirstLevelViewList.get(j).findViewById(R.id.linear_scroll);
                            if (currentLayout.equals(mFirstChildrenLayout)) {

                            } else {
                                currentLayout.setVisibility(View.GONE);
                                TextView mFirstLevelChildTitle = ((TextView) mFirstLevelViewList.get(j).findViewById(R.id.tvCategory));
                                mFirstLevelChildTitle.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
                        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                        boolean opened = true;
                        // An open row closes; a closed row opens and becomes the chosen parent,
                        // with its normalized name, header name and link written to DealOrOutlet.
                        // The link is OutletLink when FromOutlet is set and Link otherwise.
                        // Opening a parent does not ask the parent fragment to reload; in this
                        // class only third-level taps do that.
                        if (mFirstChildrenLayout.getVisibility() == View.VISIBLE) {
                            mFirstChildrenLayout.setVisibility(View.GONE);
                            mImageArrowFirst.setSelected(false);
                            opened = false;
                        }

                        // v is the clicked arrow row, so the title has to sit inside it for this
                        // lookup.
                        final TextView mFirstLevelChildTitle = ((TextView) v.findViewById(R.id.tvCategory));
                        if (opened == true) {
                            mFirstLevelChildTitle.setTypeface(null, Typeface.BOLD);
                            mFirstChildrenLayout.setVisibility(View.VISIBLE);
                            mImageArrowFirst.setSelected(true);

                            // update values.
                            DealOrOutlet.Instance().prechosenParentCategoryName = list.get(finalI).Name.replace(" ", "").toLowerCase();
                            DealOrOutlet.Instance().headerName = list.get(finalI).Name;
                            if (DealOrOutlet.Instance().FromOutlet) {
                                DealOrOutlet.Instance().OutletLink = list.get(finalI).OutletLink;
                            } else {
                                DealOrOutlet.Instance().OutletLink = list.get(finalI).Link;
                            }

                        } else {
                            // Closing hides the top brands row and clears the header name, but
                            // leaves the chosen parent name and OutletLink as they were.
                            topBrandsLL.setVisibility(View.GONE);
                            mFirstLevelChildTitle.setTypeface(null, Typeface.NORMAL);

                            // update values.
                            DealOrOutlet.Instance().headerName = "";
                        }
                    }
                });

                mGroupText.setText(list.get(i).Name);

                // second level
                try {
                    // second level children
                    for (int j = 0; j < list.get(i).Children.size(); j++) {

                        LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View mSecondLevelChildren = inflater2.inflate(R.layout.row_second, null);
                        final TextView mFirstLevelChildTitle = ((TextView) mSecondLevelChildren.findViewById(R.id.textViewTitle));
                        RelativeLayout mLinearSecondArrow = ((RelativeLayout) mSecondLevelChildren.findViewById(R.id.linearSecond));
                        final ImageView mImageArrowSecond = ((ImageView) mSecondLevelChildren.findViewById(R.id.ivSecondArrow));
                        final LinearLayout mSecondLayoutChildren = ((LinearLayout) mSecondLevelChildren.findViewById(R.id.linear_scroll_third));

                        mSecondLevelViewList.add(mSecondLevelChildren);
                        if (!isSecondViewClick) {
                            mSecondLayoutChildren.setVisibility(View.GONE);
                            mImageArrowSecond.setSelected(false);
                        } else {
                            mSecondLayoutChildren.setVisibility(View.VISIBLE);
                            mImageArrowSecond.setSelected(true);
                        }

                        // A matching prechosen subcategory opens its third-level list and bolds
                        // its title even when isSecondViewClick is false.
                        if (DealOrOutlet.Instance().prechosenSubcategoryName.equals(list.get(i).Children.get(j).Name.replace(" ", "").toLowerCase())) {
                            mFirstLevelChildTitle.setTypeface(null, Typeface.BOLD);
                            mSecondLayoutChildren.setVisibility(View.VISIBLE);
                            mImageArrowSecond.setSelected(true);
                        }

                        final int finalJ = j;
                        mLinearSecondArrow.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // mSecondLevelViewList holds the second-level rows of every
                                // parent, so opening one also closes those under other parents.
                                for (int m = 0; m < mSecondLevelViewList.size(); m++) {
                                    LinearLayout currentLayout = (LinearLayout) mSecondLevelViewList.get(m).findViewById(R.id.linear_scroll_third);
                                    if (currentLayout.equals(mSecondLayoutChildren)) {
                                    } else {
                                        currentLayout.setVisibility(View.GONE);
                                        TextView mFirstLevelChildTitle = ((TextView) mSecondLevelViewList.get(m).findViewById(R.id.textViewTitle));
                                        mFirstLevelChildTitle.setTypeface(null, Typeface.NORMAL);
                                    }
                                }

                                ListViewUtils.resetAllViews(mSecondLevelViewList, R.id.textViewTitle);
                                ListViewUtils.resetArrows(mSecondLevelViewList, R.id.ivSecondArrow);

                                boolean opened = true;
                                // isShown also requires every ancestor to be visible, not only
                                // this container.
                                if (mSecondLayoutChildren.isShown()) {
                                    mSecondLayoutChildren.setVisibility(View.GONE);
                                    mImageArrowSecond.setSelected(false);

                                    opened = false;
                                }

                                // The title is looked up inside the clicked row.
                                final TextView mFirstLevelChildTitle = ((TextView) view.findViewById(R.id.textViewTitle));
                                if (opened == true) {
                                    mSecondLayoutChildren.setVisibility(View.VISIBLE);
                                    mFirstLevelChildTitle.setTypeface(null, Typeface.BOLD);

                                    mImageArrowSecond.setSelected(true);

                                    // update values.
                                    DealOrOutlet.Instance().prechosenSubcategoryName = list.get(finalI).Children.get(finalJ).Name.replace(" ", "").toLowerCase();
                                    DealOrOutlet.Instance().headerName = list.get(finalI).Children.get(finalJ).Name;

                                    if (DealOrOutlet.Instance().FromOutlet) {
                                        DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).OutletLink;
                                    } else {
                                        DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).Link;
                                    }


                                } else {
                                    mFirstLevelChildTitle.setTypeface(null, Typeface.NORMAL);
                                    mImageArrowSecond.setSelected(false);

                                    // update values.
                                    DealOrOutlet.Instance().prechosenSubcategoryName = "";
                                    // Closing a subcategory falls back to the parent: the header
                                    // becomes the parent's name, and the link becomes the
                                    // parent's link.
                                    DealOrOutlet.Instance().headerName = list.get(finalI).Name;
                                    if (DealOrOutlet.Instance().FromOutlet) {
                                        DealOrOutlet.Instance().OutletLink = list.get(finalI).OutletLink;
                                    } else {
                                        DealOrOutlet.Instance().OutletLink = list.get(finalI).Link;
                                    }


                                }
                            }
                        });

                        String catName = list.get(i).Children.get(j).Name;

                        mFirstLevelChildTitle.setText(catName);


                        // third
                        try {
                            // An exception while building third-level rows ends this loop only;
                            // the second-level row is still added with what was built.
                            for (int k = 0; k < list.get(i).Children.get(j).Children.size(); k++) {
                                LayoutInflater inflater3 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View mThirdLayoutChildren = inflater3.inflate(R.layout.row_third, null);


                                mThirdLevelViewList.add(mThirdLayoutChildren);

                                String itemName = list.get(i).Children.get(j).Children.get(k).Name;
                                final TextView mSecondLevelChildTitle = ((TextView) mThirdLayoutChildren.findViewById(R.id.textViewTitle));

                                // A third-level row whose normalized name equals prechosenCategory
                                // starts bold and becomes mSelectedChildCategory; if several rows
                                // match, the last one built wins.
                                if (DealOrOutlet.Instance().prechosenCategory.
                                        equals(list.get(i).Children.get(j).Children.get(k).Name.replace(" ", "").toLowerCase())) {
                                    mSecondLevelChildTitle.setTypeface(null, Typeface.BOLD);
                                    mSelectedChildCategory = list.get(i).Children.get(j).Children.get(k).Name;

                                }

                                final int finalK = k;
                                mThirdLayoutChildren.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        // Walks the third-level rows of the whole tree and unbolds
                                        // all but the tapped one.
                                        for (int m = 0; m < mThirdLevelViewList.size(); m++) {
                                            TextView mSLevelChildTitle = ((TextView) mThirdLevelViewList.get(m).findViewById(R.id.textViewTitle));
                                            if (mSecondLevelChildTitle.equals(mSLevelChildTitle)) {

                                            } else {
                                                mSLevelChildTitle.setTypeface(null, Typeface.NORMAL);
                                            }
                                        }

                                        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                                        TextView mSLevelChildTitle = (TextView) view.findViewById(R.id.textViewTitle);
                                        // Compares raw names. Tapping the row named by
                                        // mSelectedChildCategory clears the choice and falls back
                                        // to the second-level category's link, header and product
                                        // count; any other row becomes the choice. Either way the
                                        // parent reloads and shows the new name. Example: with
                                        // Boots chosen, tapping Boots again selects its
                                        // subcategory, while tapping Sandals selects Sandals.
                                        if (list.get(finalI).Children.get(finalJ).Children.get(finalK).Name.equals(mSelectedChildCategory)) {
                                            // close the category

                                            mSLevelChildTitle.setTypeface(null, Typeface.NORMAL);
                                            mSelectedChildCategory = "";
                                            if (DealOrOutlet.Instance().FromOutlet) {
                                                DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).OutletLink;
                                            } else {
                                                DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).Link;
                                            }

                                            DealOrOutlet.Instance().prechosenCategory = "";
                                            DealOrOutlet.Instance().headerName = list.get(finalI).Children.get(finalJ).Name;
                                            // The product count is stored as text built from
                                            // Count.
                                            DealOrOutlet.Instance().numberOfProductsForCategory = ""+ list.get(finalI).Children.get(finalJ).Count;

                                            ((Fragment_ProductsOverview) getParentFragment()).reloadCategoryFromFilter();
                                            ((Fragment_ProductsOverview) getParentFragment()).updateHeader(list.get(finalI).Children.get(finalJ).Name);

                                        } else {
                                            mSLevelChildTitle.setTypeface(null, Typeface.BOLD);
                                            mSelectedChildCategory = list.get(finalI).Children.get(finalJ).Children.get(finalK).Name;
                                            if (DealOrOutlet.Instance().FromOutlet) {
                                                DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).Children.get(finalK).OutletLink;
                                            } else {
                                                DealOrOutlet.Instance().OutletLink = list.get(finalI).Children.get(finalJ).Children.get(finalK).Link;

                                            }
                                            DealOrOutlet.Instance().headerName = list.get(finalI).Children.get(finalJ).Children.get(finalK).Name;
                                            // Stored lowercase without spaces, the form the
                                            // prechosenCategory match above compares against.
                                            DealOrOutlet.Instance().prechosenCategory = mSelectedChildCategory.replace(" ", "").toLowerCase();
                                            DealOrOutlet.Instance().numberOfProductsForCategory = ""+ list.get(finalI).Children.get(finalJ).Children.get(finalK).Count;

                                            ((Fragment_ProductsOverview) getParentFragment()).reloadCategoryFromFilter();
                                            ((Fragment_ProductsOverview) getParentFragment()).updateHeader(list.get(finalI).Children.get(finalJ).Children.get(finalK).Name);

                                        }
                                    }
                                });

                                mSecondLevelChildTitle.setText(itemName);

                                // Third-level rows go into this second-level row's children
                                // container.
                                mSecondLayoutChildren.addView(mThirdLayoutChildren);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Second-level rows go into the first-level row's children container.
                        mFirstChildrenLayout.addView(mSecondLevelChildren);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only first-level rows are added to the root container.
                mLinearLayout.addView(mGroupView);
            }




            // update the header count

            if(mItemsCache.size() > 0){
                for(int i =0; i < mItemsCache.size(); i++){
                    if(mItemsCache.get(i).Children.size() > 0){
                        for(int j=0; j < mItemsCache.get(i).Children.size(); j++){
                            if(mItemsCache.get(i).Children.get(j).Children.size() > 0){
                                for(int k=0; k < mItemsCache.get(i).Children.get(j).Children.size(); k++){

                                    if(DealOrOutlet.Instance().headerName.equals(mItemsCache.get(i).Children.get(j).Children.get(k).Name)){
                                        ((Fragment_ProductsOverview) getParentFragment()).updateHeaderCount(mItemsCache.get(i).Children.get(j).Children.get(k).Count);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Prints the error; rows already added stay in the container.
            e.printStackTrace();
        }
    }

    /**
     * Empties every first-level children container, resets the rows of all three levels through
     * ListViewUtils while the lists still hold them, and only then clears the cache, the lists and
     * the root container. If the lists were cleared first, the ListViewUtils calls would have no
     * rows to act on.
     */
    private void resetCategoriesToDefault() {


        for (int i = 0; i < mFirstLevelViewList.size(); i++) {
            LinearLayout mFirstChildrenLayout = (LinearLayout) mFirstLevelViewList.get(i).findViewById(R.id.linear_scroll);
            mFirstChildrenLayout.removeAllViews();
        }
        ListViewUtils.resetAllViewsAndColapseLevelOne(mFirstLevelViewList, R.id.tvCategory);
        ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

        // clear the cache
        mItemsCache.clear();

        // clear all the lists
        mFirstLevelViewList.clear();
        mSecondLevelViewList.clear();
        mThirdLevelViewList.clear();
        mLinearLayout.removeAllViews();
    }


    /**
     * Dismisses only a dialog that exists and is showing, so it can run before the dialog is built
     * or after it has closed.
     */
    private void stopSpinnerDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * false builds a new non-cancelable dialog on mContext, replacing any earlier one; true shows
     * the existing dialog unless it is already showing or the activity is finishing. The true
     * branch needs an earlier false call and an Activity as mContext, because of the cast.
     */
    private void initSpinnerDialog(boolean showSpinner) {
        if (!showSpinner) {
            dialog = new CustomLoadingDialog(mContext);
            dialog.setCancelable(false);
        } else if ((!dialog.isShowing()) && !((Activity) mContext).isFinishing()) {
            dialog.show();
        }
    }
}
