/*
 * Holds one home-school relation row. Which fields are filled depends on whether a parent or a
 * teacher is viewing, and every value stays as server text behind getters only.
 */
package com.branetra.schoolyard.entity;

/**
 * 家校关系。家长看到的是孩子班级的老师（nickname、tel、pic、master、subject），
 * 老师看到的是所教班级（classa、num、arr、pic）。
 */
public class JXConn {

	private String pic;
	/** "1" 班主任 "0" 任课老师 */
	private String master;
	private String subject;
	private String tel;
	private String nickname;
	private String classa;
	/** 学生人数 */
	private String num;
	/** 班级家长收信人 "u<aid>,u<aid>" */
	private String arr;

	public String getPic() {
		return pic;
	}

	public String getMaster() {
		return master;
	}

	public String getSubject() {
		return subject;
	}

	public String getTel() {
		return tel;
	}

	public String getNickname() {
		return nickname;
	}

	public String getClassa() {
		return classa;
	}

	public String getNum() {
		return num;
	}

	public String getArr() {
		return arr;
	}

}
