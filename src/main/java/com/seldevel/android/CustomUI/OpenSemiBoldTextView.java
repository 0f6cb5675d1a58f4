/*
 * Text view that draws its text in the semi-bold OpenSans Typeface shared through App_Seldevel; it
 * extends AppCompatTextView, so it keeps the AppCompat text view behaviour.
 */
package com.seldevel.android.CustomUI;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.seldevel.android.windelbar.App_Seldevel;

public class OpenSemiBoldTextView extends AppCompatTextView {

    public OpenSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isInEditMode is true only in the layout editor preview, so there the shared typeface is
        // not read and the default font is shown.
        if(!this.isInEditMode()) {
            init();
        }
    }

    public OpenSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!this.isInEditMode()) {
            init();
        }
    }

    public OpenSemiBoldTextView(Context context) {
        super(context);
        if(!this.isInEditMode()) {
            init();
        }
    }




    /**
     * All instances share the one Typeface held by App_Seldevel.
     */
    private void init() {
        setTypeface(App_Seldevel.openSansSemiBold);
    }

}
