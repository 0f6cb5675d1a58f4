/*
 * Pager adapter that shows one full-width banner page per position, each an image taken from the
 * landing page cells of the first CellM in the list. Clicking a page resets the filter state in
 * the DealOrOutlet singleton and related statics and stores that cell's link. It then asks
 * MainActivity to open the products overview flagged as coming from a banner.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldevel.android.R;
import com.seldevel.android.models.CellM;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_FiltersOverview;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.RestUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {


    /**
     * The page count comes from the constructor argument, not from the list, so it can differ from
     * the number of landing page cells; out-of-range positions end in the catch blocks below.
     */
    private int NUM_ITEMS;
    ArrayList<CellM> mBannerCells;
    MainActivity mContext;
    protected LayoutInflater mLayoutInflater;

    public BannerAdapter(MainActivity context, int size, ArrayList<CellM> mBannerData) {

        NUM_ITEMS = size;
        mContext = context;
        this.mBannerCells = mBannerData;
        // The inflater is taken from the App_Seldevel instance rather than from the activity
        // passed in.
        mLayoutInflater = (LayoutInflater) App_Seldevel.Instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public float getPageWidth(int position) {
        // 1.0 makes each page exactly as wide as the pager.
        return 1.0f;
    }


    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The container supplies layout params, but the view is not attached here; it is added
        // explicitly once its click listener is set.
        final View image = mLayoutInflater.inflate(R.layout.frag_banner, container, false);
        ImageView banner = (ImageView) image.findViewById(R.id.bannerContent);
        try {
            // Only the first CellM's landing page cells are read; an index past their end throws,
            // is logged under "banner", and the page shows no picture.
            if (mBannerCells != null && mBannerCells.get(0).getLandingPageCells().size() > 0) {
                Picasso.with(mContext).load(RestUtils.replaceImagesURLChina(mBannerCells.get(0).getLandingPageCells().get(position).getCellPicture())).into(banner);
            }
        } catch (Exception e) {
            Log.d("banner", e.toString());
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DealOrOutlet.Instance().FromOutlet = false;
                    DealOrOutlet.Instance().prechosenSubcategoryName = "";
                    DealOrOutlet.Instance().prechosenCategory = "";
                    DealOrOutlet.Instance().headerName = " ";
                    DealOrOutlet.Instance().OutletFilterCategoryImage = "seldevel_background.png";
                    SortOptionAdapter.positionFromAlertDialog = 0;
                    // The link of the landing cell at this page's position becomes the outlet link
                    // used by the products overview.
                    DealOrOutlet.Instance().OutletLink = mBannerCells.get(0).getLandingPageCells().get(position).getLink();
                    DealOrOutlet.Instance().prechosenParentCategoryName = "";
                    Fragment_FiltersOverview.selectedFlagCategory = false;
                    Bundle PObundle = new Bundle();
                    PObundle.putBoolean("fromBanner", true);
                    mContext.openProductsOverview(PObundle);
                } catch (Exception e) {
                    Log.d("fragBanner", e.toString());
                }
            }
        });

        container.addView(image);

        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the root of frag_banner being a RelativeLayout; the cast fails otherwise.
        container.removeView((RelativeLayout) object);
    }


}
