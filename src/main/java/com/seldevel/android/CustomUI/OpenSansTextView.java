/*
 * TextView that draws its text in the regular OpenSans Typeface shared through App_Seldevel,
 * applied from each of its constructors.
 */
package com.seldevel.android.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevel.android.windelbar.App_Seldevel;

public class OpenSansTextView extends TextView {


    public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isInEditMode is true only in the layout editor preview, so there the shared typeface is
        // not read and the default font is shown.
        if(!this.isInEditMode()) {
            init();
        }
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!this.isInEditMode()) {
            init();
        }
    }

    public OpenSansTextView(Context context) {
        super(context);
        if(!this.isInEditMode()) {
            init();
        }
    }




    /**
     * All instances share the one Typeface held by App_Seldevel.
     */
    private void init() {

        setTypeface(App_Seldevel.openSansRegular);
    }

}
