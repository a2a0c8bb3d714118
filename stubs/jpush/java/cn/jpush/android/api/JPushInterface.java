/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which is not rebuilt here.
 * It holds the constants and static calls the app uses. Pushes reach the app as the broadcasts the
 * real SDK sends to MyReceiver: the actions and extras below, with the app's package as category.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** 自定义消息的内容 */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** 附加字段（JSON） */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String TAG = "JPush";
	/** The stand-in has no push service to register with, so every install gets this ID. */
	private static final String REGISTRATION_ID = "stand-in";

	private static boolean debugMode = false;
	private static String alias;
	private static Set<String> tags;

	/**
	 * In the SDK this turns on its own logging; here the flag only decides whether setAliasAndTags
	 * logs the stored values.
	 */
	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	/** Like the SDK after registering: sends the registration ID to the app's own receiver. */
	public static void init(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, REGISTRATION_ID);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置别名与标签。null 表示此次不设置该值；空字符串或空集合表示取消之前的设置。
	 * The values are only kept here (see getAlias/getTags), as the push server is not rebuilt.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// The SDK checks alias and tags for length and allowed characters and rejects invalid
		// ones; this stub keeps any value unchecked.
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (debugMode) {
			Log.d(TAG, "alias: " + JPushInterface.alias + ", tags: " + JPushInterface.tags);
		}
	}

	/** Stand-in only: the alias set last ("" once cleared, null if never set). */
	public static String getAlias() {
		return alias;
	}

	/** Stand-in only: the tags set last (empty once cleared, null if never set). */
	public static Set<String> getTags() {
		return tags;
	}

	/** 清除指定的通知 */
	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}
}
