/*
 * Builds a custom two-button dialog that reports both buttons through one
 * DialogInterface.OnClickListener.
 */
package com.branetra.schoolyard.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branetra.schoolyard.R;

/**
 * 对话框助手
 */
public class DialogUtils {

	/**
	 * 两个按钮的选择框（布局 common_ui_dialog）。左边按钮回调 BUTTON_POSITIVE，右边（确认）按钮回调
	 * BUTTON_NEGATIVE；回调里的 dialog 即本对话框，由调用方关闭。
	 */
	public static void showAlertDialogChoose(Context context, String title,
			String message, String leftText, String rightText,
			final DialogInterface.OnClickListener listener) {
		// A plain Dialog rather than an AlertDialog, so the layout controls the look and the
		// buttons do nothing beyond calling the listener.
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.common_ui_dialog);
		((TextView) dialog.findViewById(R.id.alert_dialog_title_tv)).setText(title);
		((TextView) dialog.findViewById(R.id.alert_dialog_content_tv)).setText(message);

		Button leftBtn = (Button) dialog.findViewById(R.id.alert_dialog_left_btn);
		leftBtn.setText(leftText);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null, or the click throws; the caller tells the buttons
				// apart by which constant arrives.
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		Button rightBtn = (Button) dialog.findViewById(R.id.alert_dialog_right_btn);
		rightBtn.setText(rightText);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		// Shown right away; the method returns no handle, so the dialog passed to the listener is
		// the caller's only reference to it.
		dialog.show();
	}
}
