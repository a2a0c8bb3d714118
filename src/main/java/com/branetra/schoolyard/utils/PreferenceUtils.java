/*
 * Lazily creates one shared instance that holds the application context and returns the installer
 * download directory.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;

/**
 * 应用路径设置
 */
public class PreferenceUtils {

	/** 安装包下载目录，与 UpdateAgent 下载时一致 */
	private static final String APP_INSTALL_DIR = "/jiaxiaotong/apk";

	private static PreferenceUtils instance;

	private Context mContext;

	private PreferenceUtils(Context context) {
		// The application context lives as long as the process, so the singleton keeps no Activity
		// alive.
		mContext = context.getApplicationContext();
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	/**
	 * 下载的安装包所在目录
	 */
	public String getAppInstallPath() {
		return FileUtils.setMkdir(mContext, APP_INSTALL_DIR);
	}
}
