/*
 * Reports the active network as a small int code.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统信息
 */
public class GetSystemInfo {

	/**
	 * 当前网络类型：0 没有网络，1 wifi，2 移动网络
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null info means there is no active network; one that exists but is not connected also
		// gives 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not wifi, such as mobile or ethernet, returns 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
