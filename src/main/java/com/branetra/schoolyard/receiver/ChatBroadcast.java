/*
 * Switches the periodic chat check on or off: ACTION_TRUE arms a repeating alarm that fires
 * Alarmreceiver, while ACTION_FALSE cancels that alarm, marks chat logged out and stops the chat
 * service.
 */
package com.branetra.schoolyard.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.xmpp.ChatService;

//聊天广播
public class ChatBroadcast extends BroadcastReceiver {

	public static final String ACTION_TRUE = "com.branetra.schoolyard.broadcast.true";
	public static final String ACTION_FALSE = "com.branetra.schoolyard.broadcast.false";

	@Override
	public void onReceive(Context context, Intent mintent) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarmreceiver.class);
		intent.setAction("com.branetra.schoolyard.chat.sercice");
		// Built the same way for both actions (same target class, action and request code 0), so
		// the cancel below matches the alarm armed earlier.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (ACTION_TRUE.equals(mintent.getAction())) {
			// 间隔3秒启动广播
			long firstime = SystemClock.elapsedRealtime();
			// The first tick fires at once and then every 3000 ms, waking the device if it is
			// asleep.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					firstime,3*1000, sender);
		}else if (ACTION_FALSE.equals(mintent.getAction())) {
			am.cancel(sender);
			MainApp.setChatLogin(false);
			Intent serviceIntent = new Intent(context, ChatService.class);
			context.stopService(serviceIntent);
		}

	}
}
