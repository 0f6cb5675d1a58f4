package com.seldevel.android.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that always takes the full height of its rows instead of scrolling, for grids placed
 * inside a ScrollView (the filter sections). Expanded is the open/closed state of the section the
 * grid belongs to; Fragment_FiltersOverview keeps it.
 */
public class GridView_Expandable extends GridView {

    public boolean Expanded = false;

    public GridView_Expandable(Context context) {
        super(context);
    }

    public GridView_Expandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView_Expandable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry, so every row is measured and laid out.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
