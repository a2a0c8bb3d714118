/*
 * Holds one OA contact's picture, nickname and phone, read through getters only.
 */
package com.branetra.schoolyard.entity;

/**
 * OA 联系人
 */
public class OAlist {

	private String pic;
	private String nickname;
	private String tel;

	public String getPic() {
		return pic;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTel() {
		return tel;
	}

}
