/*
 * Sends push tags or an alias to JPush, depending on type.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 设置推送的标签和别名
 */
public class TagAlias {

	/**
	 * @param type  1 标签（value 为逗号分隔的多个标签），2 别名
	 * @param value 空字符串表示清除之前的设置
	 */
	public void setTagAlias(Context context, int type, String value) {
		// Any type other than 1 or 2 does nothing.
		if (type == 1) {
			Set<String> tags = new LinkedHashSet<String>();
			// Blank pieces are dropped and duplicates merge; for example, "a,,b,a" gives {a, b}.
			for (String tag : value.split(",")) {
				if (!StringUtils.isEmpty(tag)) {
					tags.add(tag);
				}
			}
			JPushInterface.setAliasAndTags(context, null, tags);
		} else if (type == 2) {
			JPushInterface.setAliasAndTags(context, value, null);
		}
	}
}
