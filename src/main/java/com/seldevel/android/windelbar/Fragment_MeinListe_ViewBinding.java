/*
 * Connects Fragment_MeinListe's view fields and click handlers to the views under a given root,
 * and undoes this in unbind. The constructor looks up each view by id and stores it into the
 * fragment field. For each clickable view it also keeps the view in a field and sets a
 * DebouncingOnClickListener that calls the fragment's handler. unbind works only once: it clears
 * the fragment fields, removes the listeners and drops the kept views.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;

public class Fragment_MeinListe_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses null to tell that unbinding has already happened.
   */
  private Fragment_MeinListe target;

  /**
   * The clickable views are held only so that unbind can remove their listeners.
   */
  private View view2131755527;

  private View view2131755529;

  private View view2131755530;

  private View view2131755517;

  private View view2131755531;

  @UiThread
  public Fragment_MeinListe_ViewBinding(final Fragment_MeinListe target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view has another
    // type; the quoted text names the field in that error.
    target.mHeaderML = Utils.findRequiredViewAsType(source, R.id.meine_liste_header_text, "field 'mHeaderML'", OpenSansTextView.class);
    target.mShoppingList = Utils.findRequiredViewAsType(source, R.id.meineList, "field 'mShoppingList'", ListView.class);
    // One lookup serves both the field and the click method, so the description names both.
    view = Utils.findRequiredView(source, R.id.shopping_checkout, "field 'mShoppingCheckout' and method 'shoppingCheckout'");
    target.mShoppingCheckout = Utils.castView(view, R.id.shopping_checkout, "field 'mShoppingCheckout'", OpenSemiBoldButton.class);
    view2131755527 = view;
    // The debouncing listener ignores a click that follows another before the first one's posted
    // reset, so a fast double tap calls shoppingCheckout once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shoppingCheckout();
      }
    });
    target.overlay = Utils.findRequiredViewAsType(source, R.id.overlaymeineliste, "field 'overlay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.closemeinelisteoverlay, "field 'closemeinelisteoverlay' and method 'closeoverlay'");
    target.closemeinelisteoverlay = Utils.castView(view, R.id.closemeinelisteoverlay, "field 'closemeinelisteoverlay'", ImageView.class);
    view2131755529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeoverlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.directZurKasseMeineList, "field 'zurKasse' and method 'checkout'");
    target.zurKasse = Utils.castView(view, R.id.directZurKasseMeineList, "field 'zurKasse'", Button.class);
    view2131755530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkout();
      }
    });
    target.mSummeSection = Utils.findRequiredViewAsType(source, R.id.layoutSumme, "field 'mSummeSection'", RelativeLayout.class);
    target.mTotalCost = Utils.findRequiredViewAsType(source, R.id.shopping_totalCost, "field 'mTotalCost'", TextView.class);
    target.mShoppinglist_Message = Utils.findRequiredViewAsType(source, R.id.shoppingList_emptyImage, "field 'mShoppinglist_Message'", TextView.class);
    // backBtn and weiterShoppenMeineList have no field; both only route clicks to the same
    // onClick.
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
    view2131755517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.weiterShoppenMeineList, "method 'onClick'");
    view2131755531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_MeinListe target = this.target;
    // A second call throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderML = null;
    target.mShoppingList = null;
    target.mShoppingCheckout = null;
    target.overlay = null;
    target.closemeinelisteoverlay = null;
    target.zurKasse = null;
    target.mSummeSection = null;
    target.mTotalCost = null;
    target.mShoppinglist_Message = null;

    // The listeners are removed so the views no longer hold the click handlers that refer to the
    // fragment.
    view2131755527.setOnClickListener(null);
    view2131755527 = null;
    view2131755529.setOnClickListener(null);
    view2131755529 = null;
    view2131755530.setOnClickListener(null);
    view2131755530 = null;
    view2131755517.setOnClickListener(null);
    view2131755517 = null;
    view2131755531.setOnClickListener(null);
    view2131755531 = null;
  }
}
