/*
 * Shows a three-level category tree fetched from the server and sends the user to a product
 * overview when a category or top brand is picked. onCreateView prepares the loading dialog and
 * calls fetchDataFromServer. Its Retrofit callback stores the tree in mMainList and starts
 * measureBannerHeight, which computes one banner height off the UI thread and then calls
 * populateUI to inflate every row. The three view lists filled by populateUI are what the click
 * listeners walk to collapse and un-highlight sibling rows. The navigate methods write the choice
 * into the DealOrOutlet singleton and set restore, and a later populateUI reads both to reopen the
 * chosen branch.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.SortOptionAdapter;
import com.seldevel.android.fragments.DefaultFragment;
import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.helpers.ListViewUtils;
import com.seldevel.android.models.CategoryM;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ResponseDtoCategories;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.caldalin.webtrekksdk.Caldalin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Each category level has its own row layout: row_first for main categories with a banner,
 * row_second for subcategories, and row_third for leaves. Clicks on leaves, on subcategories that
 * have an icon, and on top-brand logos lead to the product overview.
 */
public class Fragment_Categories extends DefaultFragment {

    /**
     * Banner height in pixels shared by all main rows. It is 0 until the background step in
     * measureBannerHeight sets it.
     */
    int newHeight;

    /**
     * Scrolled in the second-level click handler to newHeight times the main-row index. That
     * offset counts only the banner height of each earlier row.
     */
    @BindView(R.id.treeScrollView)
    ScrollView mScrollview;

    /**
     * Read from Resources.getSystem(), so it is the device display width rather than a value from
     * the activity's own resources. It is used only as the banner width in the height calculation.
     */
    int screenWidth;

    /**
     * logo, mBackNavigation and mHeader are copied from the owning activity in initPageData.
     */
    ImageView logo;
    ImageView mBackNavigation;
    /**
     * Root view kept after the first inflation so later onCreateView calls return the same
     * instance.
     */
    View v;
    /**
     * Created lazily by fetchDataFromServer and reused for every later categories request.
     */
    wsApi.RetrofitRequestService networkService;
    /**
     * Receives one row_first view per main category, in mMainList order.
     */
    @BindView(R.id.activity_categoriesScreen_rootLL)
    LinearLayout mLinearLayout;
    OpenSansTextView mHeader;
    /**
     * While these flags are false, new first-level children and second-level children start
     * collapsed. When true, they start expanded.
     */
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;
    /**
     * Server category tree, null until the first successful response. The finalI, finalJ and
     * finalK indices captured by listeners point into this list, so it must not be replaced while
     * its rows are on screen.
     */
    private List<CategoryM> mMainList;
    /**
     * Created by initSpinnerDialog(false) and shown or dismissed by the other spinner calls. Its
     * isShowing and dismiss calls assume it already exists.
     */
    private ProgressDialog dialog;
    /**
     * Static, so every instance of this fragment shares one search view. getSuggestion reads from
     * it without a null check.
     */
    public static SearchView sSearchView;

    /**
     * Assigned from getOwner() in onCreateView. It supplies colours, assets, Picasso and the
     * dynamically created brand views, so populateUI relies on onCreateView having run.
     */
    private Context mContext;
    /**
     * mFirstLevelViewList, mSecondLevelViewList and mThirdLevelViewList hold every inflated row of
     * each level across all main categories. Listeners scan them to reset siblings. They are
     * cleared whenever mLinearLayout is emptied so they never hold detached rows.
     */
    private ArrayList<View> mFirstLevelViewList = new ArrayList<>();
    private ArrayList<View> mSecondLevelViewList = new ArrayList<>();
    private ArrayList<View> mThirdLevelViewList = new ArrayList<>();

    /**
     * Set after any navigation to the product overview. When populateUI runs with it true, it
     * reopens the main row whose normalized name equals prechosenParentCategoryName.
     * collapseAction resets it to false.
     */
    public boolean restore = false;
    /**
     * Dimensions of whichever image measureBannerHeight decoded, the server image or the bundled
     * background.
     */
    int imageWidth;
    int imageHeight;

    /**
     * Public no-argument constructor, which the Android framework needs to re-create the fragment.
     */
    public Fragment_Categories() {

    }

    /**
     * Returns the same root view each time, rebinds the ButterKnife fields and starts a fresh
     * fetch. Because rows are rebuilt only after the network reply, the returned view is empty
     * until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls and returned again. The server fetch
        // still runs on every call and builds the tree anew, so the kept rows are removed first.
        if (v == null) {
            v = inflater.inflate(R.layout.activity_categories_screen, container, false);
        } else {
            mLinearLayout.removeAllViews();
            mFirstLevelViewList.clear();
            mSecondLevelViewList.clear();
            mThirdLevelViewList.clear();
        }
        // On the reuse path, the removeAllViews call above still works because the fields are
        // bound from the earlier call.
        ButterKnife.bind(this, v);
        mContext = getOwner();
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The dialog has to exist before fetchDataFromServer or measureBannerHeight runs, since
        // initSpinnerDialog(true) calls isShowing on it.
        initSpinnerDialog(false);
        // Caches header views from the owner and shows the search UI before data arrives.
        initPageData();

        fetchDataFromServer();
        return v;
    }

    /**
     * Shows the search UI again whenever the fragment becomes visible, since other screens may
     * have hidden it.
     */
    @Override
    public void onFragmentVisible() {
        getOwner().displaySearch();
        super.onFragmentVisible();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Resets the shop fragment to page 0 before the default back handling, and passes on its
     * return value unchanged.
     */
    @Override
    public boolean onBackPressed() {
       getOwner().getShopFragment().setPage(0);
        return super.onBackPressed();
    }

    /**
     * Computes newHeight on a background thread, then builds the tree on the UI thread. mMainList
     * must already be set, which fetchDataFromServer ensures. Only one image is measured, so every
     * banner uses that image's aspect ratio.
     */
    void measureBannerHeight(){
        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so showing the dialog here is allowed.
                initSpinnerDialog(true);
            }

            @Override
            protected Void doInBackground(Integer... params) {
                try {

                    String notNullImageUrl = "";
                    // Picks the first category with a non-empty image. Later categories are not
                    // looked at.
                    for (CategoryM s: mMainList) { if(!TextUtils.isEmpty(s.getImage())) { notNullImageUrl=s.getImage(); break; } }
                    try {
                        URL url = new URL(RestUtils.replaceImagesURLChina(notNullImageUrl));

                        URLConnection conn = url.openConnection();
                        // Only the connect timeout is set. Reading the body has no timeout of its
                        // own here.
                        conn.setConnectTimeout(30000);
                        Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
                        imageWidth = bmp.getWidth();
                        imageHeight = bmp.getHeight();

                        newHeight= imageHeight*screenWidth/imageWidth;
                    } catch (Exception e) {
                        e.printStackTrace();

                        Drawable decodeimg = Drawable.createFromStream(mContext.getAssets().open("seldevel_background.png"), null);
                        Bitmap bmp = ((BitmapDrawable)decodeimg).getBitmap();
                        imageWidth = bmp.getWidth();
                        imageHeight = bmp.getHeight();
                        newHeight= imageHeight*screenWidth/imageWidth;
                    }

                } catch (Exception e) {
                    System.out.print("Categories exception"+e);
                }
                return null;
            }

            // populateUI runs after newHeight is final, because it applies that height to each
            // banner as the row is built.
            @Override
            protected void onPostExecute(Void aVoid) {
                stopSpinnerDialog();
               populateUI();

            }
        };

        task.execute();
    }

    /**
     * The owner's header views and search display are only read or triggered here. Nothing is
     * created.
     */
    void initPageData() {
        logo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        getOwner().displaySearch();
    }

    /**
     * Asks the VM for a garbage collection after the default low-memory handling.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Reads the SUGGEST_COLUMN_TEXT_1 value of the suggestion at position. The suggestions adapter
     * is expected to return a Cursor for each item.
     */
    private String getSuggestion(int position) {
        Cursor cursor = (Cursor) sSearchView.getSuggestionsAdapter().getItem(position);
        String suggest = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        return suggest;
    }

    /**
     * Handles a subcategory or top-brand choice. position indexes the main category, which
     * supplies the banner choice and parent name, while url and headerName come from the caller.
     * The Bundle passed on is empty, so the choice reaches the next screen only through
     * DealOrOutlet.
     */
    private void navigateToProductsOverview(String url, int position, String headerName) {
        // useCategoryImage is 1 after a banner load starts and -1 after it fails. Any other value
        // leaves OutletFilterCategoryImage as an earlier navigation set it.
        switch (mMainList.get(position).useCategoryImage) {
            case 1: //use category image
                DealOrOutlet.Instance().OutletFilterCategoryImage = mMainList.get(position).getImage();
                break;
            case -1: //use default background image
                DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
                break;
        }
        // Resets the shared sort-option index so the product overview opens with the first sort
        // option.
        SortOptionAdapter.positionFromAlertDialog = 0;
        DealOrOutlet.Instance().headerName = headerName;
        DealOrOutlet.Instance().FromOutlet = false;
        // prechosenCategory is stored as given, while the parent name is normalized, for example
        // "Home Decor" becomes "homedecor". The restore checks in populateUI normalize both sides,
        // so either form matches. prechosenSubcategoryName is not written here and keeps its
        // earlier value.
        DealOrOutlet.Instance().prechosenCategory = headerName;
        DealOrOutlet.Instance().prechosenParentCategoryName = mMainList.get(position).Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().OutletLink = url;
        DealOrOutlet.Instance().searchQuery = "";
        Fragment_FiltersOverview.selectedFlagCategory = false;
        Bundle PObundle = new Bundle();
        getOwner().openProductsOverview(PObundle);
        // Set after opening the overview so the next populateUI reopens this branch.
        restore = true;
    }

    /**
     * Handles a leaf click. The three indices walk main category, subcategory and leaf. The leaf
     * supplies the link, header and product count, for example a Count of 42 becomes "42". Stale
     * indices into a replaced mMainList would throw IndexOutOfBoundsException.
     */
    private void navigateToProductsOverviewCategoryLevel(int position, int subposition, int categoryposition) {
        CategoryM mainCategory = mMainList.get(position);
        CategoryM subCategory = mMainList.get(position).Children.get(subposition);
        CategoryM category = mMainList.get(position).Children.get(subposition).Children.get(categoryposition);

        // The banner choice always follows the main category, not the leaf.
        switch (mMainList.get(position).useCategoryImage) {
            case 1: // use category image
                DealOrOutlet.Instance().OutletFilterCategoryImage = mainCategory.getImage();
                break;
            case -1: //use default background image
                DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
                break;
        }
        SortOptionAdapter.positionFromAlertDialog = 0;
        DealOrOutlet.Instance().OutletLink = category.Link;
        DealOrOutlet.Instance().FromOutlet = false;
        // All three prechosen names are normalized the same way, lowercase with spaces removed.
        // The restore loops in populateUI compare against these.
        DealOrOutlet.Instance().prechosenParentCategoryName = mainCategory.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().prechosenSubcategoryName = subCategory.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().prechosenCategory = category.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().headerName = category.Name;
        DealOrOutlet.Instance().numberOfProductsForCategory = "" + category.Count;
        DealOrOutlet.Instance().searchQuery = "";
        Fragment_FiltersOverview.selectedFlagCategory = false;
        Bundle PObundle = new Bundle();
        getOwner().openProductsOverview(PObundle);
        restore = true;
    }

    /**
     * Inflates one row per main category, with its second-level rows and their leaves nested
     * inside. The try block wraps the whole loop, so an exception stops the rows still to come,
     * while rows already added stay on screen.
     */
    private void populateUI() {
        try {
            for (int i = 0; i < mMainList.size(); i++) {
                final int finalI = i;
                // The layout inflator is taken from the Facebook SDK's application context. Rows
                // are inflated with a null parent and attached later with addView.
                LayoutInflater inflater = (LayoutInflater) FacebookSdk.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View mGroupView = inflater.inflate(R.layout.row_first, null);
                View grey_line;
                grey_line = mGroupView.findViewById(R.id.linefirst);
                grey_line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                final ImageView mGroupImage = mGroupView.findViewById(R.id.ivCategory);
                final ImageView mMiniImage = mGroupView.findViewById(R.id.minilogoIV);
                OpenSemiBoldTextView mMainText = mGroupView.findViewById(R.id.mainCategoryText);
                final ImageView mImageArrowFirst = mGroupView.findViewById(R.id.ivFirstArrow);
                final LinearLayout topBrandsLL = mGroupView.findViewById(R.id.topBrandsLL);
                final LinearLayout topBrandsLLScroll = mGroupView.findViewById(R.id.topBrandsLLScroll);
                final RelativeLayout mLinearFirstArrow = mGroupView.findViewById(R.id.linearFirst);
                final LinearLayout mFirstChildrenLayout = mGroupView.findViewById(R.id.linear_scroll);
                // Main rows start with the arrow hidden, the mini logo shown, and the top-brand
                // strip hidden until the row is opened.
                mImageArrowFirst.setVisibility(View.GONE);
                mMiniImage.setVisibility(View.VISIBLE);
                topBrandsLLScroll.setVisibility(View.GONE);
                // Added before any listener exists, so every listener's reset loop also sees this
                // row.
                mFirstLevelViewList.add(mGroupView);
                if (!isFirstViewClick) {
                    mFirstChildrenLayout.setVisibility(View.GONE);
                } else {
                    mFirstChildrenLayout.setVisibility(View.VISIBLE);
                    AnimHelper.expand(mFirstChildrenLayout);
                }

                // Header click: collapses every other main row and hides its brand strip, resets
                // all second- and third-level rows, then toggles this row. Opening it also
                // rebuilds its brand strip.
                mLinearFirstArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //reset layout
                        for (int j = 0; j < mFirstLevelViewList.size(); j++) {
                            LinearLayout currentLayout = mFirstLevelViewList.get(j).findViewById(R.id.linear_scroll);
                            // Skips this row's own children layout, since the toggle below decides
                            // whether it opens or closes.
                            if (!currentLayout.equals(mFirstChildrenLayout)) {
                                currentLayout.setVisibility(View.GONE);
                                LinearLayout topBrandsLLScroll = mFirstLevelViewList.get(j).findViewById(R.id.topBrandsLLScroll);
                                topBrandsLLScroll.setVisibility(View.GONE);
                            }
                        }
                        ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
                        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);


                        for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                            TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                            titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);
                        }
                        boolean opened = true;
                        // If the children were visible, the click collapses them, and opened =
                        // false also hides the brand strip below.
                        if (mFirstChildrenLayout.getVisibility() == View.VISIBLE) {
                            AnimHelper.collapse(mFirstChildrenLayout);
                            opened = false;
                        }
                        if (opened) {
                            AnimHelper.expandAndChildFocus(mFirstChildrenLayout);

                            // removeAllViews drops the logos of an earlier opening, so reopening a
                            // row does not duplicate brands.
                            if (mMainList.get(finalI).TopBrands.size() != 0) {
                                topBrandsLLScroll.setVisibility(View.VISIBLE);
                                topBrandsLL.removeAllViews();

                                // One LayoutParams instance is shared by every brand view in this
                                // strip: width wraps the content and height fills the strip.
                                LinearLayout.LayoutParams vpi = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);

                                for (int img = 0; img < mMainList.get(finalI).TopBrands.size(); img++) {
                                    final ImageView imageView = new ImageView(mContext);
                                    TextView tvImagefail = new TextView(mContext);

                                    imageView.setLayoutParams(vpi);
                                    final int finalImg = img;

                                    // Turns the brand name into an asset-file stem for the
                                    // fallback. simpleTopBrandName is computed the same way and
                                    // used as the text fallback, and trackTopBrandName keeps the
                                    // raw name for analytics and the header.
                                    final String topBrandName = toBrandCode(mMainList.get(finalI).TopBrands.get(img).getName().toLowerCase());
                                    final String simpleTopBrandName = toBrandCode(mMainList.get(finalI).TopBrands.get(img).getName().toLowerCase());
                                    final String trackTopBrandName = mMainList.get(finalI).TopBrands.get(finalImg).getName();
                                    String topBrandImage = mMainList.get(finalI).TopBrands.get(img).getImage();

                                    // Fallback for a brand: first a bundled asset named from the
                                    // brand code plus ".png", and if that asset cannot be opened,
                                    // a text view showing the code. Either view gets the same
                                    // click action as a loaded logo.
                                    final com.squareup.picasso.Callback brandFallback = new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            Bitmap myBitmap;
                                            try {
                                                myBitmap = ListViewUtils.getBitmapFromAssets(getOwner(), topBrandName + ".png");
                                                imageView.setImageBitmap(myBitmap);
                                                imageView.setAdjustViewBounds(true);
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                // Left padding is a fixed 15 px and right padding is
                                                // the dim_20 dimension, which spaces adjacent logos
                                                // apart.
                                                imageView.setPadding(15, 0, mContext.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                                topBrandsLL.addView(imageView);
                                                imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                        trackBrands(trackTopBrandName);
                                                    }
                                                });
                                            } catch (IOException ioException) {
                                                ioException.printStackTrace();
                                                tvImagefail.setLayoutParams(vpi);
                                                tvImagefail.setGravity(Gravity.CENTER);
                                                tvImagefail.setTextSize(25);
                                                tvImagefail.setText(simpleTopBrandName);
                                                tvImagefail.setPadding(15, 0, mContext.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                                topBrandsLL.addView(tvImagefail);
                                                tvImagefail.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                        trackBrands(trackTopBrandName);
                                                    }
                                                });
                                            }

                                        }
                                    };

                                    // Brands with a null or empty image URL go straight to Picasso
                                    // with brandFallback, while the rest use a callback that adds
                                    // the view on success.
                                    if (topBrandImage != null) {
                                        if (!topBrandImage.equals("")) {
                                            Picasso.with(mContext).load(RestUtils.replaceImagesURLChina(topBrandImage))
                                                    .into(imageView,
                                                            new com.squareup.picasso.Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    // Brand views join the strip only when their image
                                                                    // loads or the asset fallback runs. Strip order
                                                                    // therefore follows load completion, not the
                                                                    // TopBrands order.
                                                                    topBrandsLL.addView(imageView);
                                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                                            trackBrands(trackTopBrandName);
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // On a failed download, falls through to the shared
                                                                    // asset-or-text fallback.
                                                                    brandFallback.onError();
                                                                }
                                                            });
                                        } else {
                                            // With no image URL the load still goes through
                                            // Picasso, so its failure reaches the fallback.
                                            Picasso.with(mContext).load("https").into(imageView, brandFallback);
                                        }
                                    } else {
                                        Picasso.with(mContext).load("https").into(imageView, brandFallback);
                                    }
                                }
                            } else {
                                topBrandsLLScroll.setVisibility(View.GONE);
                            }

                        } else {
                            topBrandsLLScroll.setVisibility(View.GONE);
                        }
                    }
                });

                // Banner fallback: marks the category with -1 so navigation uses the bundled
                // background, shows that asset and applies the shared banner height.
                com.squareup.picasso.Callback fallback = new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                       InputStream istr = null;
                        mMainList.get(finalI).useCategoryImage=-1;
                        try {
                            istr = mContext.getAssets().open("seldevel_background.png");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        mGroupImage.setImageDrawable(Drawable.createFromStream(istr, null));
                        // Sets the height again inside the callback, since it runs asynchronously
                        // after the height set below.
                        mGroupImage.getLayoutParams().height = newHeight;
                    }
                };

                if (mMainList.get(finalI).getImage() != null && !mMainList.get(finalI).getImage().equals("")) {
                    // NO_CACHE and NO_STORE keep banners out of Picasso's memory cache. RGB_565
                    // uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory.
                    Picasso.with(getOwner()).load(RestUtils.replaceImagesURLChina(mMainList.get(finalI).getImage()))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .into(mGroupImage, fallback);
                    // This is set as soon as the load starts. The callback above switches it to -1
                    // if the load later fails, so navigation then uses the bundled background.
                    mMainList.get(finalI).useCategoryImage=1;
                } else {
                    Picasso.with(getOwner()).load("https").into(mGroupImage, fallback);
                }

                // Every banner gets the same height, for example 576 px from the
                // measureBannerHeight example.
                mGroupImage.getLayoutParams().height = newHeight;


                if (mMainList.get(finalI).getIcon() != null && !mMainList.get(finalI).getIcon().equals("")) {

                    Picasso.with(getOwner()).load(RestUtils.replaceImagesURLChina(mMainList.get(finalI).getIcon()))
                            .into(mMiniImage);
                } else {
                    Picasso.with(getOwner()).load("https").into(mMiniImage);
                }

                // With more than three main categories, the mini logo gets dim_10 padding on its
                // left, top and right.
                if (mMainList.size() > 3) {
                    int paddingValue = getResources().getDimensionPixelSize(R.dimen.dim_10);
                    mMiniImage.setPadding(paddingValue, paddingValue, paddingValue, 0);
                }
                // U+2028 (line separator) in server names is swapped for the platform line
                // separator so the TextView breaks the line there.
                mMainText.setText(mMainList.get(i).Name.replace("\u2028", System.getProperty("line.separator")));

                for (int j = 0; j < mMainList.get(i).Children.size(); j++) {
                    LayoutInflater inflater2 = (LayoutInflater) getOwner().getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mSecondLevelChildren = inflater2.inflate(R.layout.row_second, null);

                    View grey_line_second = mSecondLevelChildren.findViewById(R.id.lineSecond);
                    grey_line_second.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                    TextView mFirstLevelChildTitle;
                    mFirstLevelChildTitle = mSecondLevelChildren.findViewById(R.id.textViewTitle);
                    final RelativeLayout mLinearSecondArrow = mSecondLevelChildren.findViewById(R.id.linearSecond);
                    final ImageView mImageArrowSecond = mSecondLevelChildren.findViewById(R.id.ivSecondArrow);
                    final ImageView mMiniImageSecond = mSecondLevelChildren.findViewById(R.id.miniimagesecondIV);
                    final LinearLayout mSecondLayoutChildren = mSecondLevelChildren.findViewById(R.id.linear_scroll_third);
                    final int finalJ = j;

                    // Subcategories with an icon show it in place of the arrow. Their click
                    // navigates directly, as handled in the listener below.
                    if (mMainList.get(i).Children.get(j).getIcon() != null && !mMainList.get(i).Children.get(j).getIcon().equals("")) {
                        mMiniImageSecond.setVisibility(View.VISIBLE);
                        Picasso.with(getOwner()).load((mMainList.get(i).Children.get(j).getIcon()))
                                .into(mMiniImageSecond);
                        mImageArrowSecond.setVisibility(View.GONE);
                    } else {
                        mMiniImageSecond.setVisibility(View.GONE);
                    }

                    mSecondLevelViewList.add(mSecondLevelChildren);

                    // Calls collapse or expand from AnimHelper on each new second-level children
                    // layout, depending on isSecondViewClick.
                    if (!isSecondViewClick) {
                        AnimHelper.collapse(mSecondLayoutChildren);
                        mImageArrowSecond.setSelected(false);
                    } else {
                        AnimHelper.expand(mSecondLayoutChildren);
                        mSecondLayoutChildren.setVisibility(View.VISIBLE);
                        mImageArrowSecond.setSelected(true);
                    }


                    // Subcategory click: if the item has an icon, navigate and track first. Then
                    // collapse every other second-level row, reset highlights and toggle this one.
                    // Opening it greys its header and marks its arrow selected.
                    mLinearSecondArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!TextUtils.isEmpty(mMainList.get(finalI).getChildren().get(finalJ).getIcon())) {
                                navigateToProductsOverview(mMainList.get(finalI).getChildren().get(finalJ).getLink(), finalI, mMainList.get(finalI).getChildren().get(finalJ).getName());
                                trackCategory(finalI, finalJ, -1);
                            }
                            for (int m = 0; m < mSecondLevelViewList.size(); m++) {
                                LinearLayout currentLayout = mSecondLevelViewList.get(m).findViewById(R.id.linear_scroll_third);
                                if (!currentLayout.equals(mSecondLayoutChildren)) {
                                    AnimHelper.collapse(currentLayout);
                                    TextView mFirstLevelChildTitle;
                                    mFirstLevelChildTitle = mSecondLevelViewList.get(m).findViewById(R.id.textViewTitle);
                                    mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                    RelativeLayout mLinearSecondArrow = mSecondLevelViewList.get(m).findViewById(R.id.linearSecond);
                                    mLinearSecondArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cc_transparent));
                                }
                            }

                            ListViewUtils.resetAllViews(mSecondLevelViewList, R.id.textViewTitle);
                            ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                            for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                                TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                                titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);
                                ImageView mImageArrowSecond = mSecondLevelViewList.get(z).findViewById(R.id.ivSecondArrow);
                                mImageArrowSecond.setSelected(false);
                            }
                            boolean opened = true;
                            // isShown is true only if this layout and all its ancestors are
                            // visible, so a layout whose parent row is collapsed counts as closed.
                            if (mSecondLayoutChildren.isShown()) {
                                AnimHelper.collapse(mSecondLayoutChildren);
                                mImageArrowSecond.setSelected(false);
                                opened = false;
                            }
                            TextView mFirstLevelChildTitle = view.findViewById(R.id.textViewTitle);
                            if (opened) {
                                mSecondLayoutChildren.setVisibility(View.VISIBLE);
                                AnimHelper.expand(mSecondLayoutChildren);
                                mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                mLinearSecondArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                                mImageArrowSecond.setSelected(true);

                                // For main rows at index 2 or more, scrolls 200 ms later to
                                // newHeight * finalI. For example, index 3 with 576 px banners
                                // scrolls to 1728.
                                if (finalI >= 2) {
                                    mScrollview.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScrollview.scrollTo(0, newHeight * finalI);
                                        }
                                    }, 200);
                                }
                            } else {
                                mImageArrowSecond.setSelected(false);
                                mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                mLinearSecondArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cc_transparent));
                            }
                        }
                    });

                    String catName = mMainList.get(i).Children.get(j).Name;
                    catName = catName.replace("\u2028", System.getProperty("line.separator"));

                    mFirstLevelChildTitle.setText(catName);
                    mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);

                    // Leaves are added inside the subcategory's children layout. Each leaf click
                    // navigates with all three indices.
                    for (int k = 0; k < mMainList.get(i).Children.get(j).Children.size(); k++) {
                        final LayoutInflater inflater3 = (LayoutInflater) FacebookSdk.getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View mThirdLayoutChildren = inflater3.inflate(R.layout.row_third, null);
                        // This is the header of the parent second-level row, whose background the
                        // leaf click clears back to transparent.
                        RelativeLayout mLinearThirdArrow = mSecondLevelChildren.findViewById(R.id.linearSecond);
                        View grey_line_third = mThirdLayoutChildren.findViewById(R.id.lineThird);
                        grey_line_third.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                        String itemName = mMainList.get(i).Children.get(j).Children.get(k).Name;
                        // Third-level entries with an empty or missing name are still added to the
                        // layout but hidden, with an empty title. They are left out of
                        // mThirdLevelViewList, so the reset and highlight loops skip them.
                        if (TextUtils.isEmpty(itemName)) {
                            mThirdLayoutChildren.setVisibility(View.GONE);
                            itemName = "";
                        } else {
                            mThirdLevelViewList.add(mThirdLayoutChildren);
                        }

                        TextView mSecondLevelChildTitle;
                        mSecondLevelChildTitle = mThirdLayoutChildren.findViewById(R.id.textViewTitle);

                        final int finalK = k;
                        // Navigation and tracking happen first. After that, every leaf loses its
                        // highlight and only the clicked leaf is greyed and set in semibold.
                        mThirdLayoutChildren.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                navigateToProductsOverviewCategoryLevel(finalI, finalJ, finalK);
                                trackCategory(finalI, finalJ, finalK);
                                for (int m = 0; m < mThirdLevelViewList.size(); m++) {
                                    TextView titleLevelThree = mThirdLevelViewList.get(m).findViewById(R.id.textViewTitle);
                                    titleLevelThree.setTypeface(null, 0);
                                    mThirdLevelViewList.get(m).setBackground(null);
                                }

                                ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);
                                TextView mSecondLevelChildTitle;
                                mSecondLevelChildTitle = view.findViewById(R.id.textViewTitle);
                                mLinearThirdArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cc_transparent));
                                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                                mSecondLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                            }
                        });
                        mSecondLevelChildTitle.setText(itemName.replace("\u2028", System.getProperty("line.separator")));
                        // Leaf titles start in the regular font. Semibold marks the selected leaf.
                        mSecondLevelChildTitle.setTypeface(App_Seldevel.openSansRegular);
                        mSecondLayoutChildren.addView(mThirdLayoutChildren);
                    }
                    mFirstChildrenLayout.addView(mSecondLevelChildren);
                }
                // The main row is attached only after all its children are built, so its position
                // in mLinearLayout matches its index i.
                mLinearLayout.addView(mGroupView);

                // Restore path: reopens the main row whose normalized name matches the saved
                // parent, rebuilds its brand strip, expands the matching subcategory and
                // highlights the matching leaf. prechosenParentCategoryName must be non-null here,
                // which the navigate methods ensure before setting restore.
                if (restore) {
                    if (mMainList.get(i).Name.replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenParentCategoryName.replace(" ", "").toLowerCase())) {
                        ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
                        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                        mFirstChildrenLayout.setVisibility(View.VISIBLE);
                        // Rows at index 2 or more expand with child focus, the same branch point
                        // as the scroll in the second-level listener.
                        if (i >= 2) {
                            AnimHelper.expandAndChildFocus(mFirstChildrenLayout);
                        } else {
                            AnimHelper.expand(mFirstChildrenLayout);
                        }

                        // Rebuilds the brand strip as the header click does, with its own
                        // LayoutParams, because no click happens during restore.
                        if (mMainList.get(finalI).TopBrands.size() != 0) {
                            topBrandsLLScroll.setVisibility(View.VISIBLE);
                            topBrandsLL.removeAllViews();

                            for (int img = 0; img < mMainList.get(finalI).TopBrands.size(); img++) {
                                final ImageView imageView = new ImageView(mContext);
                                TextView tvImagefail = new TextView(mContext);
                                LinearLayout.LayoutParams vpiRestore = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);

                                imageView.setLayoutParams(vpiRestore);

                                final int finalImg = img;

                                final String topBrandName = toBrandCode(mMainList.get(finalI).TopBrands.get(img).getName().toLowerCase());
                                final String simpleTopBrandName = toBrandCode(mMainList.get(finalI).TopBrands.get(img).getName().toLowerCase());
                                final String trackTopBrandName = mMainList.get(finalI).TopBrands.get(img).getName();
                                String topBrandImage = mMainList.get(finalI).TopBrands.get(img).getImage();

                                final com.squareup.picasso.Callback brandFallback = new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        Bitmap myBitmap;
                                        try {
                                            myBitmap = ListViewUtils.getBitmapFromAssets(getOwner(), topBrandName + ".png");
                                            imageView.setImageBitmap(myBitmap);
                                            imageView.setAdjustViewBounds(true);
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            imageView.setPadding(15, 0, mContext.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);


                                            topBrandsLL.addView(imageView);

                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                    trackBrands(trackTopBrandName);
                                                }
                                            });
                                        } catch (IOException ioException) {
                                            ioException.printStackTrace();
                                            tvImagefail.setLayoutParams(vpiRestore);
                                            tvImagefail.setGravity(Gravity.CENTER);
                                            tvImagefail.setTextSize(25);
                                            tvImagefail.setText(simpleTopBrandName);
                                            tvImagefail.setPadding(15, 0, mContext.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                            topBrandsLL.addView(tvImagefail);

                                            tvImagefail.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                    trackBrands(trackTopBrandName);
                                                }
                                            });
                                        }

                                    }
                                };

                                if (topBrandImage != null) {
                                    if (!topBrandImage.equals("")) {

                                        Picasso.with(mContext).load(RestUtils.replaceImagesURLChina(topBrandImage))
                                                .into(imageView,
                                                        new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                topBrandsLL.addView(imageView);

                                                                imageView.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        navigateToProductsOverview(mMainList.get(finalI).TopBrands.get(finalImg).getLink(), finalI, trackTopBrandName);
                                                                        trackBrands(trackTopBrandName);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                brandFallback.onError();
                                                            }
                                                        });
                                    } else {
                                        Picasso.with(mContext).load("https").into(imageView, brandFallback);
                                    }
                                } else {
                                    Picasso.with(mContext).load("https").into(imageView, brandFallback);
                                }
                            }
                        } else {
                            topBrandsLLScroll.setVisibility(View.GONE);
                        }

                        for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                            TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                            titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);
                        }

                        // The inner loop scans every second-level row built so far, including rows
                        // of earlier main categories. It expands each one whose displayed title
                        // normalizes to the saved subcategory. An exception, such as a null saved
                        // name, is caught per child so the leaf highlight below still runs.
                        for (int j = 0; j < mMainList.get(i).Children.size(); j++) {
                            try {
                                if (mMainList.get(i).Children.get(j).Name.replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenSubcategoryName.replace(" ", "").toLowerCase())) {

                                    for (int k = 0; k < mSecondLevelViewList.size(); k++) {
                                        View holder = mSecondLevelViewList.get(k);
                                        final LinearLayout mSecondLayoutChildren = holder.findViewById(R.id.linear_scroll_third);
                                        ImageView mImageArrowSecond = holder.findViewById(R.id.ivSecondArrow);
                                        TextView mFirstLevelChildTitle;
                                        mFirstLevelChildTitle = holder.findViewById(R.id.textViewTitle);

                                        RelativeLayout layout = holder.findViewById(R.id.linearSecond);
                                        if (mFirstLevelChildTitle.getText().toString().replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenSubcategoryName.replace(" ", "").toLowerCase())) {
                                            mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                            mImageArrowSecond.setSelected(true);
                                            AnimHelper.expandAndChildFocus(mSecondLayoutChildren);
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        // Only the first matching leaf among all leaves built so far is
                        // highlighted. The break stops further matches, including ones in this
                        // main row.
                        for (int n = 0; n < mThirdLevelViewList.size(); n++) {
                            TextView level3Title = mThirdLevelViewList.get(n).findViewById(R.id.textViewTitle);
                            if (level3Title.getText().toString().replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenCategory.replace(" ", "").toLowerCase())) {
                                level3Title.setTypeface(App_Seldevel.openSansSemiBold);
                                mThirdLevelViewList.get(n).setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows the spinner, creates the service once, and enqueues the request. Retrofit delivers
     * these callbacks on the Android main thread. The spinner is dismissed on every outcome except
     * success, where measureBannerHeight takes over and dismisses it later.
     */
    private void fetchDataFromServer() {
        initSpinnerDialog(true);
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }

        Call<ResponseDtoCategories> resp = networkService.getCategoriesTree();
        resp.enqueue(new retrofit2.Callback<ResponseDtoCategories>() {
            @Override
            public void onResponse(Call<ResponseDtoCategories> call, Response<ResponseDtoCategories> resp) {
                try {
                    // A null body throws here and is caught below, which stops the spinner. An
                    // invalid token asks JWTGenerator for a new token with true and stops without
                    // retrying the request.
                    if (!resp.body().IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        stopSpinnerDialog();
                    } else {
                        if (!resp.body().IsSuccessful) {
                            stopSpinnerDialog();
                        } else {
                            mMainList = resp.body().Categories;
                            // The list must be stored before measureBannerHeight, whose background step
                            // reads it.
                            measureBannerHeight();

                        }
                    }
                } catch (Exception e) {
                    stopSpinnerDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseDtoCategories> call, Throwable t) {
                stopSpinnerDialog();
            }
        });
    }

    /** Removes spaces and some other special characters in text. */
    public String toBrandCode(String name) {
        // A null, empty or whitespace-only name gives "".
        if (StringUtils.isBlank(name))
            return "";
        // Example: "Müller & Söhne" becomes "müller & söhne", the regex drops " & " to give
        // "müllersöhne", and the umlaut replacements give "muellersoehne", so the asset looked up
        // is "muellersoehne.png".
        return name.toLowerCase().replaceAll("[' ´&]+", "").replace("\\", "").replace(" ", "").replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replace("®", "").replace(
                "-", "").replace("@", "");
    }

    /**
     * Hides the spinner dialog from view if it is being displayed. Call this whenever a busy task
     * is finished.
     */
    private void stopSpinnerDialog() {
        // The dialog is dismissed only while the fragment is added and visible. Called at any
        // other time, a showing dialog stays up.
        if (dialog != null && this.isVisible() && this.isAdded()) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * With false, creates a new non-cancelable loading dialog without showing it. With true, shows
     * the existing dialog unless it is already showing or the activity is finishing. That makes a
     * false call a precondition for every true call.
     */
    private void initSpinnerDialog(boolean show) {
        if (!show) {

            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else {
            if (!dialog.isShowing() && !getOwner().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Static, so it is shared by all instances and set only by initWebTrek.
     */
    static Caldalin caldalin;

    /**
     * Static and independent of the fragment's views. It sends one page-view track under the fixed
     * custom page name.
     */
    public static void initWebTrek() {
        caldalin = Caldalin.getInstance();
        caldalin.setCustomPageName("app.kategorien");
        caldalin.track();

    }

    /**
     * Builds "/" + the top_brands_analytics string + "/" + the raw brand name, then sets and sends
     * one screen view. The tracker is fetched twice with the same login state and customer id.
     */
    void trackBrands(String brandName) {
        String screenName = "/" + getResources().getString(R.string.top_brands_analytics) + "/" + brandName;
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(screenName);
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * poscategory of -1 marks a subcategory click. For example, "Home Decor" and "Wall Art" give
     * "/homedecor/wallart/", and adding the leaf "Frames" gives "/homedecor/wallart/frames/".
     */
    void trackCategory(int position, int possubcategory, int poscategory) {
        String screenName;

        if (poscategory == -1) {
            screenName = "/" + mMainList.get(position).Name.replace(" ", "").toLowerCase() + "/" + mMainList.get(position).Children.get(possubcategory).Name.replace(" ", "").toLowerCase() + "/";
        } else {
            screenName = "/" + mMainList.get(position).Name.replace(" ", "").toLowerCase() + "/" + mMainList.get(position).Children.get(possubcategory).Name.replace(" ", "").toLowerCase() + "/"
                    + mMainList.get(position).Children.get(possubcategory).Children.get(poscategory).Name.replace(" ", "").toLowerCase() + "/";
        }
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(screenName);
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Rebuilds the tree from the cached mMainList with restore off, so every row comes back
     * collapsed and unhighlighted. No new request is made and newHeight is kept. It does nothing
     * before the view is bound, and it skips populateUI while no data has arrived.
     */
    public void collapseAction(boolean scroll) {
        if (mLinearLayout != null && mFirstLevelViewList != null && mSecondLevelViewList != null && mThirdLevelViewList != null) {
            mLinearLayout.removeAllViews();
            mFirstLevelViewList.clear();
            mSecondLevelViewList.clear();
            mThirdLevelViewList.clear();
            restore = false;

            if (mMainList != null) {
                populateUI();
            }
            if (scroll) {
                mScrollview.smoothScrollTo(0, 0);
            }
        }
    }
}
