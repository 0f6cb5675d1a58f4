package com.seldevel.android.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports where the user scrolls: bottom reached, top reached, or the direction
 * of every other scroll step. The product details screen hides and shows its footer with it.
 */
public class InteractiveScrollView extends ScrollView {

    /**
     * Exactly one callback runs per scroll change: bottom first, then top, then the direction.
     */
    public interface OnBottomReachedListener {
        void onBottomReached();

        void onTopReached();

        void scrollingUp();

        void scrollingDown();
    }

    private OnBottomReachedListener mListener;

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mListener == null || getChildCount() == 0) {
            return;
        }

        View content = getChildAt(getChildCount() - 1);
        int distanceToBottom = content.getBottom() + getPaddingBottom() - (getHeight() + t);

        if (distanceToBottom <= 0) {
            mListener.onBottomReached();
        } else if (t <= 0) {
            mListener.onTopReached();
        } else if (t < oldt) {
            mListener.scrollingUp();
        } else if (t > oldt) {
            mListener.scrollingDown();
        }
    }
}
