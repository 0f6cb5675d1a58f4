/*
 * Binds the two annotated views of Fragment_Home by id and clears them on unbind. Binding fails
 * with the quoted field name if a view is missing or has the wrong type.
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

public class Fragment_Home_ViewBinding implements Unbinder {
  private Fragment_Home target;

  @UiThread
  public Fragment_Home_ViewBinding(Fragment_Home target, View source) {
    this.target = target;

    target.mMainCells = Utils.findRequiredViewAsType(source, R.id.activity_categoriesScreen_rootLL, "field 'mMainCells'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.treeScrollView, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Home target = this.target;
    // A second unbind throws because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainCells = null;
    target.mScrollView = null;
  }
}
