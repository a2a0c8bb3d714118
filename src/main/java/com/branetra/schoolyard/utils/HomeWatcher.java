/*
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and, from their reason extra, tells the listener
 * about a short or long Home press. startWatch and stopWatch must be called in pairs on the same
 * context.
 */
package com.branetra.schoolyard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键（系统关闭对话框广播中的 reason）
 */
public class HomeWatcher {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	/** 短按Home键 */
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/** 长按Home键（最近任务） */
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context mContext;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Other system-dialog closes carry no reason or a different one and are ignored, as
			// are events that arrive before a listener is set.
			if (reason == null || mListener == null) {
				return;
			}
			if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
				mListener.onHomePressed();
			} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	/** 开始监听 */
	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/** 停止监听 */
	public void stopWatch() {
		// Calling this without a matching startWatch makes Android throw IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}
}
