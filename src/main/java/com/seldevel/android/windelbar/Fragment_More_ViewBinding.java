/*
 * Binds Fragment_More's views by hand in the ButterKnife style. The constructor looks up each
 * required view in source by id and writes it into the fragment's package-private fields. It also
 * attaches debouncing click listeners to five option rows, each forwarding the clicked view to
 * target.onClick, and keeps those rows so unbind can detach them. unbind nulls the fragment's
 * fields and the stored rows. A second call throws, because the cleared target is how a finished
 * unbind is detected. Both methods are annotated for the UI thread.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seldevel.android.R;

public class Fragment_More_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so null means the bindings were already cleared.
   */
  private Fragment_More target;

  /**
   * The option rows are kept only so unbind can remove their click listeners.
   */
  private View optionAccountView;
  private View optionServiceView;
  private View optionGeneralInfoView;
  private View optionMessagesView;
  private View optionLogoutView;

  @UiThread
  public Fragment_More_ViewBinding(final Fragment_More target, View source) {
    this.target = target;

    // A reused temporary that holds each option row while its listener is attached.
    View view;
    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // source or the view has another type. The string argument is used only in that message.
    target.mTextAccount = Utils.findRequiredViewAsType(source, R.id.more_accountText, "field 'mTextAccount'", TextView.class);
    target.mTextService = Utils.findRequiredViewAsType(source, R.id.more_serviceText, "field 'mTextService'", TextView.class);
    target.mTextGeneralInfo = Utils.findRequiredViewAsType(source, R.id.more_textGeneralInfo, "field 'mTextGeneralInfo'", TextView.class);
    target.mTextLogout = Utils.findRequiredViewAsType(source, R.id.more_logoutText, "field 'mTextLogout'", TextView.class);
    target.mArrowAccount = Utils.findRequiredViewAsType(source, R.id.more_arrowAccount, "field 'mArrowAccount'", ImageView.class);
    target.mArrowService = Utils.findRequiredViewAsType(source, R.id.more_arrowService, "field 'mArrowService'", ImageView.class);
    target.mArrowMessages = Utils.findRequiredViewAsType(source, R.id.more_arrowMessages, "field 'mArrowMessages'", ImageView.class);
    // Plain View fields need no type check, so findRequiredView is used without a class.
    target.mPageWrapper = Utils.findRequiredView(source, R.id.more_pageWrapper, "field 'mPageWrapper'");
    target.mBlurWrapper = Utils.findRequiredView(source, R.id.more_blurWrapper, "field 'mBlurWrapper'");
    target.mBlurLayer = Utils.findRequiredViewAsType(source, R.id.more_blurLayer, "field 'mBlurLayer'", ImageView.class);
    target.mImgAccount = Utils.findRequiredViewAsType(source, R.id.more_imgAccount, "field 'mImgAccount'", ImageView.class);
    target.mImgService = Utils.findRequiredViewAsType(source, R.id.more_imgService, "field 'mImgService'", ImageView.class);
    target.mImgMessages = Utils.findRequiredViewAsType(source, R.id.more_imgMessages, "field 'mImgMessages'", ImageView.class);
    target.mImgLogout = Utils.findRequiredViewAsType(source, R.id.more_imgLogout, "field 'mImgLogout'", ImageView.class);
    // Each option row gets its own DebouncingOnClickListener, which suppresses rapid repeat clicks
    // before calling doClick.
    view = Utils.findRequiredView(source, R.id.more_optionAccount, "method 'onClick'");
    optionAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked row itself, since Fragment_More.onClick decides what to do from its
        // id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_optionService, "method 'onClick'");
    optionServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_optionGeneralInfo, "method 'onClick'");
    optionGeneralInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_optionMessages, "method 'onClick'");
    optionMessagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_optionLogout, "method 'onClick'");
    optionLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_More target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already-nulled option
    // rows.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later call fails at the check above.
    this.target = null;

    target.mTextAccount = null;
    target.mTextService = null;
    target.mTextGeneralInfo = null;
    target.mTextLogout = null;
    target.mArrowAccount = null;
    target.mArrowService = null;
    target.mArrowMessages = null;
    target.mPageWrapper = null;
    target.mBlurWrapper = null;
    target.mBlurLayer = null;
    target.mImgAccount = null;
    target.mImgService = null;
    target.mImgMessages = null;
    target.mImgLogout = null;

    // Each row's listener is removed before the reference is dropped, so the rows no longer hold
    // anonymous classes that capture the fragment.
    optionAccountView.setOnClickListener(null);
    optionAccountView = null;
    optionServiceView.setOnClickListener(null);
    optionServiceView = null;
    optionGeneralInfoView.setOnClickListener(null);
    optionGeneralInfoView = null;
    optionMessagesView.setOnClickListener(null);
    optionMessagesView = null;
    optionLogoutView.setOnClickListener(null);
    optionLogoutView = null;
  }
}
