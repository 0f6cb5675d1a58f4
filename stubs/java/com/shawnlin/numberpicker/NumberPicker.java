package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the styled number picker library, which no registry serves: the platform
 * android.widget.NumberPicker, which already has every member the app calls (min/max/value,
 * wrap, displayed values). Inflatable from layouts.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
