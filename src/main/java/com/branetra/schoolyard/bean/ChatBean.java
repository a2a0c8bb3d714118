/*
 * ORMLite table with one row per chat message. Each row holds both accounts, the direction, the
 * read, played and download states, and either text or voice content. isReadNumber has no
 * DatabaseField, so only code that computes counts ever fills it.
 */
package com.branetra.schoolyard.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天记录。列名与字段名相同（ChatTools 按列名查询）。
 */
@DatabaseTable
public class ChatBean {

	/**
	 * Assigned by the database on insert; it stays 0 on an object that has not been saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/** 自己的账号 */
	@DatabaseField
	private String myUid;
	/** 对方的账号 */
	@DatabaseField
	private String userUid;
	@DatabaseField
	private String userType;
	/** 1 代表服务器推送加入 */
	@DatabaseField
	private int serverAdd;
	/** 接收方的登录类型 */
	@DatabaseField
	private String loginType;
	/** 发送时间（秒） */
	@DatabaseField
	private String sendTime;
	/** 1 已读 2 未读 */
	@DatabaseField
	private int isRead;
	/** 文本内容，或语音的 {"path":..,"sec":..} */
	@DatabaseField
	private String chatContent;
	/** true 收到的消息 */
	@DatabaseField
	private boolean comeMsg;
	/** 1 文本 2 语音 */
	@DatabaseField
	private int textType;
	/** 1 已播放 0 未播放 */
	@DatabaseField
	private int isPlayed;
	/** 0 可播放 1 下载失败 */
	@DatabaseField
	private int isDownload;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userUrl;

	/** 未读条数，只在收件箱列表中计算，不保存 */
	private int isReadNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMyUid(String myUid) {
		this.myUid = myUid;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setServerAdd(int serverAdd) {
		this.serverAdd = serverAdd;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Takes 1 or 2 per the field's codes; 0, the int default, matches neither.
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public boolean isComeMsg() {
		return comeMsg;
	}

	public void setComeMsg(boolean comeMsg) {
		this.comeMsg = comeMsg;
	}

	public int getTextType() {
		return textType;
	}

	public void setTextType(int textType) {
		this.textType = textType;
	}

	public int getIsPlayed() {
		return isPlayed;
	}

	/**
	 * 0 is the int default, so a new message counts as not played until set.
	 */
	public void setIsPlayed(int isPlayed) {
		this.isPlayed = isPlayed;
	}

	public int getIsDownload() {
		return isDownload;
	}

	/**
	 * 0 is the default, so a new row counts as playable unless a failed download sets 1.
	 */
	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public int getIsReadNumber() {
		return isReadNumber;
	}

	/**
	 * Set only by code that computes counts; a row loaded from the table has 0 here.
	 */
	public void setIsReadNumber(int isReadNumber) {
		this.isReadNumber = isReadNumber;
	}

}
