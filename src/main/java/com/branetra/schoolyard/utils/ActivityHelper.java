/*
 * Wraps an Activity to hand out its default Display and its LayoutInflater. Each instance getter
 * returns its cached field when that field is set, and otherwise does a fresh lookup through the
 * static helpers. The static helpers can also be called directly.
 */
package com.branetra.schoolyard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;

public class ActivityHelper {
    private Activity mActivity;
    private Display display;
    private LayoutInflater inflater;

    public ActivityHelper(Activity activity) {
        this.mActivity = activity;
    }

    public Display getDisplay() {
        return display == null ? getDisplay(mActivity) : display;
    }

    public LayoutInflater getInflater() {
        return inflater == null ? getInflater(mActivity) : inflater;

    }

    public static Display getDisplay(Context mContext) {
        // The Context overloads cast to Activity, so passing an application or service context
        // throws ClassCastException.
        return getDisplay((Activity) mContext);
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();

    }

    public static LayoutInflater getInflater(Context context) {
        return getInflater((Activity) context);
    }

    public static LayoutInflater getInflater(Activity activity) {
        return (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
