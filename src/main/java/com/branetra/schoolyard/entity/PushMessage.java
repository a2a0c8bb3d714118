/*
 * Carries the two extra fields of a push message as text.
 */
package com.branetra.schoolyard.entity;

/**
 * 推送附加字段。p: "1" 收件箱 "2" 通告 "3" 成绩 "4" 考勤；id 为发送者。
 */
public class PushMessage {

	private String p;
	private String id;

	public String getP() {
		return p;
	}

	public String getId() {
		return id;
	}

}
