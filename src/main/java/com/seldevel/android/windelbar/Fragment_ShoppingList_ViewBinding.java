/*
 * Generated ButterKnife binder for Fragment_ShoppingList. It assigns the eight annotated view
 * fields from the inflated layout and sets them back to null on unbind.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;

public class Fragment_ShoppingList_ViewBinding implements Unbinder
{
  private Fragment_ShoppingList target;

  /**
   * Created by ButterKnife.bind in onCreateView and must run on the UI thread.
   */
  @UiThread
  public Fragment_ShoppingList_ViewBinding(Fragment_ShoppingList target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong class; the
    // quoted field name appears in that error.
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.shopping_header, "field 'mHeader'", OpenSansTextView.class);
    target.mItemsNrCount = Utils.findRequiredViewAsType(source, R.id.shopping_itemsCount, "field 'mItemsNrCount'", OpenSemiBoldTextView.class);
    target.mTotalCost = Utils.findRequiredViewAsType(source, R.id.shopping_totalCost, "field 'mTotalCost'", OpenSemiBoldTextView.class);
    target.mWrapperPhone = Utils.findRequiredViewAsType(source, R.id.wrapperPhone, "field 'mWrapperPhone'", LinearLayout.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.basketDePhoneButton, "field 'mPhone'", Button.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.basketEmailButton, "field 'mEmail'", Button.class);
    target.mParentWrapperEmailPhone = Utils.findRequiredViewAsType(source, R.id.tvTitleWrapperPhoneEmail, "field 'mParentWrapperEmailPhone'", OpenSansTextView.class);
    target.mWrapperEmail = Utils.findRequiredViewAsType(source, R.id.llwrapperEmail, "field 'mWrapperEmail'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_ShoppingList target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's bound fields are null, and any later use of them needs a fresh
    // bind.
    target.mHeader = null;
    target.mItemsNrCount = null;
    target.mTotalCost = null;
    target.mWrapperPhone = null;
    target.mPhone = null;
    target.mEmail = null;
    target.mParentWrapperEmailPhone = null;
    target.mWrapperEmail = null;
  }
}
