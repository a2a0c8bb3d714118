/*
 * Factory for the app's view animations: a shake loaded from resources, horizontal slides and a
 * fade-in. Each call builds a new Animation object, so callers can run them independently. Every
 * slide measures X as a fraction of the parent's width, where 1.0 is one full parent width and 0
 * is the view's laid-out position. Y never moves.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.branetra.schoolyard.R;

public class AnimUtils {
    /**
     * Milliseconds, used by every animation built in code here. The shake takes its timing from
     * its resource instead.
     */
    private static final int ANIMATION_DURATION = 350;

    public static Animation loadShakeAnim(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    public static Animation inFromRightAnimation() {
        // Starts one full parent width to the right and ends in place. The accelerate interpolator
        // starts slowly and finishes fast.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(ANIMATION_DURATION);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public static Animation outToLeftAnimation() {
        // Moves from in place to a full parent width to the left, leaving the view off screen on
        // that side.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(ANIMATION_DURATION);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(ANIMATION_DURATION);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(ANIMATION_DURATION);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    public static Animation inFromRightAnimation(float x) {
        // Starts x parent widths to the right. For example, 0.5 starts halfway across and slides
        // back into place.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(ANIMATION_DURATION);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public static Animation outToLeftAnimation(float x) {
        // Starts at offset x, such as a position already reached, and exits to a full width on the
        // left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(ANIMATION_DURATION);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    public static Animation inFromLeftAnimation(float x) {
        // Negates x, so callers pass a positive distance. For example, 0.5 starts half a parent
        // width to the left.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -x,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(ANIMATION_DURATION);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation outToRightAnimation(float x) {
        // Unlike inFromLeftAnimation, x is used as given here. For example, 0.5 means the slide
        // begins half a width to the right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(ANIMATION_DURATION);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    public static Animation getAnimation(float x, float x1) {
        // Slides from any offset to any other. For example, (0, 0.5) moves the view half a parent
        // width to the right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x,
                Animation.RELATIVE_TO_PARENT, x1, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(ANIMATION_DURATION);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    public static Animation getAlphaAnimation() {
        // Begins at 30% opacity instead of 0, so the view never fully vanishes before fading up to
        // opaque.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        mAlphaAnimation.setDuration(ANIMATION_DURATION);
        mAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        return mAlphaAnimation;
    }
}
