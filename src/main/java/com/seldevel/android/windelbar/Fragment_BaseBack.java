/*
 * Base for back-navigable fragments that adds two flags, custom animation and back animation, both
 * false until set and exposed through getters and setters; nothing here reads them.
 */
package com.seldevel.android.windelbar;

import com.seldevel.android.fragments.DefaultFragment;

public class Fragment_BaseBack extends DefaultFragment {

    boolean hasCustomAnimation = false;
    boolean hasBackAnimation = false;

    public boolean hasCustomAnimation() {
        return hasCustomAnimation;
    }

    public void setHasCustomAnimation(boolean hasCustomAnimation) {
        this.hasCustomAnimation = hasCustomAnimation;
    }

    public boolean hasBackAnimation() {
        return hasBackAnimation;
    }

    public void setHasBackAnimation(boolean hasBackAnimation) {
        this.hasBackAnimation = hasBackAnimation;
    }
}
