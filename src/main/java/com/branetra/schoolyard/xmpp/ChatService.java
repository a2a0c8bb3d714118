package com.branetra.schoolyard.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.FriendsChatActivity;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.configs.Configs;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.utils.FtpTools;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.StringUtils;
import com.google.gson.Gson;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天后台服务：以本机保存的用户登录聊天服务器，发送消息，把收到的消息存入聊天记录并通知。
 */
public class ChatService extends Service {
	private static final String TAG = "ChatService";
	private static final int NOTIFY_ID = 0x1001;

	/** 与聊天服务器的连接，未登录时 isConnected() 为 false */
	public static volatile XMPPConnection connection = ConnectServer.getConnection();

	private final LocalBinder<ChatService> mBinder = new LocalBinder<ChatService>(this);

	/** 在 Smack 的线程上收消息，语音下载也在这里做 */
	private final StanzaListener mMessageListener = new StanzaListener() {
		@Override
		public void processPacket(Stanza packet) {
			receiveMessage((Message) packet);
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, ChatService.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		login();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		login();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		connection.removeAsyncStanzaListener(mMessageListener);
		ConnectServer.disConnectServer();
		super.onDestroy();
	}

	/**
	 * 在后台线程登录：帐号为 手机号_登录类型，密码为登录密码（UserInfo.key）；成功后 MainApp.isChatLogin() 为 true
	 */
	private void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = DbHelper.queryUserInfoData(ChatService.this);
				if (userInfo == null) {
					return;
				}
				try {
					connection = ConnectServer.connectServer(userInfo.getUsername() + "_" + userInfo.getLogintype(),
							userInfo.getKey(), mMessageListener);
					SharedPreferencesUtil.putBoolean(ChatService.this, "is_chat_login", true);
				} catch (Exception e) {
					Log.e(TAG, "聊天服务器登录失败", e);
				}
			}
		}, "ChatLogin").start();
	}

	/**
	 * 发送消息，json 为 ChatSend
	 */
	public void sendMessage(String toJid, String json) {
		Message message = new Message(toJid, Message.Type.chat);
		message.setBody(json);
		try {
			connection.sendStanza(message);
		} catch (SmackException.NotConnectedException e) {
			Log.e(TAG, "发送失败 " + toJid, e);
		}
	}

	/**
	 * 收到的消息存为未读的聊天记录（与聊天页和收件箱读取的一致），语音先下载到语音目录。
	 */
	private void receiveMessage(Message message) {
		UserInfo userInfo = DbHelper.queryUserInfoData(this);
		ChatSend chatSend = new Gson().fromJson(message.getBody(), ChatSend.class);
		if (userInfo == null || chatSend == null) {
			return;
		}
		ChatBean chatMsg = new ChatBean();
		chatMsg.setComeMsg(true);
		chatMsg.setIsRead(2);// 2 未读
		chatMsg.setServerAdd(1);
		chatMsg.setLoginType(userInfo.getLogintype());
		chatMsg.setMyUid(userInfo.getUsername());
		chatMsg.setUserUid(chatSend.getMyUid());
		chatMsg.setUserName(chatSend.getNickName());
		chatMsg.setUserUrl(chatSend.getImageUrl());
		// 与聊天页相同：家长登录时为 "1"，否则为对方的类型
		if (userInfo.getLogintype().equals("1")) {
			chatMsg.setUserType("1");
		} else {
			chatMsg.setUserType(chatSend.getUserType());
		}
		chatMsg.setSendTime(StringUtils.getCurrentTimeSS());
		chatMsg.setChatContent(chatSend.getContent());
		chatMsg.setTextType(chatSend.getSendType());
		if (chatSend.getSendType() == 2) {
			chatMsg.setIsPlayed(0);
			// 0 可播放 1 下载失败
			chatMsg.setIsDownload(loadVoice(chatSend.getContent()) ? 0 : 1);
		}
		ChatTools.addChatData(this, chatMsg);
		showNotification(chatSend, userInfo.getLogintype().equals("1") ? "2" : chatSend.getUserType());
	}

	/**
	 * 语音内容为 {"path","sec"}，文件从 FTP 下载到语音目录
	 */
	private boolean loadVoice(String content) {
		try {
			return FtpTools.loadChatMsgVoiceFile(new JSONObject(content).getString("path"));
		} catch (JSONException e) {
			Log.e(TAG, "语音消息格式错误 " + content, e);
			return false;
		}
	}

	/**
	 * 按设置通知："is_show_ntf"、"is_voice_ntf"、"is_shake_ntf" 为 true 时分别关闭通知、声音、震动。
	 * 点击打开与发送者的聊天页。
	 */
	private void showNotification(ChatSend chatSend, String peerType) {
		if (SharedPreferencesUtil.getBoolean(this, Configs.IS_SHOW_NTF, false)) {
			return;
		}
		Intent intent = new Intent(this, FriendsChatActivity.class);
		intent.putExtra("aid", chatSend.getMyUid());
		intent.putExtra("name", chatSend.getNickName());
		intent.putExtra("userType", peerType);
		intent.putExtra("isAppOpen", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int defaults = 0;
		if (!SharedPreferencesUtil.getBoolean(this, Configs.IS_VOICE_NTF, false)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (!SharedPreferencesUtil.getBoolean(this, Configs.IS_SHAKE_NTF, false)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(chatSend.getNickName())
				.setContentText(chatSend.getSendType() == 2 ? "[语音]" : chatSend.getContent())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}
}
