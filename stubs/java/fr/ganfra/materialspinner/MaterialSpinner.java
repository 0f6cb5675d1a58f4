package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Stand-in for the material spinner library, which no registry serves: a platform Spinner with
 * setError. Item 0 of the adapter is the hint (the app's arrays start with it, and the callers
 * read position 0 as "nothing chosen"), so the spinner adds no hint entry of its own.
 * Inflatable from layouts.
 */
public class MaterialSpinner extends Spinner {

    //region Fields
    private CharSequence mError;
    //endregion

    //region Constructors
    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Error
    /**
     * Shows the error on the selected entry's text (as TextView.setError does); null clears it.
     * The error stays until it is cleared, also when another entry is selected.
     */
    public void setError(CharSequence error) {
        mError = error;
        showError();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout rebuilds the selected view from the adapter, which drops its error.
        if (mError != null) {
            showError();
        }
    }

    private void showError() {
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(mError);
        }
    }
    //endregion
}
