/*
 * Binds Fragment_FAQChild's mChildList to the ExpandableListView faq_list in its layout, throwing
 * with the field named if it is missing or has another type. unbind clears the field and the
 * target, and throws if called again.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_FAQChild_ViewBinding implements Unbinder {
  private Fragment_FAQChild target;

  @UiThread
  public Fragment_FAQChild_ViewBinding(Fragment_FAQChild target, View source) {
    this.target = target;

    target.mChildList = Utils.findRequiredViewAsType(source, R.id.faq_list, "field 'mChildList'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_FAQChild target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChildList = null;
  }
}
