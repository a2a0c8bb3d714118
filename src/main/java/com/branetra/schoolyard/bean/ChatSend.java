/*
 * Plain message body for Gson. Its field names become the JSON keys, so renaming a field changes
 * what is sent. sendType uses the same 1 and 2 codes as ChatBean's textType.
 */
package com.branetra.schoolyard.bean;

/**
 * 聊天消息体（Gson 转成 JSON 后作为 XMPP 消息发送）
 */
public class ChatSend {

	/** 文本内容，或语音的 {"path":..,"sec":..} */
	private String content;
	/** 发送者头像 */
	private String imageUrl;
	/** 发送者名字 */
	private String nickName;
	/** 发送时间（秒） */
	private String sendTime;
	/** 1 文本 2 语音 */
	private int sendType;
	/** 发送者账号 */
	private String myUid;
	private String userType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public String getMyUid() {
		return myUid;
	}

	public void setMyUid(String myUid) {
		this.myUid = myUid;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
