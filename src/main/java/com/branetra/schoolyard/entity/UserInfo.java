/*
 * ORMLite-mapped record of the logged-in user. Every annotated field is a column, and most are
 * filled from the login response. Only key, logintype, pic and username have setters for local
 * changes.
 */
package com.branetra.schoolyard.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户（/Index/login 返回的 data，本地只保存一条）。表名为默认的 userinfo。
 */
@DatabaseTable
public class UserInfo {

	/**
	 * Generated by the database on insert; it is an Integer, so an unsaved row reads null.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/** 登录密码（登录时写入） */
	@DatabaseField
	private String key;
	@DatabaseField
	private String uid;
	/** "1" 家长 "2" 老师 */
	@DatabaseField
	private String logintype;
	@DatabaseField
	private String classa;
	@DatabaseField
	private String sid;
	@DatabaseField
	private String code;
	@DatabaseField
	private String pic;
	@DatabaseField
	private String name;
	@DatabaseField
	private String school;
	@DatabaseField
	private String username;
	@DatabaseField
	private String tel;
	@DatabaseField
	private String chushi;
	@DatabaseField
	private String cid;

	public String getKey() {
		return key;
	}

	/**
	 * Written at login, so the stored row keeps it alongside the response data.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getUid() {
		return uid;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public String getClassa() {
		return classa;
	}

	public String getSid() {
		return sid;
	}

	public String getCode() {
		return code;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * Like every setter here, it changes only the object; the table changes once the caller saves
	 * the row through its DAO.
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public String getSchool() {
		return school;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTel() {
		return tel;
	}

	public String getChushi() {
		return chushi;
	}

	public String getCid() {
		return cid;
	}

}
