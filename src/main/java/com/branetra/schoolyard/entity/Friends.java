/*
 * Holds one contact from the server plus two local-only fields: check for selection state, and
 * sortLetters, which PinyinComparator reads and which must therefore be set before sorting.
 */
package com.branetra.schoolyard.entity;

/**
 * 联系人。is_app "1" 可聊天的客户端用户，"0" 只能发短信。
 * check、sortLetters 只在本地列表中使用。
 */
public class Friends {

	private String aid;
	private String tel;
	private String nickname;
	private String is_app;

	/** 是否选中 */
	private boolean check;
	/** 拼音首字母 */
	private String sortLetters;

	public String getAid() {
		return aid;
	}

	public String getTel() {
		return tel;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIs_app() {
		return is_app;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * Must not be null when a PinyinComparator sort runs.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
