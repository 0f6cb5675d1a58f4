/*
 * Assigns thirteen views from the inflated layout to fields of Fragment_ProductsOverview and sets
 * the same fields back to null on unbind. The fragment can read them directly once the constructor
 * returns and must not use them after unbind. Each view is looked up by id and checked against the
 * class passed with it.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;

public class Fragment_ProductsOverview_ViewBinding implements Unbinder {
  private Fragment_ProductsOverview target;

  @UiThread
  public Fragment_ProductsOverview_ViewBinding(Fragment_ProductsOverview target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if source lacks the id or the view is not
    // of the given class, so all the fields hold views once this constructor returns. Field names
    // and ids differ, e.g. emptyResults comes from textView2 and mFragmentContainer from
    // activityProductsOverview_FilterRL.
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.activityProductsOverview_FilterRL, "field 'mFragmentContainer'", RelativeLayout.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.activity_testmenu_rl_root, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mHeaderInfo = Utils.findRequiredViewAsType(source, R.id.headerImageInfo, "field 'mHeaderInfo'", RelativeLayout.class);
    target.mObsGridView = Utils.findRequiredViewAsType(source, R.id.productsOverview_obsGridView, "field 'mObsGridView'", RecyclerView.class);
    target.mHeaderBackground = Utils.findRequiredViewAsType(source, R.id.productsOverviewActionBar, "field 'mHeaderBackground'", ImageView.class);
    target.mBlurScreen = Utils.findRequiredViewAsType(source, R.id.activity_testmenu_iv_blurScreen, "field 'mBlurScreen'", ImageView.class);
    target.overlaySearch = Utils.findRequiredViewAsType(source, R.id.grayOverlayForSearch, "field 'overlaySearch'", ImageView.class);
    target.emptyResults = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'emptyResults'", TextView.class);
    target.zoomImage = Utils.findRequiredViewAsType(source, R.id.newImage, "field 'zoomImage'", ImageView.class);
    target.animatelayoutchanges = Utils.findRequiredViewAsType(source, R.id.animatelayoutchanges, "field 'animatelayoutchanges'", RelativeLayout.class);
    target.mbtnOpenSort = Utils.findRequiredViewAsType(source, R.id.btnOpenSort, "field 'mbtnOpenSort'", OpenSemiBoldButton.class);
    target.mbtnOpenFilters = Utils.findRequiredViewAsType(source, R.id.btnOpenFilters, "field 'mbtnOpenFilters'", OpenSemiBoldButton.class);
    target.mbtnOpenCategories = Utils.findRequiredViewAsType(source, R.id.btnOpenCategories, "field 'mbtnOpenCategories'", OpenSemiBoldButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared so its views can still be nulled
    // below; a second call finds the field null and throws.
    Fragment_ProductsOverview target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be released while the fragment object lives on.
    target.mFragmentContainer = null;
    target.mRelativeLayout = null;
    target.mHeaderInfo = null;
    target.mObsGridView = null;
    target.mHeaderBackground = null;
    target.mBlurScreen = null;
    target.overlaySearch = null;
    target.emptyResults = null;
    target.zoomImage = null;
    target.animatelayoutchanges = null;
    target.mbtnOpenSort = null;
    target.mbtnOpenFilters = null;
    target.mbtnOpenCategories = null;
  }
}
