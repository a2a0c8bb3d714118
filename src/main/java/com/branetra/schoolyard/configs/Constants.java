/*
 * Collects static values shared across the app. These include paths for voice files and the image
 * cache, account type codes, response and handler result codes, and activity request codes for the
 * photo flow. They also include the integer codes stored with chat messages for read state, type,
 * direction, download and playback, and the database and settings file names.
 */
package com.branetra.schoolyard.configs;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * @title: 静态量
 */
public class Constants {
	/**
	 * Ends with a separator so a file name can be appended directly; it names the same folder as
	 * Configs.CHAT_MSG_DIR_PATH_VOICE.
	 */
	public static final String CHAT_MSG_VOICE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "ftp_download" + File.separator+"audio"
			+File.separator;
	
	/**
	 * Public and non-final, unlike every other field here, so any code can change it at run time.
	 */
	public static boolean isSendAll = false;
	
	public static final String TYPE_PATRIARCH = "1";
	public static final String TYPE_TEACHER = "2";
	

	public static final String IMAGE_UNSPECIFIED = "image/*";

	public static final String IMAGE_PHOTO_NAME = "ymcft_temp.jpg";

	/** 响应成功 */
	public static final String R_SUCC_STATE = "1";
	/** 响应失败 */
	public static final String R_FAIL_STATE = "0";

	/** 响应成功 标志码 */
	public static final int SUCCESS = 1024 * 4;

	/** 响应失败 但程序正常 标志码 */
	public static final int FAILURE = 1024 * 8;

	/** 加载网络失败 标志提示码 */
	public static final int NET_ERROR = 1024 * 12;
	/**
	 * handler 消息处理错误提示码
	 */
	public static final int HANDLER_PROMPT_CODE_FAIL = -2;

	public static final int REQUEST_CODE_HANDLE_PHOTO = 103;

	public static final int REQUEST_CODE_TRIM_PHOTO = 102;

	public static final int REQUEST_CODE_TAKE_PHOTO = 101;

	public static final int CHOICE_CODE_TAKE_PHOTO = 100;
	
	/**
	 * Despite its name this is the device data directory from Environment.getDataDirectory, not
	 * external storage; BASE_IMAGE_CACHE builds on it.
	 */
	public static final String SD_PATH = Environment
			.getDataDirectory().getPath();

	/**
	 * 基础图片缓存路径
	 */
	public final static String BASE_IMAGE_CACHE = SD_PATH + "/jiaxiaotong/images";
	/**
	 * 基础图片位格式
	 */
	public final static Bitmap.Config BITMAP_RGB = Bitmap.Config.ARGB_4444;
	
	public static final int CHAT_OBJECT_TYPE_PERSONAL = 1;// 人员
	/***
	 * 消息状态
	 */
	public static final int CHAT_MSG_READ = 1;// 已读
	public static final int CHAT_MSG_UNREAD = 2;// 未读
	/***
	 * 消息类型
	 */
	public static final int CHAT_MSG_TYPE_TEXT = 1;// 文本
	public static final int CHAT_MSG_TYPE_VOICE = 2;// 语音
	/***
	 * msg_tag 发送标记
	 */
	public static final int CHAT_MSG_TAG_TO = 1;// 发出去的
	public static final int CHAT_MSG_TAG_FROM = 2;// 发回来的
	/***
	 * 多媒体数据下载状态
	 */
	public static final int CHAT_MSG_MULTIMEDIA_DOWNLOAD_SUCCESS = 0;
	/**
	 * Download and playback codes start at 0, while the read, type and tag codes above start at 1.
	 */
	public static final int CHAT_MSG_MULTIMEDIA_DOWNLOAD_FAIL = 1;
	/***
	 * 聊天消息 语音 播放 状态
	 */
	public static final int CHAT_MSG_VOICE_UNPLAYED = 0;//未播放状态
	public static final int CHAT_MSG_VOICE_PLAYED = 1;//已播放状态
	
    public static final String DB_NAME = "jxt.db";
    public static final String APP_SETTING_FILE = "jxt.dat";
}
