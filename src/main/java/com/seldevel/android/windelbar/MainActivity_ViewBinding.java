/*
 * Connects MainActivity's fields to the views of its window and wires the toolbar logo's click to
 * two activity methods; unbind reverses both. The constructor fills every field from the given
 * root view. It fails at once if a required id is missing or has the wrong type. It also keeps the
 * logo view so its listener can be removed later. After unbind the target is dropped, so the
 * binding cannot be used again.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * Logo view, kept only so unbind can detach the click listener set in the constructor.
   */
  private View view2131755670;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException when the id is absent or the view has
    // another type. The quoted text names the field in that message.
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activityProductsOverview_Header, "field 'mHeader'", OpenSansTextView.class);
    // The logo is found once and used for both the field and the click handler, which is why the
    // description names the field and both methods.
    view = Utils.findRequiredView(source, R.id.toolbar_logo, "field 'logo', method 'openHomeScreen', and method 'openShop'");
    target.logo = Utils.castView(view, R.id.toolbar_logo, "field 'logo'", ImageView.class);
    view2131755670 = view;
    // The debouncing listener ignores a tap that arrives before clicks are re-enabled on the main
    // thread after the previous one, so a quick double tap is filtered out.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each accepted tap calls openHomeScreen first and then openShop, always both.
        target.openHomeScreen();
        target.openShop();
      }
    });
    // The remaining lookups do not depend on each other. A missing view stops the constructor at
    // that line and leaves every later field unset.
    target.mFooterMenuWrapper = Utils.findRequiredViewAsType(source, R.id.activity_testmenu_fragFooterMenu, "field 'mFooterMenuWrapper'", RelativeLayout.class);
    target.mimagecategoriesBar = Utils.findRequiredViewAsType(source, R.id.fragFooter_iv_categories, "field 'mimagecategoriesBar'", ImageView.class);
    target.mimageoutletBar = Utils.findRequiredViewAsType(source, R.id.fragFooter_iv_outlet, "field 'mimageoutletBar'", ImageView.class);
    target.mimagemoreBar = Utils.findRequiredViewAsType(source, R.id.fragFooter_iv_more, "field 'mimagemoreBar'", ImageView.class);
    target.mimageHomeBar = Utils.findRequiredViewAsType(source, R.id.fragFooter_iv_bestellungen, "field 'mimageHomeBar'", ImageView.class);
    target.mimageCart = Utils.findRequiredViewAsType(source, R.id.notificationIcon_cart, "field 'mimageCart'", ImageView.class);
    target.mOptionCategories = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_categories, "field 'mOptionCategories'", RelativeLayout.class);
    target.mOptionOutlet = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_optionOutlet, "field 'mOptionOutlet'", RelativeLayout.class);
    target.mOptionMore = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_optionMore, "field 'mOptionMore'", RelativeLayout.class);
    target.mOptionHome = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_bestellungen, "field 'mOptionHome'", RelativeLayout.class);
    target.mTextNrOfNotifications = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_nrOfNotifications, "field 'mTextNrOfNotifications'", TextView.class);
    target.mTextCategories = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_categories, "field 'mTextCategories'", TextView.class);
    target.mTextOutlet = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_outlet, "field 'mTextOutlet'", TextView.class);
    target.mTextMore = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_more, "field 'mTextMore'", TextView.class);
    target.mTextHome = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_bestellungen, "field 'mTextHome'", TextView.class);
    target.mTextCart = Utils.findRequiredViewAsType(source, R.id.fragFooter_tv_cart, "field 'mTextCart'", TextView.class);
    target.mOptionHomeSimilar = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_bestellungen_action, "field 'mOptionHomeSimilar'", RelativeLayout.class);
    target.mOptionCart = Utils.findRequiredViewAsType(source, R.id.fragFooter_rl_optionCart, "field 'mOptionCart'", RelativeLayout.class);
    target.mBasketAmount = Utils.findRequiredViewAsType(source, R.id.notificationIcon_amount, "field 'mBasketAmount'", TextView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.mainactivity_drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbarParent = Utils.findRequiredViewAsType(source, R.id.llToolbarLayoutInclude, "field 'mToolbarParent'", LinearLayout.class);
    target.mBackNavigation = Utils.findRequiredViewAsType(source, R.id.ivBackToolbar, "field 'mBackNavigation'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.shareDetails = Utils.findRequiredViewAsType(source, R.id.productDetails_share, "field 'shareDetails'", ImageView.class);
    target.mSearchMainShop = Utils.findRequiredViewAsType(source, R.id.searchHome, "field 'mSearchMainShop'", FloatingSearchView.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeanimate, "field 'mRelativeLayout'", RelativeLayout.class);
    target.backmeine = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backmeine'", RelativeLayout.class);
    target.mWeightFooterLayout = Utils.findRequiredViewAsType(source, R.id.llFooterParent, "field 'mWeightFooterLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Unbinding twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer references its views after unbind.
    target.mHeader = null;
    target.logo = null;
    target.mFooterMenuWrapper = null;
    target.mimagecategoriesBar = null;
    target.mimageoutletBar = null;
    target.mimagemoreBar = null;
    target.mimageHomeBar = null;
    target.mimageCart = null;
    target.mOptionCategories = null;
    target.mOptionOutlet = null;
    target.mOptionMore = null;
    target.mOptionHome = null;
    target.mTextNrOfNotifications = null;
    target.mTextCategories = null;
    target.mTextOutlet = null;
    target.mTextMore = null;
    target.mTextHome = null;
    target.mTextCart = null;
    target.mOptionHomeSimilar = null;
    target.mOptionCart = null;
    target.mBasketAmount = null;
    target.mDrawerLayout = null;
    target.mToolbarParent = null;
    target.mBackNavigation = null;
    target.mToolbar = null;
    target.shareDetails = null;
    target.mSearchMainShop = null;
    target.mRelativeLayout = null;
    target.backmeine = null;
    target.mWeightFooterLayout = null;

    // Removing the listener drops the anonymous handler, which holds the activity, from the logo
    // view.
    view2131755670.setOnClickListener(null);
    view2131755670 = null;
  }
}
