package com.seldevel.android.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.seldevel.android.R;

/**
 * The app's loading dialog: only a spinner in the brand colour on a transparent window, no title
 * and no text. The screens create it once and call show/dismiss around their requests.
 */
public class CustomLoadingDialog extends ProgressDialog {

    public CustomLoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        spinner.setIndeterminate(true);
        Drawable drawable = spinner.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.PR_01), PorterDuff.Mode.SRC_IN);
        }
        setContentView(spinner);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
