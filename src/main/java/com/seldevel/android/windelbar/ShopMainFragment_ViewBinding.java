/*
 * Binds ShopMainFragment's tab strip and pager from its inflated view, throwing if either id is
 * missing or has another type. unbind nulls both fields once, and a second unbind throws.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ShopMainFragment_ViewBinding implements Unbinder {
  private ShopMainFragment target;

  @UiThread
  public ShopMainFragment_ViewBinding(ShopMainFragment target, View source) {
    this.target = target;

    target.mTabs = Utils.findRequiredViewAsType(source, R.id.vpTabsMainShop, "field 'mTabs'", SmartTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.vpMainShopFragments, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopMainFragment target = this.target;
    // A null target marks bindings that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mPager = null;
  }
}
