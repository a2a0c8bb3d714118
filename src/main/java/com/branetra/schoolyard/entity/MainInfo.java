/*
 * Serializable holder for four string values and a list of MainInfoList entries, reached only
 * through plain getters and setters. MainInfoList is also the element type that
 * MsgNotificationUtils.queryNoRead takes when it counts unread notices.
 */
package com.branetra.schoolyard.entity;

import java.io.Serializable;
import java.util.List;

public class MainInfo implements Serializable {

	/**
	 * The fixed version id keeps serialized forms compatible when fields are added.
	 */
	private static final long serialVersionUID = 4068733201594787250L;
	
	private String msgnum;
	private String num;
	private String oa;
	private String chengji;
	
	/**
	 * Null until setList is called; the getter returns this same reference.
	 */
	private List<MainInfoList> list;

	public String getChengji() {
		return chengji;
	}

	public void setChengji(String chengji) {
		this.chengji = chengji;
	}

	public String getMsgnum() {
		return msgnum;
	}

	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOa() {
		return oa;
	}

	public void setOa(String oa) {
		this.oa = oa;
	}

	public List<MainInfoList> getList() {
		return list;
	}

	public void setList(List<MainInfoList> list) {
		this.list = list;
	}

}
