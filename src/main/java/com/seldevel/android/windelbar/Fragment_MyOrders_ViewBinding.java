/*
 * Binds and clears the four views that Fragment_MyOrders marks with BindView. The constructor
 * looks each id up in the inflated layout and assigns the fragment's field, and unbind sets those
 * fields back to null.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;

public class Fragment_MyOrders_ViewBinding implements Unbinder {
  private Fragment_MyOrders target;

  @UiThread
  public Fragment_MyOrders_ViewBinding(Fragment_MyOrders target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, and the
    // quoted field name goes into that error message.
    target.mList = Utils.findRequiredViewAsType(source, R.id.orders_list, "field 'mList'", ObservableListView.class);
    target.mOpen = Utils.findRequiredViewAsType(source, R.id.orders_showOpen, "field 'mOpen'", OpenSemiBoldButton.class);
    target.mAll = Utils.findRequiredViewAsType(source, R.id.orders_showAll, "field 'mAll'", OpenSemiBoldButton.class);
    target.mEmptyOrders = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'mEmptyOrders'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_MyOrders target = this.target;
    // Clearing the target first makes a second unbind fail here instead of touching the fragment
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mOpen = null;
    target.mAll = null;
    target.mEmptyOrders = null;
  }
}
