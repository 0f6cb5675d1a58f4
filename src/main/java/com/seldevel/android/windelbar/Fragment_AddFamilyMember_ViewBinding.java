/*
 * Connects Fragment_AddFamilyMember's @BindView fields to views in its inflated layout and later
 * clears them. The constructor looks up each of the seven ids in source and assigns it with the
 * field's type. Utils.findRequiredViewAsType throws when a view is missing or has another type,
 * naming the field in the message. unbind nulls the same fields so the fragment no longer holds
 * the views.
 */
package com.seldevel.android.windelbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.R;

public class Fragment_AddFamilyMember_ViewBinding implements Unbinder {
  private Fragment_AddFamilyMember target;

  @UiThread
  public Fragment_AddFamilyMember_ViewBinding(Fragment_AddFamilyMember target, View source) {
    this.target = target;

    target.mTextInputNameChild = Utils.findRequiredViewAsType(source, R.id.textInputNameChild, "field 'mTextInputNameChild'", TextInputLayout.class);
    target.mTextInputFamilyDate = Utils.findRequiredViewAsType(source, R.id.textInputFamilyDate, "field 'mTextInputFamilyDate'", TextInputLayout.class);
    target.mChildName = Utils.findRequiredViewAsType(source, R.id.family_nameOfChild, "field 'mChildName'", EditText.class);
    target.mTextInputFamilyGender = Utils.findRequiredViewAsType(source, R.id.textInputFamilyGender, "field 'mTextInputFamilyGender'", TextInputLayout.class);
    target.mChildGender = Utils.findRequiredViewAsType(source, R.id.family_gender, "field 'mChildGender'", TextView.class);
    target.mDob = Utils.findRequiredViewAsType(source, R.id.family_dob, "field 'mDob'", EditText.class);
    target.mSave = Utils.findRequiredViewAsType(source, R.id.family_saveChanges, "field 'mSave'", OpenSemiBoldButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_AddFamilyMember target = this.target;
    // A second unbind finds target null and throws, so each binding is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextInputNameChild = null;
    target.mTextInputFamilyDate = null;
    target.mChildName = null;
    target.mTextInputFamilyGender = null;
    target.mChildGender = null;
    target.mDob = null;
    target.mSave = null;
  }
}
