/*
 * Shows a zoom screen whose two arrow images move a ViewPager one page forward or back with a
 * smooth scroll. onCreateView looks up the views once. Each arrow's click handler calls getItem at
 * click time, so the move is relative to whatever page is shown then.
 */
package com.seldevel.android.windelbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldevel.android.R;

public class Fragment_ZoomProductDetails extends Fragment {
    ViewPager mViewPager;
    ImageView mRightArrow, mLeftArrow;
    ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zoom, container, false);

        mRightArrow = (ImageView) view.findViewById(R.id._rightArrow);
        mLeftArrow = (ImageView) view.findViewById(R.id._leftArrow);
        mViewPager = (ViewPager) view.findViewById(R.id.zoom_viewPager);
        mImageView = (ImageView) view.findViewById(R.id.imageView);

        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(getItem(+1), true);
            }
        });

        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(getItem(-1), true);
            }
        });

        return view;
    }

    /**
     * Returns the current page plus the offset. For example, page 2 with -1 gives 1. A result past
     * either end, such as -1 from page 0, is passed on to ViewPager unchecked.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }
}
