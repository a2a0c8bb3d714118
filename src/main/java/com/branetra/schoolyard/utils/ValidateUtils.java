package com.branetra.schoolyard.utils;

import java.util.Collection;

/**
 * 校验助手
 */
public class ValidateUtils {

	/**
	 * null、空白字符串、空集合都算空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return ((String) obj).trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return false;
	}

	/**
	 * null 或 0
	 */
	public static boolean isNullOrZero(Integer value) {
		return value == null || value == 0;
	}
}
