package com.seldevel.android.CustomUI;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager (set into its mScroller field by reflection): every page change
 * scrolls with the same decelerating duration, whatever distance or fling speed the pager asks.
 */
public class ViewPagerScroller extends Scroller {

    private static final int SCROLL_DURATION = 600;

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
