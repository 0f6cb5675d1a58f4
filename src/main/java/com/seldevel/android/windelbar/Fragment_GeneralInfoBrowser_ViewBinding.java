/*
 * ButterKnife binding for the browser fragment. The constructor looks up the WebView, text view
 * and scroll view in the inflated layout and assigns them to the fragment's fields, and unbind
 * clears them again.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_GeneralInfoBrowser_ViewBinding implements Unbinder {
  private Fragment_GeneralInfoBrowser target;

  @UiThread
  public Fragment_GeneralInfoBrowser_ViewBinding(Fragment_GeneralInfoBrowser target, View source) {
    this.target = target;

    target.fallbackWebView = Utils.findRequiredViewAsType(source, R.id.genInfo_webview, "field 'fallbackWebView'", WebView.class);
    target.mTextview = Utils.findRequiredViewAsType(source, R.id.genInfoTextView, "field 'mTextview'", TextView.class);
    target.mGenInfoContent = Utils.findRequiredViewAsType(source, R.id.genInfoContent, "field 'mGenInfoContent'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_GeneralInfoBrowser target = this.target;
    // A second unbind throws, because target is cleared on the first call before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fallbackWebView = null;
    target.mTextview = null;
    target.mGenInfoContent = null;
  }
}
