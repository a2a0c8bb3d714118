/*
 * Stores boolean settings in one private preferences file, which is opened fresh on every call.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.branetra.schoolyard.configs.Constants;

/**
 * 应用设置（保存在 Constants.APP_SETTING_FILE）
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.APP_SETTING_FILE,
				Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and blocks until the value is on disk, so a read right after
		// it sees the new value.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}
}
