/*
 * Connects Fragment_FAQService to its layout: the constructor finds the required faqGrid and
 * fallback views in the given root, checks their types and stores them in mFaqGrid and
 * fallbackWebView. unbind sets both fields and the stored target to null, so a second unbind finds
 * no target and throws IllegalStateException.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_FAQService_ViewBinding implements Unbinder {
    private Fragment_FAQService target;

    @UiThread
    public Fragment_FAQService_ViewBinding(Fragment_FAQService target, View source) {
        this.target = target;

        target.mFaqGrid = Utils.findRequiredViewAsType(source, R.id.faqGrid, "field 'mFaqGrid'", GridView.class);
        target.fallbackWebView = Utils.findRequiredViewAsType(source, R.id.fallback, "field 'fallbackWebView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Fragment_FAQService target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFaqGrid = null;
        target.fallbackWebView = null;
    }
}
