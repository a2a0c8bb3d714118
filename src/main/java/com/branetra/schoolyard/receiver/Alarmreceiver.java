/*
 * Keeps the chat service in step with the network on each periodic tick. With a connection, it
 * drops the chat connection and restarts the service when the service is down or chat is not
 * logged in. Without a connection, it drops the connection, marks chat logged out and stops the
 * service.
 */
package com.branetra.schoolyard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.GetSystemInfo;
import com.branetra.schoolyard.xmpp.ChatService;
import com.branetra.schoolyard.xmpp.ConnectServer;

// 广播接收器
public class Alarmreceiver extends BroadcastReceiver {

	/**
	 * Must equal the action ChatBroadcast puts on its alarm intent; a broadcast with any other
	 * action is ignored.
	 */
	private static final String ACTION = "com.branetra.schoolyard.chat.sercice";
	private static final String servicePath = "com.branetra.schoolyard.xmpp.ChatService";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext=context;
		if (ACTION.equals(intent.getAction())) {
			if (GetSystemInfo.getNetWorkType(mContext) != 0) {
				if (!AppUtils.isServiceOppen(context, servicePath)|| !MainApp.isChatLogin()) {
					ConnectServer.disConnectServer();
					Intent intent1 = new Intent(context, ChatService.class);
					context.startService(intent1);
				}
			}else if (GetSystemInfo.getNetWorkType(mContext) == 0) {
				ConnectServer.disConnectServer();
				MainApp.setChatLogin(false);
				Intent intent1 = new Intent(context, ChatService.class);
				context.stopService(intent1);
			}
		}
	}
}
