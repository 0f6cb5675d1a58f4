/*
 * Starts the view animations used to show and hide views. Showing methods make the view VISIBLE
 * before the animation starts. Hiding methods play the animation first and then post a Handler
 * task that sets GONE after FadeAnimDuration, so the view stays visible while it plays. The slide,
 * expandAnimation and collapseAnimation methods return at once when the view already has the
 * target visibility. expand, expandAndChildFocus, expandForTopBar and collapse change the layout
 * height on each frame instead, and fadeIn and fadeOut change only the drawn alpha.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.seldevel.android.R;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_FiltersOverview;

/**
 * Animation Helper to manage most used animations
 */
public class AnimHelper {

    /**
     * This is the delay in milliseconds before a hiding method sets GONE. It is not applied to the
     * loaded animation, so an XML animation longer than this is cut off when the view goes GONE.
     */
    public static final int FadeAnimDuration = 300;

    public static void appearSlideUp(View view, Context mContext) {

        if (view.getVisibility() != View.VISIBLE) {

            // Visibility is set before the animation starts, because a view that is not VISIBLE
            // does not draw it.
            view.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);

            view.startAnimation(slideUp);
        }
    }

    public static void disappearSlideDown(final View view, Context mContext) {

        if (view.getVisibility() != View.GONE) {

            Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
            view.startAnimation(slideDown);

            // new Handler() binds to the calling thread's Looper, so these methods must run on a
            // thread that has one, normally the UI thread. For example, a call at 0 ms turns the
            // view GONE at about 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            },FadeAnimDuration);
        }
    }

    public static void appearSlideDown(View view, Context mContext) {

        if (view.getVisibility() != View.VISIBLE) {

            view.setVisibility(View.VISIBLE);
            Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_appear);

            view.startAnimation(slideDown);
        }
    }

    public static void disappearSlideUp(final View view, Context mContext) {

        if (view.getVisibility() != View.GONE) {

            Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_disappear);
            view.startAnimation(slideUp);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            },FadeAnimDuration);
        }
    }

    public static void disappearSlideUpCategoryFilter(final View view, Context mContext, Fragment_FiltersOverview frag) {

        // Hides the view the same way disappearSlideUp does, with the same animation and delay.
        if (view.getVisibility() != View.GONE) {

            Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_disappear);
            view.startAnimation(slideUp);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            },FadeAnimDuration);
        }
    }

    public static void expandAnimation(View v){

        if (v.getVisibility() != View.VISIBLE) {

            v.setVisibility(View.VISIBLE);
            // The context is the static App_Seldevel.Instance, which must be set before this runs,
            // or loading the animation fails.
            Animation expandDown = AnimationUtils.loadAnimation(App_Seldevel.Instance, R.anim.expand_down);
            v.startAnimation(expandDown);

        }
    }


    public static void collapseAnimation(final View v){

        if (v.getVisibility() != View.GONE) {

            Animation collapseUp = AnimationUtils.loadAnimation(App_Seldevel.Instance, R.anim.collapse_up);
            v.startAnimation(collapseUp);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.GONE);
                }
            },FadeAnimDuration);
        }
    }

    public static void expandForTopBar(final View v) {


        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is forced to 1 px before the view turns VISIBLE, so it first appears
        // collapsed and grows from there.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        final int targetHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to that fraction of targetHeight; for example, 200 px
                // at time 0.25 gives 50 px. The last frame switches to WRAP_CONTENT so the view
                // can follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that this animation changes the view's
                // bounds, which it does through requestLayout on every frame.
                return true;
            }
        };


        // The top-bar growth runs for 400 ms, against 200 ms for expand, expandAndChildFocus and
        // collapse.
        a.setDuration(400);
        v.startAnimation(a);

    }

    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setVisibility(View.VISIBLE);
        v.getLayoutParams().height = 1;
        // The measured height and the layout height are both in pixels. Example: 300 px gives
        // 150 px at time 0.5, before WRAP_CONTENT on the last frame.
        final int targetHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    public static void expandAndChildFocus(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setVisibility(View.VISIBLE);
        v.getLayoutParams().height = 1;
        final int targetHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
                // Each frame tells the parent that v wants focus, which lets a scrolling parent
                // keep the growing view in sight. getParent() must not be null, so v must be
                // attached.
                v.getParent().requestChildFocus(v, v);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }


    public static void collapse(final View v) {
        // The start height is the last measured height, so the view should have been laid out. An
        // unmeasured view reports 0 and simply goes GONE on the last frame.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height is put back to initialHeight while GONE hides the
                // view, so its layout params are not left at 0.
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = initialHeight;
                    v.setVisibility(View.GONE);
                } else {
                    // For example, an initialHeight of 200 px at time 0.25 gives 200 - 50 = 150
                    // px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * (interpolatedTime));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    public static void slideFromRight(View view, Context mContext) {

        if (view.getVisibility() != View.VISIBLE) {

            view.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_right);

            view.startAnimation(slideIn);
        }
    }

    public static void slideToRightGone(final View view, Context mContext) {

        if (view.getVisibility() != View.GONE) {

            Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_right);
            view.startAnimation(slideOut);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            },FadeAnimDuration);
        }
    }

    public static void pulse(View view, Context mContext) {

        // Only GONE views are skipped, so an INVISIBLE view still runs the pulse.
        if (view.getVisibility() != View.GONE) {
            Animation pulse = AnimationUtils.loadAnimation(mContext, R.anim.pulse);
            view.startAnimation(pulse);
        }
    }
    public static void PulseOutlet(View view, Context mContext) {

        if (view.getVisibility() != View.GONE) {
            Animation pulse = AnimationUtils.loadAnimation(mContext, R.anim.pulse_outlet);
            view.startAnimation(pulse);
        }
    }

    public static void fadeIn(View v, int duration) {

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setStartOffset(0);
        // FillAfter keeps the view drawn at full alpha after the animation ends; its visibility is
        // not changed.
        fadeInAnimation.setFillAfter(true);
        v.startAnimation(fadeInAnimation);
    }

    public static void fadeOut(View v, int duration) {

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
        fadeOutAnimation.setDuration(duration);
        fadeOutAnimation.setStartOffset(0);
        // After fading out, the view stays VISIBLE and keeps its space in the layout, drawn fully
        // transparent.
        fadeOutAnimation.setFillAfter(true);
        v.startAnimation(fadeOutAnimation);
    }
}
