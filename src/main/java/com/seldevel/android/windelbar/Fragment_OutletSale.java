/*
 * Shows the sale category tree as a three-level expandable list and opens a product overview when
 * the user picks an entry. onCreateView creates the loading dialog and calls fetchServerData. A
 * successful Retrofit response stores the tree in mMainList and starts measureBannerHeight. Its
 * background task works out the banner height, and its onPostExecute calls populateUI to inflate
 * every row and wire its click handlers. Both navigation methods store the chosen category in the
 * DealOrOutlet singleton and set restore, so the next rebuild re-expands that same path. The three
 * view lists and newHeight are shared by the builder and every click handler.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;
import com.caldalin.webtrekksdk.Caldalin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment which shows all the categories , which user clicks on.
 */

public class Fragment_OutletSale extends DefaultFragment {

    /**
     * Set from getOwner() in onCreateView; used for colors and for opening the bundled background
     * asset.
     */
    private Context mContext;

    /**
     * Each inflated row_first group view, in the same order as mMainList. Click handlers and
     * onResume walk it to reach every group's children layout.
     */
    private ArrayList<View> mFirstLevelViewList = new ArrayList<>();

    /**
     * Every row_second view from all groups, in build order, so a second-level click can reset
     * rows in other groups too.
     */
    private ArrayList<View> mSecondLevelViewList = new ArrayList<View>();

    /**
     * Third-level rows whose name is not empty. Hidden rows are left out, so the highlight loops
     * skip them.
     */
    private ArrayList<View> mThirdLevelViewList = new ArrayList<View>();

    private LinearLayout mLinearLayout;

    /**
     * Root category tree from the last successful response. Each entry's Children are second-level
     * categories, and their Children are third-level ones.
     */
    private List<CategoryM> mMainList;

    private ScrollView mScrollview;

    private ProgressDialog dialog;

    /**
     * Read only by populateUI: false makes each group's children start hidden, true makes them
     * start expanded.
     */
    boolean isFirstViewClick = false;

    boolean isSecondViewClick = false;

    /**
     * newHeight is the banner height in pixels scaled to the screen width. It is computed in
     * measureBannerHeight and used for every group image and for the scroll offset.
     */
    int screenWidth, newHeight, imageHeight, imageWidth;

    static Caldalin caldalin;

    ImageView logo, mBackNavigation;

    OpenSansTextView mHeader;

    wsApi.RetrofitRequestService networkService;

    /**
     * Set to true by both navigation methods and to false by collapseAction. When true, populateUI
     * re-expands the group, subcategory and category saved in DealOrOutlet.
     */
    public boolean restore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_outlet, container, false); //root layout

        // getOwner() is used as the Context, so it must be attached before the view is built.
        mContext = getOwner();
        // Full physical display width, not this view's width, so banners are scaled to the whole
        // screen.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Must run before fetchServerData: only the false call creates the dialog, and the true
        // call that follows assumes it exists.
        initSpinnerDialog(false);

        mLinearLayout = v.findViewById(R.id.activity_categoriesScreen_rootLL);
        mScrollview = v.findViewById(R.id.treeScrollView);

        logo = getOwner().getLogo();
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        // Search is shown here and again in onFragmentVisible, so it returns whenever the fragment
        // is shown again.
        getOwner().displaySearch();
        // Each new view starts a network fetch, and rows are built only after that async chain
        // finishes.
        fetchServerData();
        return v;
    }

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
     * Goes to the home screen first, then returns whatever the base class decides about consuming
     * the press.
     */
    @Override
    public boolean onBackPressed() {
        getOwner().openHomeScreen();
        return super.onBackPressed();
    }

    /**
     * Needs mMainList set before it runs. It finds the first category with a sale image and
     * downloads it off the main thread. From its pixel size it derives newHeight, so banners fill
     * the screen width and keep their aspect ratio. The rows are built only after that, in
     * onPostExecute.
     */
    void measureBannerHeight() {
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog may already be showing from fetchServerData; initSpinnerDialog(true)
                // shows it only when it is not.
                initSpinnerDialog(true);
            }

            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    String notNullImageUrl = ""; //temp string

                    // Uses the first category with a non-empty sale image, in list order. All
                    // banners are assumed to share that image's proportions.
                    for (CategoryM s : mMainList) {
                        if (!TextUtils.isEmpty(s.getSaleImage())) {
                            notNullImageUrl = s.getSaleImage();
                            break;
                        }
                    }
                    try {
                        URL url = new URL(RestUtils.replaceImagesURLChina(notNullImageUrl));
                        URLConnection conn = url.openConnection();
                        // Only the connect phase is limited to 30 seconds; reading the stream has
                        // no timeout set here.
                        conn.setConnectTimeout(30000);

                        // decodeStream returns null for data it cannot decode. The getWidth call
                        // then throws, which takes the asset fallback below, as does any
                        // connection failure.
                        Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
                        imageWidth = bmp.getWidth();
                        imageHeight = bmp.getHeight();
                        // Keeps the image's aspect ratio at full screen width. For example, a
                        // 1200x400 image on a 1080-pixel screen gives 400 * 1080 / 1200 = 360.
                        // Integer division drops any fraction.
                        newHeight = (imageHeight * screenWidth) / imageWidth;
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Fallback: the bundled background's proportions are used instead, with
                        // the same formula.
                        Drawable decodeimg = Drawable.createFromStream(mContext.getAssets().open("seldevel_background.png"), null);
                        Bitmap bmp = ((BitmapDrawable) decodeimg).getBitmap();
                        imageWidth = bmp.getWidth();
                        imageHeight = bmp.getHeight();
                        newHeight = (imageHeight * screenWidth) / imageWidth;
                    }
                } catch (Exception e) {
                    // Reached only if the asset fallback fails too. newHeight then keeps its
                    // previous value, which is 0 on the first run.
                    stopSpinnerDialog();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread whether or not the measurement worked, so rows are
                // always built after this task.
                stopSpinnerDialog();
                populateUI();
            }
        }.execute();
    }


    /**
     * The api request to correctly show the top listView data of the screen .
     */
    void fetchServerData() {
        // The dialog stays up on success until measureBannerHeight's onPostExecute. Every other
        // path below dismisses it directly.
        initSpinnerDialog(true);

        // The Retrofit service is created once per fragment instance and reused by later fetches,
        // such as the retry from populateUI.
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }

        Call<ResponseDtoCategories> resp = networkService.getCategoriesTree();
        resp.enqueue(new Callback<ResponseDtoCategories>() {

            @Override
            public void onResponse(Call<ResponseDtoCategories> call, Response<ResponseDtoCategories> resp) {
                try {
                    // An invalid token triggers a new JWT and ends the load; no new category
                    // request is sent from here.
                    if (!resp.body().IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        stopSpinnerDialog();
                    } else if (!resp.body().IsSuccessful) {
                        stopSpinnerDialog();
                    } else {
                        // mMainList must be assigned before measureBannerHeight runs, because its
                        // background task iterates it. A null body throws and is handled by the
                        // catch below.
                        mMainList = resp.body().Categories;
                        measureBannerHeight();
                    }
                } catch (Exception e) {
                    stopSpinnerDialog();
                }
            }

            // Network or parse failure: the dialog is dismissed, no rows are built and no retry is
            // made.
            @Override
            public void onFailure(Call<ResponseDtoCategories> call, Throwable t) {
                stopSpinnerDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides every group's children so a returning user sees all groups collapsed. The second
        // and third levels inside keep their own state.
        if (mFirstLevelViewList.size() > 0) {
            for (int i = 0; i < mFirstLevelViewList.size(); i++) {
                LinearLayout mFirstChildrenLayout = mFirstLevelViewList.get(i).findViewById(R.id.linear_scroll);
                mFirstChildrenLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the whole tree under mLinearLayout from mMainList, one group per root category, with
     * nested second and third levels. Each inner click handler captures its own indices (finalI,
     * finalJ, finalK) so it can find its category later. It never clears existing rows when
     * mMainList is set, so callers that rebuild must clear the layout and lists first, as
     * collapseAction does.
     */
    private void populateUI() {
        //if mMain is null then just repeat and post a request again
        if (mMainList == null) {
            // No category list came back: everything is cleared and the fetch starts again. A
            // successful reply then comes back here through measureBannerHeight.
            mLinearLayout.removeAllViews();
            mFirstLevelViewList.clear();
            mSecondLevelViewList.clear();
            mThirdLevelViewList.clear();
            fetchServerData();
        } else {
            /**
             * Listview in the first level with the main categories
             * Displays the icon for categories and the name of category.
             */
            for (int i = 0; i < mMainList.size(); i++) {
                // Copied to a final local so the Picasso callback and click handlers still see
                // this group's index after the loop has moved on.
                final int finalI = i;

                // The inflater comes from the application context, and rows are inflated with a
                // null parent; they are attached later with addView.
                LayoutInflater inflater = (LayoutInflater) FacebookSdk
                        .getApplicationContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);

                final View mGroupView = inflater.inflate(R.layout.row_first, null); //Layout which has main view for categories, each view has a icon and name  for each category.

                //grey line
                View grey_line = mGroupView.
                        findViewById(R.id.linefirst);
                grey_line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));

                final ImageView mGroupImage = mGroupView.findViewById(R.id.ivCategory);
                ImageView mPercentImage = mGroupView.findViewById(R.id.percentIV);

                final OpenSemiBoldTextView mMainText = mGroupView.findViewById(R.id.mainCategoryText);
                ImageView mImageArrowFirst = mGroupView.findViewById(R.id.ivFirstArrow);
                RelativeLayout mLinearFirstArrow = mGroupView.findViewById(R.id.linearFirst);
                final LinearLayout mFirstChildrenLayout = mGroupView.findViewById(R.id.linear_scroll);

                // Added before its children are built, so this group's index in the list matches
                // its index in mMainList.
                mFirstLevelViewList.add(mGroupView);
                mImageArrowFirst.setVisibility(View.GONE);
                mPercentImage.setVisibility(View.VISIBLE);

                // Adds top and side padding to the percent badge only when there are more than
                // three root categories.
                if (mMainList.size() > 3) {
                    int paddingValue = getResources().getDimensionPixelSize(R.dimen.dim_5);
                    mPercentImage.setPadding(paddingValue, paddingValue, paddingValue, 0);
                }
                if (!isFirstViewClick) {
                    mFirstChildrenLayout.setVisibility(View.GONE);
                } else {
                    mFirstChildrenLayout.setVisibility(View.VISIBLE);
                    AnimHelper.expand(mFirstChildrenLayout);
                }

                //undertand the position on which the user has clicked from first col
                mLinearFirstArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Accordion behavior: every other group's children are hidden at once,
                        // without animation, before this one toggles.
                        for (int j = 0; j < mFirstLevelViewList.size(); j++) {
                            //get the inner layout from the view...
                            LinearLayout currentLayout = mFirstLevelViewList.get(j).findViewById(R.id.linear_scroll);
                            if (!currentLayout.equals(mFirstChildrenLayout)) {
                                currentLayout.setVisibility(View.GONE);
                            }
                        }

                        // Second-level rows are reset and collapsed, and third-level rows reset,
                        // across all groups, so no open subcategory stays open inside a group that
                        // is being hidden.
                        ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
                        ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                        for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                            TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                            titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);
                        }

                        boolean opened = true;

                        // Toggle: a visible group collapses, and a hidden one expands while taking
                        // child focus.
                        if (mFirstChildrenLayout.getVisibility() == View.VISIBLE) {

                            AnimHelper.collapse(mFirstChildrenLayout);
                            opened = false;
                        }

                        if (opened) {
                            //the layout was collapsed, so expand it
                            AnimHelper.expandAndChildFocus(mFirstChildrenLayout);
                        }

                    }
                });


                //load the main images with the app's shared Picasso
                com.squareup.picasso.Callback fallback = new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    // Fires when Picasso fails to load the banner. The image is replaced with the
                    // bundled background, and the height is set again so the swapped drawable
                    // keeps the measured banner height.
                    @Override
                    public void onError() {
                        InputStream istr = null;
                        // Marks this category as using the bundled background. It is set from
                        // Picasso's callback after the load fails, so it overrides the +1 set when
                        // the load was started.
                        mMainList.get(finalI).useCategoryImage = -1;
                        try {
                            istr = mContext.getAssets().open("seldevel_background.png");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        mGroupImage.setImageDrawable(Drawable.createFromStream(istr, null));
                        mGroupImage.getLayoutParams().height = (newHeight);
                    }
                };

                //load its own combined icon with normal seldevel logo
                if (mMainList.get(finalI).getSaleImage() == null || mMainList.get(finalI).getSaleImage().equals("")) {
                    // Rows without a sale image never get +1. Their useCategoryImage becomes -1
                    // only if the fallback callback runs; otherwise it keeps the model's value.
                    Picasso.with(getOwner()).load("https").into(mGroupImage, fallback);
                } else {
                    Picasso.with(getOwner())
                            .load(RestUtils.replaceImagesURLChina(mMainList.get(finalI).getSaleImage()))
                            .into(mGroupImage, fallback);
                    // Set as soon as the load is queued, before the outcome is known. A later
                    // failure flips it to -1 through the callback above.
                    mMainList.get(finalI).useCategoryImage = +1;
                }

                // Every group banner gets the same measured height, whichever image finally loads.
                mGroupImage.getLayoutParams().height = (newHeight);

                // U+2028 line separators in category names become real line breaks in the
                // TextView.
                mMainText.setText(mMainList.get(i).Name.replace("\u2028", System.getProperty("line.separator")));

                //inflate the 2nd level of departments with the icons on each one
                for (int j = 0; j < mMainList.get(i).Children.size(); j++) {

                    // One row_second per subcategory, placed inside this group's children layout
                    // further down.
                    LayoutInflater inflater2 = (LayoutInflater) FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View mSecondLevelChildren = inflater2.inflate(R.layout.row_second, null);

                    View grey_line_second = mSecondLevelChildren.
                            findViewById(R.id.lineSecond);
                    grey_line_second.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));

                    final TextView mFirstLevelChildTitle = mSecondLevelChildren.findViewById(R.id.textViewTitle);
                    final RelativeLayout mLinearSecondArrow = mSecondLevelChildren.findViewById(R.id.linearSecond);
                    final ImageView mImageArrowSecond = mSecondLevelChildren.findViewById(R.id.ivSecondArrow);
                    final ImageView mMiniImageSecond = mSecondLevelChildren.findViewById(R.id.miniimagesecondIV);

                    final LinearLayout mSecondLayoutChildren = mSecondLevelChildren.findViewById(R.id.linear_scroll_third);
                    final int finalJ = j;

                    // The mini icon appears only for subcategories with an icon. The same test
                    // decides below whether tapping the row opens a product list.
                    if (mMainList.get(i).Children.get(j).getIcon() == null || mMainList.get(i).Children.get(j).getIcon().equals("")) {
                        mMiniImageSecond.setVisibility(View.GONE);
                    } else {
                        mMiniImageSecond.setVisibility(View.VISIBLE);
                        Picasso.with(getOwner())
                                .load(mMainList.get(i).Children.get(j).getIcon())
                                .into(mMiniImageSecond);
                    }

                    mSecondLevelViewList.add(mSecondLevelChildren);

                    // With isSecondViewClick false, each subcategory starts collapsed with its
                    // arrow deselected.
                    if (!isSecondViewClick) {
                        AnimHelper.collapse(mSecondLayoutChildren);
                        mImageArrowSecond.setSelected(false);
                    } else {
                        AnimHelper.expand(mSecondLayoutChildren);
                        mSecondLayoutChildren.setVisibility(View.VISIBLE);
                        mImageArrowSecond.setSelected(true);
                    }

                    mLinearSecondArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            //trigger a reloading of the data...
                            if (!TextUtils.isEmpty(mMainList.get(finalI).getChildren().get(finalJ).getIcon())) {
                                // Subcategories with an icon open the product overview right away,
                                // using their outlet link and name. The expand/collapse below
                                // still runs after that call.
                                navigateToProductsOverview(mMainList.get(finalI).getChildren().get(finalJ).getOutletLink(),
                                        finalI, mMainList.get(finalI).getChildren().get(finalJ).getName());
                            }

                            // Collapses every other subcategory in every group and clears its
                            // title style and background, so at most one stays open.
                            for (int i = 0; i < mSecondLevelViewList.size(); i++) {

                                //get layout each element
                                LinearLayout currentLayout = mSecondLevelViewList.get(i).findViewById(R.id.linear_scroll_third);

                                if (!currentLayout.equals(mSecondLayoutChildren)) {
                                    AnimHelper.collapse(currentLayout);
                                    TextView mFirstLevelChildTitle = mSecondLevelViewList.get(i).findViewById(R.id.textViewTitle);
                                    mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);

                                    RelativeLayout mLinearSecondArrow = mSecondLevelViewList.get(i).findViewById(R.id.linearSecond);
                                    mLinearSecondArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cc_transparent));
                                }
                            }

                            ListViewUtils.resetAllViews(mSecondLevelViewList, R.id.textViewTitle);
                            ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                            // Every second-level title is set semibold and every arrow deselected;
                            // the tapped row's own state is set again below.
                            for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                                TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                                titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);

                                ImageView ivSecondArrow = mSecondLevelViewList.get(z).findViewById(R.id.ivSecondArrow);
                                ivSecondArrow.setSelected(false);
                            }

                            boolean opened = true;

                            // isShown is true only when the view and all its ancestors are
                            // visible, and the parent group is open when this row is tapped.
                            if (mSecondLayoutChildren.isShown()) {
                                mImageArrowSecond.setSelected(false);
                                AnimHelper.collapse(mSecondLayoutChildren);
                                opened = false;
                            }

                            TextView mFirstLevelChildTitle = view.findViewById(R.id.textViewTitle);

                            if (opened) {
                                mSecondLayoutChildren.setVisibility(View.VISIBLE);
                                AnimHelper.expand(mSecondLayoutChildren);
                                mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                mLinearSecondArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));
                                mImageArrowSecond.setSelected(true);

                                // Groups at index 2 or later scroll down after a 200 ms delay. The
                                // offset assumes each group above is one banner tall: for finalI 3
                                // and newHeight 360, y is 1080.
                                if (finalI >= 2) {
                                    mScrollview.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScrollview.scrollTo(0, finalI * (newHeight));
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

                    //Text over the department
                    String catName = (mMainList.get(i).Children.get(j).Name).replace("\u2028", System.getProperty("line.separator"));
                    mFirstLevelChildTitle.setText(catName);

                    //Loop over the third level categories
                    for (int k = 0; k < mMainList.get(i).Children.get(j).Children.size(); k++) {

                        // One row_third per third-level category, added to this subcategory's
                        // collapsible layout.
                        LayoutInflater inflater3 = (LayoutInflater) FacebookSdk.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View mThirdLayoutChildren = inflater3.inflate(R.layout.row_third, null);

                        // Looked up on the parent second-level row, not the third-level row.
                        // Tapping a category therefore clears the highlight on its subcategory
                        // header.
                        RelativeLayout mLinearThirdArrow = mSecondLevelChildren.findViewById(R.id.linearSecond);
                        View grey_line_third = mThirdLayoutChildren.
                                findViewById(R.id.lineThird);
                        grey_line_third.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));

                        String itemName = mMainList.get(i).Children.get(j).Children.get(k).Name;
                        // Rows with an empty or missing name are still added to the layout but
                        // hidden, with an empty title. They stay out of mThirdLevelViewList, so
                        // reset and restore never touch them.
                        if (TextUtils.isEmpty(itemName)) {
                            mThirdLayoutChildren.setVisibility(View.GONE);
                            itemName = "";
                        } else {
                            mThirdLevelViewList.add(mThirdLayoutChildren);
                        }
                        TextView mSecondLevelChildTitle = mThirdLayoutChildren.findViewById(R.id.textViewTitle);


                        // Captured with finalI and finalJ so the handler can find this exact
                        // category in mMainList.
                        final int finalK = k;
                        mThirdLayoutChildren.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Navigation runs first. The highlight changes below then mark the
                                // tapped row, so it is styled when the user comes back, provided
                                // this view is kept.
                                navigateToProductsOverviewCategoryLevel(finalI, finalJ, finalK);

                                // clear the background picture from selected level 3
                                for (int m = 0; m < mThirdLevelViewList.size(); m++) {
                                    // Clears bold text and backgrounds on all listed third-level
                                    // rows in every group before the tapped one is highlighted.
                                    TextView titleLevelThree = mThirdLevelViewList.get(m).findViewById(R.id.textViewTitle);
                                    titleLevelThree.setTypeface(null, Typeface.NORMAL);
                                    mThirdLevelViewList.get(m).setBackground(null);

                                }
                                ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);

                                TextView mSecondLevelChildTitle = view.findViewById(R.id.textViewTitle);
                                mSecondLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                mLinearThirdArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cc_transparent));
                                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_ligth));

                            }
                        });

                        mSecondLevelChildTitle.setText((itemName).replace("\u2028", System.getProperty("line.separator")));
                        mSecondLevelChildTitle.setTypeface(App_Seldevel.openSansRegular);
                        // Hidden rows with an empty name are added as well; they just take no
                        // space.
                        mSecondLayoutChildren.addView(mThirdLayoutChildren);
                    }

                    // A subcategory row is attached only after all its third-level rows are built.
                    mFirstChildrenLayout.addView(mSecondLevelChildren);
                }

                mLinearLayout.addView(mGroupView);

                // Restore runs after each group is added. Names are compared with spaces removed
                // and lower-cased, so "Home Decor" matches "homedecor". Only second-level rows
                // built so far are scanned, which covers this group and the ones before it.
                if (restore && mMainList.get(i).Name.replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenParentCategoryName.replace(" ", "").toLowerCase())) {
                    ListViewUtils.resetAllViewsAndColapse(mSecondLevelViewList, R.id.textViewTitle);
                    ListViewUtils.resetAllViews(mThirdLevelViewList, R.id.textViewTitle);


                    mFirstChildrenLayout.setVisibility(View.VISIBLE);
                    // For groups at index 2 or later the expansion also takes child focus, which
                    // helps bring the opened group into view.
                    if (i >= 2) {
                        AnimHelper.expandAndChildFocus(mFirstChildrenLayout);
                    } else {
                        AnimHelper.expand(mFirstChildrenLayout);
                    }

                    for (int z = 0; z < mSecondLevelViewList.size(); z++) {
                        TextView titleLevelTwo = mSecondLevelViewList.get(z).findViewById(R.id.textViewTitle);
                        titleLevelTwo.setTypeface(App_Seldevel.openSansSemiBold);
                    }

                    // Checks each subcategory of the matching group. When a name matches, the
                    // second-level rows built so far are scanned by their displayed title, and
                    // every row with that title is expanded.
                    for (int j = 0; j < mMainList.get(i).Children.size(); j++) {
                        if (mMainList.get(i).Children.get(j).Name.replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenSubcategoryName.replace(" ", "").toLowerCase())) {
                            for (int k = 0; k < mSecondLevelViewList.size(); k++) {
                                View holder = mSecondLevelViewList.get(k);
                                LinearLayout mSecondLayoutChildren = holder.findViewById(R.id.linear_scroll_third);
                                final ImageView mImageArrowSecond = holder.findViewById(R.id.ivSecondArrow);
                                RelativeLayout layout = holder.findViewById(R.id.linearSecond);
                                TextView mFirstLevelChildTitle = holder.findViewById(R.id.textViewTitle);
                                Log.v("text title", mFirstLevelChildTitle.getText().toString());

                                if (mFirstLevelChildTitle.getText().toString().replace(" ", "").toLowerCase().equals(DealOrOutlet.Instance().prechosenSubcategoryName.replace(" ", "").toLowerCase())) {
                                    mFirstLevelChildTitle.setTypeface(App_Seldevel.openSansSemiBold);
                                    mImageArrowSecond.setSelected(true);
                                    AnimHelper.expandAndChildFocus(mSecondLayoutChildren);
                                }
                            }
                        }
                    }

                    // Highlights only the first third-level row whose title matches the saved
                    // category. The search covers rows from this and all earlier groups.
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
    }

    /**
     * Safe to call before the dialog exists or when it is already dismissed.
     */
    private void stopSpinnerDialog() {
        if (dialog != null) if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Two modes. false creates a new non-cancelable dialog without showing it, and true shows the
     * existing one. The true mode needs an earlier false call, and it does nothing if the dialog
     * is already showing or the owner activity is finishing.
     */
    private void initSpinnerDialog(boolean showProgressDialog) {
        if (!showProgressDialog) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else if (!dialog.isShowing() && !(getOwner().isFinishing()))
            dialog.show();
    }


    /**
     * Static, so it needs no fragment instance. It stores the shared Caldalin instance in the
     * static field, names the page "app.sale" and sends one tracking call.
     */
    public static void initWebTrek() {
        caldalin = Caldalin.getInstance();
        caldalin.setCustomPageName("app.sale");
        caldalin.track();
    }


    // Inner page screenview is logged to Google Analytics here
    void navigateToProductsOverviewCategoryLevel(int position, int subposition, int categoryposition) {

        // Indices come from the captured finalI, finalJ and finalK, so they match the current
        // mMainList only while the list has not been replaced.
        CategoryM mainCategory = mMainList.get(position);
        CategoryM subCategory = mMainList.get(position).Children.get(subposition);
        CategoryM category = mMainList.get(position).Children.get(subposition).Children.get(categoryposition);


        // The filter screen's image follows the group's banner result: 1 uses its sale image URL
        // and -1 the bundled asset. Any other value leaves the previous OutletFilterCategoryImage
        // in place.
        switch (mMainList.get(position).useCategoryImage) {
            case 1:
                DealOrOutlet.Instance().OutletFilterCategoryImage = mainCategory.getSaleImage(); //use the category's own sale image
                break;
            case -1:
                DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
                break;
            default:
                break;
        }

        // Sorting goes back to the first option for the new product list.
        SortOptionAdapter.positionFromAlertDialog = 0;
        DealOrOutlet.Instance().OutletLink = category.OutletLink;
        DealOrOutlet.Instance().searchQuery = "";
        DealOrOutlet.Instance().FromOutlet = true;
        // Names are stored with spaces removed and in lower case. populateUI normalizes both sides
        // the same way when restoring.
        DealOrOutlet.Instance().prechosenParentCategoryName = mainCategory.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().prechosenSubcategoryName = subCategory.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().prechosenCategory = category.Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().headerName = category.Name;
        // Count becomes a String through concatenation.
        DealOrOutlet.Instance().numberOfProductsForCategory = "" + category.Count;

        // Built from the normalized names, e.g. "/sale/women/shoes/sneakers/" for Women > Shoes >
        // Sneakers.
        String screenName = "/sale/" + DealOrOutlet.Instance().prechosenParentCategoryName + "/" + DealOrOutlet.Instance().prechosenSubcategoryName + "/" + DealOrOutlet.Instance().prechosenCategory + "/";
        // The tracker is fetched twice with the same login flag and customer id, once to set the
        // screen name and once to send the hit.
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(screenName);
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());

        Bundle PObundle = new Bundle();
        getOwner().openProductsOverview(PObundle);
        // Set after opening the overview, so the next populateUI run re-expands this path.
        restore = true;
    }

    // Opens the products overview for a clicked subcategory and logs the screen view
    private void navigateToProductsOverview(String url, int position, String headerName) {

        // Called for a tapped subcategory, so it records two levels: parent group and subcategory.
        CategoryM mainCategory = mMainList.get(position);

        switch (mMainList.get(position).useCategoryImage) {

            case 1:
                DealOrOutlet.Instance().OutletFilterCategoryImage = mainCategory.getSaleImage(); //use the category's own sale image
                break;
            case -1:
                DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
                break;
            default:
                break;
        }

        SortOptionAdapter.positionFromAlertDialog = 0;
        DealOrOutlet.Instance().headerName = headerName;
        DealOrOutlet.Instance().FromOutlet = true;
        // prechosenCategory holds the raw subcategory name here, not a normalized one, but the
        // restore comparison normalizes both sides anyway.
        DealOrOutlet.Instance().prechosenCategory = headerName;
        DealOrOutlet.Instance().prechosenParentCategoryName = mMainList.get(position).Name.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().prechosenSubcategoryName = headerName.replace(" ", "").toLowerCase();
        DealOrOutlet.Instance().OutletLink = url;
        DealOrOutlet.Instance().searchQuery = "";
        // Resets a static flag on the filters screen before the product list opens.
        Fragment_FiltersOverview.selectedFlagCategory = false;

        // The tapped subcategory is the last part of the screen name.
        String screenName = "/sale/" + DealOrOutlet.Instance().prechosenParentCategoryName + "/" + DealOrOutlet.Instance().prechosenSubcategoryName + "/";
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(screenName);
        App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());
        Bundle PObundle = new Bundle();
        getOwner().openProductsOverview(PObundle);
        // Like the category-level method, it sets restore so the next rebuild reopens this group
        // and subcategory.
        restore = true;
    }

    /**
     * Rebuilds the tree fully collapsed from the cached mMainList, with no network request, and
     * can scroll back to the top.
     */
    public void collapseAction(boolean scroll){
        // mLinearLayout is null until onCreateView has run, so before that the call does nothing.
        if(mLinearLayout!=null && mFirstLevelViewList!= null && mSecondLevelViewList!=null && mThirdLevelViewList!=null) {
            mLinearLayout.removeAllViews();
            mFirstLevelViewList.clear();
            mSecondLevelViewList.clear();
            mThirdLevelViewList.clear();
            // Cleared before populateUI so the rebuild ignores the saved DealOrOutlet selection.
            restore = false;
            // If no list has been loaded yet, the layout is just left empty and no fetch is
            // started from here.
            if (mMainList != null)
                populateUI();
            if (scroll)
            mScrollview.smoothScrollTo(0, 0);
        }
    }
}
