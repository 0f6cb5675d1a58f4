/*
 * Binds the title text, scroll view and main cell layout of Fragment_LandingPages by id, and
 * unbind clears all three. Binding throws with the quoted field name if a view is absent or has
 * another type.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_LandingPages_ViewBinding implements Unbinder {
  private Fragment_LandingPages target;

  @UiThread
  public Fragment_LandingPages_ViewBinding(Fragment_LandingPages target, View source) {
    this.target = target;

    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.activity_testmenu_tv_titleCategory, "field 'mCategoryTitle'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.treeScrollView, "field 'mScrollView'", ScrollView.class);
    target.mMainCells = Utils.findRequiredViewAsType(source, R.id.activity_categoriesScreen_rootLL, "field 'mMainCells'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_LandingPages target = this.target;
    // The first call nulls target, so any later unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryTitle = null;
    target.mScrollView = null;
    target.mMainCells = null;
  }
}
