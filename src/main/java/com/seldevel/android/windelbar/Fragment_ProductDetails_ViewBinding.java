/*
 * Connects Fragment_ProductDetails to its view: the tvProductDescriptionLink view is looked up and
 * kept in a field, and its clicks call goToDescription until unbind clears both.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_ProductDetails_ViewBinding implements Unbinder {
  private Fragment_ProductDetails target;

  private View view2131755334;

  @UiThread
  public Fragment_ProductDetails_ViewBinding(final Fragment_ProductDetails target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming the target method if the layout has no such view.
    view = Utils.findRequiredView(source, R.id.tvProductDescriptionLink, "method \'goToDescription\'");
    view2131755334 = view;
    // The debouncing listener drops repeat clicks that arrive before the main thread has handled
    // the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDescription(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131755334.setOnClickListener(null);
    view2131755334 = null;
  }
}
