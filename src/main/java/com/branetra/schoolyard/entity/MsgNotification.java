/*
 * ORMLite-mapped row that records whether a school notice has been read, keyed per login account
 * and notice nid; rows are filled through the setters.
 */
package com.branetra.schoolyard.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 学校通告的阅读状态。isRead "1" 未读 "2" 已读；tell 为登录账号。
 */
@DatabaseTable
public class MsgNotification {

	/**
	 * Assigned by the database on insert, so a new row leaves it at 0 until it is saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String loginType;
	@DatabaseField
	private String tell;
	@DatabaseField
	private String nid;
	@DatabaseField
	private String isRead;

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

}
