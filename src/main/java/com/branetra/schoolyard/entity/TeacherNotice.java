/*
 * Holds one class notice with its sender, time, remark and read status; Serializable so it can be
 * passed whole between screens.
 */
package com.branetra.schoolyard.entity;

import java.io.Serializable;

/**
 * 班级通知。status "1" 已读 "0" 未读。
 */
public class TeacherNotice implements Serializable {

	/**
	 * Fixed serialization id for stored or passed copies.
	 */
	private static final long serialVersionUID = 7393528866402157309L;

	private String id;
	private String send;
	private String addtime;
	private String remark;
	private String status;

	public String getId() {
		return id;
	}

	public String getSend() {
		return send;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

}
