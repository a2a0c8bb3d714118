/*
 * Registers for screen-on and screen-off broadcasts, forwards them to one listener and reports the
 * current state right away. requestScreenStateUpdate and stopScreenStateUpdate must be called in
 * pairs.
 */
package com.branetra.schoolyard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕亮屏 / 锁屏
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * 开始监听，并先按当前屏幕状态回调一次
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Set before registering, so the receiver never sees a null listener.
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);

		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// isInteractive tells whether the screen is on now, so the first callback comes before any
		// broadcast.
		if (pm.isInteractive()) {
			mListener.onScreenOn();
		} else {
			mListener.onScreenOff();
		}
	}

	/** 停止监听 */
	public void stopScreenStateUpdate() {
		// Without a prior request, unregistering makes Android throw IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}
}
