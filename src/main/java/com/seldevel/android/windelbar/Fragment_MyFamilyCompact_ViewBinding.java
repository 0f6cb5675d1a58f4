/*
 * Fills the fragment's mList and mAddMember fields from the inflated view by id, and throws if a
 * view is missing or has the wrong type. unbind sets both fields back to null.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;

public class Fragment_MyFamilyCompact_ViewBinding implements Unbinder {
  private Fragment_MyFamilyCompact target;

  @UiThread
  public Fragment_MyFamilyCompact_ViewBinding(Fragment_MyFamilyCompact target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.family_members, "field 'mList'", ListView.class);
    target.mAddMember = Utils.findRequiredViewAsType(source, R.id.family_saveChanges, "field 'mAddMember'", OpenSemiBoldButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_MyFamilyCompact target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mAddMember = null;
  }
}
