/*
 * Shows a landing page. The fragment reads a cell JSON string, a title and an optional style from
 * its arguments, sets the title, and lets DynamicRowsHelper build rows in the main layout, in
 * bestseller mode when the title contains "bestseller" in any letter case. The back arrow, rebound
 * each time the fragment becomes visible, removes the fragment and opens the home screen. A nested
 * adapter shows category cells as images loaded with Picasso. Tapping a cell plays a pulse
 * animation, and when the animation ends the adapter logs a screen view and opens the product list
 * for that cell's link.
 */
package com.seldevel.android.windelbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.R;
import com.seldevel.android.helpers.DynamicRowsHelper;
import com.seldevel.android.models.CellM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.RestUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_LandingPages extends Fragment_BaseBack {

    LayoutInflater inflater = null;
    @BindView(R.id.activity_categoriesScreen_rootLL)
    LinearLayout mMainCells;
    @BindView(R.id.activity_testmenu_tv_titleCategory)
    TextView mCategoryTitle;
    @BindView(R.id.treeScrollView)
    ScrollView mScrollView;
    Tracker mTracker;
    int screenWidth;

    String categoryTitle;
    String style;
    String landingPageCells;
    /**
     * Set from the title: "Top Bestsellers" lowercased contains "bestseller", so it becomes true.
     */
    boolean isBestseller = false;
    Context mContext;

    ImageView logo;
    ImageView mBackNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_test_menu_categories, container, false);
        ButterKnife.bind(this, v);
        mContext = getContext();

        App_Seldevel application = (App_Seldevel) getOwner().getApplication();
        mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));

        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // Requires arguments that include a title; a null bundle or a null title throws at this
        // point.
        Bundle b = getArguments();
        landingPageCells = b.getString("landingcells");
        categoryTitle = b.getString(getString(R.string.title_id));

        if (categoryTitle.toLowerCase().contains("bestseller"))
            isBestseller = true;

        // A missing style key gives null, and that null is passed on to the row helper.
        try {
            style = b.getString(getString(R.string.style_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        initUiRefs();
        generateHomeCells();

        return v;
    }

    void initUiRefs() {
        mCategoryTitle.setText(categoryTitle);

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Removes this fragment and opens the home screen before the base handling runs, then returns
     * the base result.
     */
    @Override
    public boolean onBackPressed() {
        removeFragment();
        getOwner().openHomeScreen();
        return super.onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * The owner's back arrow is shared between fragments, so its listener is set again each time
     * this fragment becomes visible. The search bar is also hidden here.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        getOwner().removeSearch();

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Any exception from the row helper is ignored and leaves the layout unchanged.
     */
    public void generateHomeCells() {
        try {
            inflater = (LayoutInflater) FacebookSdk.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            DynamicRowsHelper.generateCellsLandingPages(style, getOwner(), inflater, mMainCells, landingPageCells, screenWidth,
                    mScrollView, isBestseller);

        } catch (Exception e) {
        }
    }

    /**
     * Serves items from its own list instead of the ArrayAdapter store: getCount and getItem read
     * mItems_CategoryCells, and every item id is 0.
     */
    public static class Adapter_Categories extends ArrayAdapter<CellM> {

        ArrayList<CellM> mItems_CategoryCells;
        int layout;
        MainActivity context;
        Typeface semibold;
        Boolean isBestSeller;

        public Adapter_Categories(MainActivity context, ArrayList<CellM> mItems_WorkSet, int layout, boolean isBestSeller) {
            super(context, layout);
            mItems_CategoryCells = mItems_WorkSet;
            this.layout = layout;
            this.context = context;
            // Loads the typeface from assets once per adapter; only bestseller labels use it.
            this.semibold = Typeface.createFromAsset(context.getAssets(), "sans/openemibold.ttf");
            this.isBestSeller = isBestSeller;
        }

        @Override
        public int getCount() {
            return mItems_CategoryCells.size();
        }

        @Override
        public CellM getItem(int position) {
            return mItems_CategoryCells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // With a null context nothing is inflated, and convertView, which may be null, is
            // returned unchanged.
            if (context != null) {
                if (v == null) {
                    // inflate the layout
                    v = LayoutInflater.from(context).inflate(layout, null);
                }

                final ImageView categoryimg = v.findViewById(R.id.siv_categoryItem);

                // In bestseller rows, the name and typeface are set, and the label shown, only after
                // the image has loaded. If the load fails, the label is hidden.
                if (isBestSeller) {
                    final TextView cellTv = v.findViewById(R.id.cellTV);

                    Picasso.with(getContext())
                            .load(RestUtils.replaceImagesURLChina(mItems_CategoryCells.get(position).getCellPicture()))
                            .into(categoryimg, new Callback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        cellTv.setVisibility(View.VISIBLE);
                                        cellTv.setText(mItems_CategoryCells.get(position).getName());
                                        cellTv.setTypeface(semibold);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError() {
                                    cellTv.setVisibility(View.GONE);
                                }
                            });
                } else {
                    // Other rows only load the image; their label keeps whatever the layout
                    // defines.
                    Picasso.with(getContext())
                            .load(RestUtils.replaceImagesURLChina(mItems_CategoryCells.get(position).getCellPicture())).into(categoryimg);
                }

                // The listener is replaced on each bind, so a recycled view opens the item at its
                // current position.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation animFadein = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(),
                                R.anim.pulse_outlet);
                        categoryimg.startAnimation(animFadein);

                        // Navigation happens in onAnimationEnd, so the pulse finishes before the
                        // product list opens.
                        animFadein.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The screen name is "/" plus the top brands resource string, then
                                // "/" and the cell name.
                                String screenName = "/" + context.getResources().getString(R.string.top_brands_analytics) + "/" + mItems_CategoryCells.get(position).getName();
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId))
                                        .setScreenName(screenName);
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());

                                // Opens the product overview with the cell's link and name.
                                context.navigateToProductsOverview(mItems_CategoryCells.get(position)
                                                .getLink(),
                                        mItems_CategoryCells.get(position).getName());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                        });
                    }
                });
            }

            return v;
        }

    }
}
