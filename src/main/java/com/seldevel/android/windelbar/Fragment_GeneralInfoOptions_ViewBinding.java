/*
 * ButterKnife binding for the options fragment. The constructor finds the required list view in
 * the layout and stores it in mList, and unbind nulls that field.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_GeneralInfoOptions_ViewBinding implements Unbinder {
  private Fragment_GeneralInfoOptions target;

  @UiThread
  public Fragment_GeneralInfoOptions_ViewBinding(Fragment_GeneralInfoOptions target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'mList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_GeneralInfoOptions target = this.target;
    // Throws on a second unbind, since the first call clears target before nulling mList.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
