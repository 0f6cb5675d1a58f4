/*
 * Binds a list of CellM models to home-screen rows, each showing a name, a picture loaded by
 * Picasso and a text color taken from the cell's style. A click either opens a screen directly or,
 * for most cells, plays a pulse animation and picks the destination when it ends. Outlet and
 * products-overview routes write shared state into the DealOrOutlet singleton and the
 * SortOptionAdapter and Fragment_FiltersOverview statics before asking MainActivity to open the
 * screen. Tracked clicks send a screen view through App_Seldevel's default tracker.
 */
package com.seldevel.android.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.seldevel.android.BuildConfig;
import com.seldevel.android.R;
import com.seldevel.android.models.CellM;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_FiltersOverview;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the cells that make up the home screen.
 */
public class AdapterHomeCells extends ArrayAdapter<CellM> {

    /**
     * The activity whose open methods the click branches call; it is also used to inflate rows and
     * read string resources.
     */
    private MainActivity mContext;
    /**
     * Replaced in the constructor by the same list handed to super, so getItem and getCount read
     * the caller's list directly.
     */
    List<CellM> mItemsWorkSet = new ArrayList<>();

    public AdapterHomeCells(MainActivity context, ArrayList<CellM> items) {
        super(context, 0, items);
        this.mContext = context;
        this.mItemsWorkSet = items;

    }

    @Override
    public CellM getItem(int index) {
        return mItemsWorkSet.get(index);
    }

    @Override
    public int getCount() {
        return mItemsWorkSet.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are inflated only when no recycled view is offered; the ViewHolder is stored as the
        // tag so later binds skip the findViewById lookups.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.item_activity_testmenu_cell, null);
            final ViewHolder holder = new ViewHolder();
            holder.mCellPicture = (ImageView) v.findViewById(R.id.siv_homecell);
            holder.mCellText = (TextView) v.findViewById(R.id.homeCellTV);
            v.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) v.getTag();

        // The cell name is set on every bind, whether or not the picture loads, so a recycled view
        // never keeps another cell's name. Names containing "Outlet" are framed with percent
        // signs, so "Outlet" becomes "% Outlet %".
        if (mItemsWorkSet.get(position).getName().contains("Outlet")) {
            holder.mCellText.setText("% " + mItemsWorkSet.get(position).getName() + " %");
        } else {
            holder.mCellText.setText(mItemsWorkSet.get(position).getName());
        }

        // The picture is loaded only for a non-null, non-empty URL, after passing it through
        // RestUtils.replaceImagesURLChina; the Picasso callback does nothing on success or on
        // error.
        if (mItemsWorkSet.get(position).getCellPicture() != null && !mItemsWorkSet.get(position).getCellPicture().equals("")) {

            //image pre-loading
            Picasso.with(getContext()).load(RestUtils.replaceImagesURLChina(mItemsWorkSet.get(position).getCellPicture())).into(holder.mCellPicture, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });

        }


        // The style string is parsed as a color such as "#FF0000"; an unparseable value throws, is
        // logged, and the text color is left as it was.
        try {
            holder.mCellText.setTextColor(Color.parseColor(mItemsWorkSet.get(position).getStyle()));
        } catch (Exception e) {
            Log.d("font color exception", e.toString());
        }


        // Each bind replaces the click listener and captures this position; the item is read from
        // the list again when the click happens.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The easy_rebuy deeplink opens the list screen at once. A non-empty products
                // overview link is followed only when APP contains "china", which is not the case
                // for this build's APP value "misatra". Every other cell first plays the pulse
                // animation.
                if (mItemsWorkSet.get(position).getLink().equals("deeplink://easy_rebuy")) {
                    mContext.openMeineListe();
                } else if (!TextUtils.isEmpty(mItemsWorkSet.get(position).getProductsOverviewLink()) && BuildConfig.APP.contains("china")) {
                    //open outlet filter for China

                    redirectToProductsOverview(mItemsWorkSet.get(position).getProductsOverviewLink());
                } else {


                    // The destination is chosen only in onAnimationEnd, so navigation waits for
                    // the pulse to finish.
                    Animation animFadein = AnimationUtils.loadAnimation(mContext,
                            R.anim.pulse_outlet);

                    ///lancement de l'animation

                    holder.mCellPicture.startAnimation(animFadein);
                    animFadein.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {


                            ///at end of specific cell animation , execute the task
                            if (mItemsWorkSet.get(position).getName().equals(mContext.getString(R.string.outlet_bottom_name))) {

                                // A cell counts as the outlet when its name equals the
                                // outlet_bottom_name string or, failing that, when its link
                                // contains that string in lower case; both cases log a "Sale"
                                // screen view and call getOutlet.
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Sale");
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());


                                getOutlet();

                            } else if (mItemsWorkSet.get(position).getLink().contains(mContext.getString(R.string.outlet_bottom_name).toLowerCase())) {

                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName("Sale");
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());


                                getOutlet();

                            } else {


                                // Any other cell is tracked under its own name and opens a landing
                                // page whose bundle carries the cell's landing page id, name and
                                // style under keys read from string resources.
                                Bundle b = new Bundle();

                                // add Tracker for clicked cells in the Home screen
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).setScreenName(mItemsWorkSet.get(position).getName());
                                App_Seldevel.Instance.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId)).send(new HitBuilders.ScreenViewBuilder().build());

                                b.putString(mContext.getString(R.string.landingcells_id), mItemsWorkSet.get(position).getLandingPageCell());
                                b.putString(mContext.getString(R.string.title_id), mItemsWorkSet.get(position).getName());
                                b.putString(mContext.getString(R.string.style_id), mItemsWorkSet.get(position).getStyle());
                                mContext.openLandingPage(b);


                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }

        });


        return v;
    }

    static class ViewHolder {
        public ImageView mCellPicture;
        public TextView mCellText;

    }

    /**
     * Stops any fetch wsApi has running, resets the sort choice to the first option and clears
     * FromOutlet on the shared DealOrOutlet before the activity opens the outlet.
     */
    private void getOutlet() {

        wsApi.Instance().stopCurrentFetch();

        SortOptionAdapter.positionFromAlertDialog = 0;
        DealOrOutlet.Instance().FromOutlet = false;
        mContext.openOutlet();

    }

    /**
     * Empties the shared DealOrOutlet category names, sets the header to a single space and a
     * default background image, stores the link as OutletLink and clears the selected-category
     * flag. It then opens the products overview marked fromBanner. Any exception is logged under
     * "fragBanner". The steps match BannerAdapter's click handler.
     */
    private void redirectToProductsOverview(String link) {
        try {
            DealOrOutlet.Instance().FromOutlet = false;
            DealOrOutlet.Instance().prechosenSubcategoryName = "";
            DealOrOutlet.Instance().prechosenCategory = "";
            DealOrOutlet.Instance().headerName = " ";
            DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
            SortOptionAdapter.positionFromAlertDialog = 0;
            DealOrOutlet.Instance().OutletLink = link;
            DealOrOutlet.Instance().prechosenParentCategoryName = "";
            Fragment_FiltersOverview.selectedFlagCategory = false;
            Bundle PObundle = new Bundle();
            PObundle.putBoolean("fromBanner", true);
            mContext.openProductsOverview(PObundle);
        } catch (Exception e) {
            Log.d("fragBanner", e.toString());
        }
    }

}
