/*
 * Small string helpers for the time, emptiness checks, chat account names and number formatting.
 */
package com.branetra.schoolyard.utils;

import com.branetra.schoolyard.configs.Configs;

import java.text.DecimalFormat;

/**
 * 字符串助手
 */
public class StringUtils {

	/**
	 * 当前时间，单位秒（TimeUtils 按秒读取）
	 */
	public static String getCurrentTimeSS() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * null 或空白字符串
	 */
	public static boolean isEmpty(String str) {
		// Blank text counts as empty; for example, "  " returns true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 聊天帐号：帐号_类型@聊天服务器（类型 1 家长，2 教师）
	 */
	public static String getUserNameToJid(String user, String userType) {
		// For example, "abc" and "2" give "abc_2@" followed by Configs.SERVER_HOST.
		return user + "_" + userType + "@" + Configs.SERVER_HOST;
	}

	/**
	 * 保留两位小数
	 */
	public static String formatNumber(double number) {
		// For example, 2 gives "2.00" and 3.14159 gives "3.14".
		return new DecimalFormat("0.00").format(number);
	}
}
