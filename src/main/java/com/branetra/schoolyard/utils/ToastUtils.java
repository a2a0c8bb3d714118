/*
 * Shows a centered custom toast with an icon and a message, reusing one static Toast for every
 * prompt. The public methods pick the icon drawable and always use the short duration;
 * showPromptException and showPromptFail supply their message from string resources. The shared
 * Toast is created lazily with the first context passed in and afterwards only gets a new view,
 * duration and text.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branetra.schoolyard.R;

/**
 * 提示窗助手
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ToastUtils {

    // Created on first use and kept for the life of the process; each call replaces its view.
    private static Toast sSingletonPromptToast;

    private static View sViewPromptOk;
    private static View sViewPromptAlert;
    private static View sViewPromptError;

    private static void showPromptToast(Context context, View view, String msg, int resId, boolean isShort) {
        TextView viewMessage = null;
        // The cached view fields are passed in here; when one is null a fresh toast_prompt layout
        // is inflated and its icon background set from resId.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.toast_prompt, null);
            viewMessage = (TextView) view.findViewById(R.id.toast_prompt_msg);
            view.findViewById(R.id.toast_prompt_icon).setBackgroundResource(
                    resId);
        }
        if (sSingletonPromptToast == null) {
            sSingletonPromptToast = new Toast(context);
        }

        viewMessage.setText(msg);
        sSingletonPromptToast.setGravity(Gravity.CENTER, 0, 0);
        sSingletonPromptToast.setDuration(isShort ? Toast.LENGTH_SHORT
                : Toast.LENGTH_LONG);
        sSingletonPromptToast.setView(view);
        sSingletonPromptToast.show();
    }

    public static void showPromptOkShort(Context context, String msg) {
        showPromptToast(context, sViewPromptOk, msg, R.drawable.toast_prompt_ok, true);
    }

    public static void showPromptAlertShort(Context context, String msg) {
        showPromptToast(context, sViewPromptAlert, msg, R.drawable.toast_prompt_alert, true);
    }

    public static void showPromptErrorShort(Context context, String msg) {
        showPromptToast(context, sViewPromptError, msg, R.drawable.toast_prompt_error, true);
    }

    public static void showPromptException(Context context) {
        showPromptErrorShort(context, context.getString(R.string.prompt_exception));
    }

    public static void showPromptFail(Context context) {
        showPromptErrorShort(context, context.getString(R.string.prompt_fail));
    }
}
