/*
 * Handles JPush broadcasts. A custom message picks which screen a later notification tap opens,
 * and for type "1" it also stores the text as a chat entry. A notification that arrives has its id
 * recorded. A tap clears those notifications and opens the chosen screen, or the login screen when
 * no user is stored. The static intent and id list carry state from one broadcast to the next, so
 * the screen opened on a tap depends on the last custom message handled in this process.
 */
package com.branetra.schoolyard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.activity.AttendanceRecordActivity;
import com.branetra.schoolyard.activity.GradeQueryActivity;
import com.branetra.schoolyard.activity.InboxActivity;
import com.branetra.schoolyard.activity.LoginActivity;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.activity.NewNoticeActivity;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.PushMessage;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.DWLog;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.branetra.schoolyard.xmpp.ConnectServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Shared by every broadcast: the target and flags set by a custom message stay on it until a
	 * tap launches it, and flags are only ever added, never removed.
	 */
	private static final Intent mIntent = new Intent();
	/**
	 * Ids of the notifications shown since the last clear; emptied by clearNotificationById.
	 */
	private static List<Integer> notifactionIdList = new ArrayList<Integer>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		DWLog.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 得到 registration id
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			DWLog.d(TAG, "接收Registration Id : " + regId);

		}
		// 收取反注册的事件
		else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			DWLog.d(TAG, "接收UnRegistration Id : " + regId);

		}
		// 如果是消息，事件是在这里接收和处理
		// 透传消息
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			final UserInfo userInfo = DbHelper.queryUserInfoData(context);
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Both the text and the JSON extras are required, because the extras decide the
			// message type through pm.getP().
			if(extras!=null&&msg!=null){
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Gson gson = new Gson();
				Type type = new TypeToken<PushMessage>() {
				}.getType();
				PushMessage pm = gson.fromJson(extras, type);
				// Type "1" also saves the message text to chat storage through getInfo before
				// choosing the inbox screen.
				if ("1".equals(pm.getP())) {
					getInfo(context,pm,msg);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.setClass(context, InboxActivity.class);
				} else if ("2".equals(pm.getP())) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.setClass(context, NewNoticeActivity.class);
				} else if ("3".equals(pm.getP())) {
					if (!ValidateUtils.isEmpty(userInfo)) {
						// The key is the username followed by the login type; for example, user
						// "s01" with type "2" gives key "s012".
						SharedPreferencesUtil.putBoolean(context, userInfo.getUsername() + userInfo.getLogintype(), true);
					}
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.setClass(context, GradeQueryActivity.class);
				} else if ("4".equals(pm.getP())) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.setClass(context, AttendanceRecordActivity.class);
				} else {
					DWLog.d(TAG, "没有匹配类型的通知");
				}
			}else{
				DWLog.d(TAG, "收到的消息为空");
			}
		}
		// 接受推送通知消息
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			notifactionIdList.add(notifactionId);
			DWLog.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		}

		// 点击哪一条
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if(notifactionIdList!=null){
				// Dismisses every recorded notification, not only the tapped one, and empties the
				// list.
				clearNotificationById( context);
				UserInfo userInfo = DbHelper.queryUserInfoData(context);
				if (!ValidateUtils.isEmpty(userInfo)) {
					mIntent.putExtra("JPush", true);
					// The stored user is put into MainApp so the opened screen finds a logged-in
					// user.
					MainApp.setLoginUser(userInfo);
					// No custom message seen in this process (e.g. it was restarted): no target yet.
					if (mIntent.getComponent() == null) {
						mIntent.setClass(context, MainActivity.class);
					}
				} else {
					// No stored user: tears down the chat connection and the login state so that
					// the login screen starts from scratch.
					ConnectServer.disConnectServer();
					MainApp.setLogin(false);
					MainApp.setLoginUser(null);
					DbHelper.deleteUser(context);
					mIntent.setClass(context, LoginActivity.class);
				}
				// A receiver is not an activity, so the screen always opens as a new task.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		}

		else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Works on the static list, so it clears ids gathered by any earlier broadcast in this
	 * process; callable from outside the receiver.
	 */
	public static void clearNotificationById(Context context) {
		if(notifactionIdList!=null){
			for (int notifactionId : notifactionIdList) {
				JPushInterface.clearNotificationById(context, notifactionId);
			}
			notifactionIdList.clear();
		}
	}

	/**
	 * Returns true when str holds only digits; the empty string also matches because of the "*".
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and is read with getInt; every other key is read
		// as a string.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	/**
	 * Target type for Gson parsing of the getInfo response data, with fields filled by their names
	 * (nickname, pic, tel).
	 */
	class Info{
		private String nickname;
		private String pic;
		private String tel;
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
	}
	/**
	 * Looks up the sender of an inbox push by pm.getId() and saves msg as an incoming chat entry
	 * for the stored user. With no stored user, no request is made and the recorded notifications
	 * are cleared instead.
	 */
	private void getInfo(final Context context,final PushMessage pm,final String msg){
		final UserInfo userInfo = DbHelper.queryUserInfoData(context);

		if(!ValidateUtils.isEmpty(userInfo)){
			RequestParams params = new RequestParams();
			params.add("id", pm.getId());
			HttpConnect.get("/Index/getInfo", params, new HttpCallBack() {

				@Override
				public void getResult(JsonResult jsonResult) {
					ChatBean chatMsg =null;
					// Success state "1": the sender comes from the response, and a missing phone
					// number falls back to the fixed uid "456".
					if ("1".equals(jsonResult.getStates())) {
						Gson gson = new Gson();
						Type type = new TypeToken<Info>() {
						}.getType();
						Info info = gson.fromJson(jsonResult.getData(), type);
						if(info!=null){
							chatMsg=new ChatBean();
							chatMsg.setUserUrl(info.getPic());
							chatMsg.setUserName(info.getNickname());
							if(StringUtils.isEmpty(info.getTel())){
								chatMsg.setUserUid("456");
							}else{
								chatMsg.setUserUid(info.getTel());
							}
						}
					}else{
						// Any other state saves the entry under a default sender with the fixed
						// uid, avatar and name.
						chatMsg=new ChatBean();
						chatMsg.setUserUid("456");
						chatMsg.setUserUrl("http://www.schoolyard.example//Uploads/pic/default.jpg");
						chatMsg.setUserName("超级管理员");
					}
					// 服务器未返回发送者信息时不保存
					if (chatMsg == null) {
						return;
					}
					// userInfo was checked non-empty before the request was sent, so its fields
					// can be read here.
					chatMsg.setLoginType(userInfo.getLogintype());
					chatMsg.setMyUid(userInfo.getUsername());
					chatMsg.setSendTime(StringUtils.getCurrentTimeSS());
					chatMsg.setComeMsg(true);
					chatMsg.setServerAdd(1);
					chatMsg.setChatContent(msg);
					chatMsg.setTextType(1);
					chatMsg.setMyUid(userInfo.getUsername());
					chatMsg.setIsRead(2);
					chatMsg.setUserType(userInfo.getLogintype());

					ChatTools.addChatData(context, chatMsg);
				}
			});
		}else{
			clearNotificationById( context);
		}
	}
}
