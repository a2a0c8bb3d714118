/*
 * Builds click listeners that close an activity, with an option to bring up MainActivity instead
 * when MainActivity.mainActivity is null.
 */
package com.branetra.schoolyard.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.branetra.schoolyard.activity.MainActivity;

public class UIHelper {
    public static View.OnClickListener finish(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        };
    }

    /**
     * flage is unboxed inside the listener, so a null Boolean throws when the view is clicked.
     */
    public static View.OnClickListener finish(final Activity activity, final Boolean flage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When flage is true and no MainActivity.mainActivity is set, the activity is
                // replaced by MainActivity rather than only finished.
                if (flage && MainActivity.mainActivity == null) {
                    openActivity(activity, flage);
                } else {
                    activity.finish();
                }

            }
        };
    }

    /**
     * Does nothing when flage is false; otherwise starts MainActivity with is_open set to false
     * and finishes the caller.
     */
    public static void openActivity(Activity activity, Boolean flage) {
        if (flage) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("is_open", false);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
