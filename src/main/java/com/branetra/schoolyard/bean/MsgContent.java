/*
 * Holds one outgoing message. msg carries the voice payload text, type its kind, and receiveId and
 * uId the two ends; only msg can be read back.
 */
package com.branetra.schoolyard.bean;

/**
 * 待发送的语音消息
 */
public class MsgContent {

	/** 语音的 {"path":..,"sec":..} */
	private String msg;
	/** 2 语音 */
	private int type;
	private String receiveId;
	private String uId;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

}
