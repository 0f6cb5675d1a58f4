/*
 * Assigns the fragment's ListView from source by id and nulls it on unbind; a second unbind
 * throws, because the cleared target marks the bindings as gone.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_MyAccount_ViewBinding implements Unbinder {
  private Fragment_MyAccount target;

  @UiThread
  public Fragment_MyAccount_ViewBinding(Fragment_MyAccount target, View source) {
    this.target = target;

    // Fails with an exception naming mList if account_list is missing from source or is not a
    // ListView.
    target.mList = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'mList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_MyAccount target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
