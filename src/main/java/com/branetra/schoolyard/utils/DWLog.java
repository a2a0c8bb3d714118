/*
 * Forwards debug logs to Log.d only when BuildConfig.DEBUG is true, so release builds print
 * nothing.
 */
package com.branetra.schoolyard.utils;

import android.util.Log;

import com.branetra.schoolyard.BuildConfig;

/**
 * 调试日志，只在 debug 状态输出
 */
public class DWLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
