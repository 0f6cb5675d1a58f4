/*
 * Creates one fitted ImageView per URL when the ViewPager asks for a page and removes it when the
 * page is dropped; the view itself is the page key, which isViewFromObject compares by identity.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldevel.android.R;
import com.seldevel.android.ws_api.RestUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pager of images, one page per URL, each loaded by Picasso into a centred ImageView (the image
 * slider of a product tile).
 */
public class SimpleViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Held as given, not copied; getCount reads its current size.
     */
    private List<String> mImages;

    public SimpleViewPagerAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);

        String url = mImages.get(position);
        // A null or empty URL shows the placeholder directly instead of starting a load; otherwise
        // Picasso shows the placeholder until the image, fetched from the URL as rewritten by
        // RestUtils.replaceImagesURLChina, arrives.
        if (url != null && !url.isEmpty()) {
            Picasso.with(mContext)
                    .load(RestUtils.replaceImagesURLChina(url))
                    .placeholder(ContextCompat.getDrawable(mContext, R.drawable.placeholder))
                    .into(image);
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
        }

        // The returned view must be the one added here, since destroyItem removes exactly that
        // object.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
