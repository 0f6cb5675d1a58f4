package com.seldevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.seldevel.android.helpers.AnimHelper;
import com.seldevel.android.windelbar.MainActivity;

import java.io.Serializable;

/**
 * Class is used as base class for fragments
 */
public class DefaultFragment extends Fragment implements Serializable {

    /**
     * Set in onAttach. Until then getOwner falls back to the static MainActivity.mActivity.
     */
    protected MainActivity owner = null;
    protected String fragment_tag;

    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);

        // Any host other than MainActivity makes attaching throw. All subclasses therefore depend
        // on that activity.
        if (!(activity instanceof MainActivity)) {
            throw new ClassCastException("Activity should be 'MainActivity'  instance");
        }

        this.owner = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        Log.e("DefaultFragment", "Detaching fragment with tag: " + fragment_tag);

        super.onDetach();
    }

    /**
     * Can return the static activity before attach. Callers such as onFragmentVisible still guard
     * against null.
     */
    public MainActivity getOwner() {

        if (owner == null) {
            owner = (MainActivity) MainActivity.mActivity;
        }
        return owner;
    }

    //Common Fragment functionality

    /**
     * Sets the window (app) bar name; does nothing by default
     */
    public void setupWindowName(String name) {

    }

    /**
     * Sets up the left menu item of the bar; does nothing by default
     */
    void enableLeftMenuItem(int icon, View.OnClickListener listener) {

    }

    /**
     * Sets up the right menu item of the bar; does nothing by default
     */
    void enableRightMenuItem(int icon, View.OnClickListener listener) {

    }


    /**
     * Clears the bar title and both menu items, then returns true. The base setters do nothing, so
     * this only has an effect where subclasses override them.
     */
    public boolean onBackPressed() {

        this.setupWindowName("");
        this.enableLeftMenuItem(0, null);
        this.enableRightMenuItem(0, null);
        return true;
    }


    public void setFragmentTag(String tag) {
        fragment_tag = tag;
    }

    public String getFragmentTag() {
        return fragment_tag;
    }


    //Method is called when fragment is become visible
    public void onFragmentVisible() {

        if (getOwner() != null) {

            if (getOwner().getmFooterMenuWrapper() != null) {
                // appearSlideUp returns early when the footer is already visible, so repeated
                // visibility calls do not restart the animation.
                AnimHelper.appearSlideUp(getOwner().getmFooterMenuWrapper(), getOwner());
            }
        }

    }

    //Method is called when fragment is become invisible
    public void onFragmentHide() {

    }


    /**
     * Method is called when activity is returning with result to this fragment. Intent should be
     * processed in here to override this fragment or part of it
     */

    public boolean onActivityResultFragment(int requestCode, int resultCode, Intent data) {

        // Default leaves the result unconsumed. Subclasses override to handle it.
        return false;
    }

    public void removeFragment() {
        // Uses the tag set through setFragmentTag. If it was never set, null is passed on.
        getOwner().removeFragment(getFragmentTag());
    }

}
