/*
 * Provides a loading dialog that is either made directly or shared through the static sDialog and
 * sOwner. The getInstance overloads reuse the shared dialog for the same context and replace it
 * for a new one; hideDialog dismisses it and clears both fields.
 */
package com.branetra.schoolyard.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.branetra.schoolyard.R;

/**
 * 加载框。既可单独创建，也可通过 getInstance 显示全局共用的一个，hideDialog 关闭它
 */
public class LoadingDialog extends Dialog {

	private static final String DEFAULT_MESSAGE = "加载中……";

	/** 共用的加载框 */
	private static LoadingDialog sDialog;
	/** 共用加载框所在的界面 */
	private static Context sOwner;

	private TextView mMessageView;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.layout_block_dialog_demo);
		mMessageView = (TextView) findViewById(R.id.progress_dialog_tv);
		mMessageView.setText(message);
		// Only a touch outside is blocked here; back-key cancel is set separately through
		// setCancelable.
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog getInstance(Context context) {
		return getInstance(context, DEFAULT_MESSAGE, true);
	}

	public static LoadingDialog getInstance(Context context, String message) {
		return getInstance(context, message, true);
	}

	public static LoadingDialog getInstance(Context context, boolean cancelable) {
		return getInstance(context, DEFAULT_MESSAGE, cancelable);
	}

	private static LoadingDialog getInstance(Context context, String message,
			boolean cancelable) {
		// 同一界面重复显示时只更新文字，换了界面则重新创建
		if (sDialog != null && sOwner != context) {
			// Contexts are compared by identity, so a new Activity always gets a new dialog. For
			// example, if A shows the dialog and then B asks for one, A's dialog is dismissed
			// before B's is created.
			hideDialog();
		}
		if (sDialog == null) {
			sDialog = new LoadingDialog(context, message);
			sOwner = context;
		} else {
			sDialog.mMessageView.setText(message);
		}
		sDialog.setCancelable(cancelable);
		if (!sDialog.isShowing()) {
			sDialog.show();
		}
		return sDialog;
	}

	/**
	 * 关闭共用的加载框
	 */
	public static void hideDialog() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			// Clearing both fields lets the next getInstance build a fresh dialog.
			sDialog = null;
			sOwner = null;
		}
	}
}
