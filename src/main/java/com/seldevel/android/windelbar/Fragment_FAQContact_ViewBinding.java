/*
 * Connects Fragment_FAQContact to its layout: the constructor finds the required
 * helpContactWebView in the given root and stores it in the fragment's mContactData. unbind clears
 * that field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_FAQContact_ViewBinding implements Unbinder {
    private Fragment_FAQContact target;

    @UiThread
    public Fragment_FAQContact_ViewBinding(Fragment_FAQContact target, View source) {
        this.target = target;

        target.mContactData = Utils.findRequiredViewAsType(source, R.id.helpContactWebView, "field 'mContactData'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Fragment_FAQContact target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContactData = null;
    }
}
