/*
 * Fires the chat keep-alive alarm by hand and checks its effect on ChatService. The ACTION_TRUE
 * broadcast schedules the alarm every 3000 ms, and ChatService is then listed as running. A firing
 * starts nothing while chat is logged in, starts the service once the MainApp login flag is false,
 * and stops it when no network is active. Each step builds on the shadow state the one before
 * left, so their order matters.
 */
package com.branetra.schoolyard.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.xmpp.ChatService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 9: the keep-alive alarm of the chat connection. */
public class ChatKeepAliveTest extends AppTestCase {

	@Test
	public void alarmRestartsChatServiceOnlyWhenOnlineAndLoggedOutAndStopsItOffline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage makes the broadcast explicit so the app's own receiver gets it; idling the
		// main looper runs the handler before the alarm is read.
		app.sendBroadcast(new Intent(ChatBroadcast.ACTION_TRUE).setPackage(app.getPackageName()));
		shadowOf(getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(3000, alarm.interval);

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ChatService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		MainApp.setChatLogin(true);
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		MainApp.setChatLogin(false);
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Same alarm, but with no active network: this time the service must be stopped.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		alarm.operation.send();
		shadowOf(getMainLooper()).idle();
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
