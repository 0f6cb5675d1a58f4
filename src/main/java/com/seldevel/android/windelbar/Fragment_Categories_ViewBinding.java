/*
 * Binds Fragment_Categories' mLinearLayout and mScrollview fields to the root LinearLayout and the
 * tree ScrollView of its layout, throwing with the field named if either is missing or has another
 * type. unbind clears both fields and the stored target, and throws IllegalStateException on a
 * second call.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_Categories_ViewBinding implements Unbinder {
  private Fragment_Categories target;

  @UiThread
  public Fragment_Categories_ViewBinding(Fragment_Categories target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_categoriesScreen_rootLL, "field 'mLinearLayout'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.treeScrollView, "field 'mScrollview'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Categories target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.mScrollview = null;
  }
}
