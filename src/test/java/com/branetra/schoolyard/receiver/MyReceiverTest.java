/*
 * Sends push broadcasts to MyReceiver as the push SDK does and checks where they lead. The extras
 * field p of a custom message picks the screen that the next opened notification starts. A p of 1
 * also stores the text as an unread chat message and opens the inbox, while 2, 3 and 4 open the
 * notice, grade and attendance screens. With no logged-in user, the login screen opens instead.
 */
package com.branetra.schoolyard.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.AttendanceRecordActivity;
import com.branetra.schoolyard.activity.GradeQueryActivity;
import com.branetra.schoolyard.activity.InboxActivity;
import com.branetra.schoolyard.activity.LoginActivity;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.activity.NewNoticeActivity;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 13: push broadcasts as the push service sends them, handled by MyReceiver. */
public class MyReceiverTest extends AppTestCase {
	private static final String PARENT = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		// Idling the main looper delivers the broadcast and runs onReceive before this returns, so
		// later asserts see its effect.
		intent.addCategory(app.getPackageName()).setPackage(app.getPackageName());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A custom message: its text, and the extras JSON (none when null). */
	private void message(String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "明天带好作业本");
		if (extras != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		}
		broadcast(intent);
	}

	/** The notification arrives and is opened; builds the screen that opens and checks its class. */
	private Activity open(Class<? extends Activity> screen) {
		// Both broadcasts carry notification ID 7, matching the notification the inbox test posts,
		// which the open step must clear.
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private int unread() {
		return ChatTools.quryNoReand(app, PARENT, "1", 2);
	}

	@Test
	public void inboxMessageIsStoredUnreadAndOpensInbox() {
		login(PARENT, "123456", "1");
		// An inbox message (p "1", id "203"): its row must later show the sender's name, this text
		// and an unread count of "1".
		message("{\"p\":\"1\",\"id\":\"203\"}");
		waitFor(() -> unread() == 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under ID 7 so that opening the push can be seen to clear it: the manager holds
		// none afterwards.
		nm.notify(7, new Notification());
		Activity inbox = open(InboxActivity.class);
		assertEquals(0, shadowOf(nm).size());
		ListView list = inbox.findViewById(R.id.inbox_p_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("陈静", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
		assertEquals("明天带好作业本", ((TextView) row.findViewById(R.id.friend_content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.pending_icon_small)).getText().toString());
	}

	@Test
	public void noticeGradeAndAttendanceMessagesOpenTheirScreens() {
		login(PARENT, "123456", "1");
		// Each message resets which screen the next open leads to: p "2" gives the notice screen,
		// "3" grades and "4" attendance.
		message("{\"p\":\"2\"}");
		open(NewNoticeActivity.class);
		message("{\"p\":\"3\"}");
		// A grade message also sets the boolean preference keyed by the phone number plus "1",
		// even before any screen is opened.
		assertTrue(SharedPreferencesUtil.getBoolean(app, PARENT + "1", false));
		open(GradeQueryActivity.class);
		message("{\"p\":\"4\"}");
		open(AttendanceRecordActivity.class);
	}

	@Test
	public void openingWithNoStoredUserShowsLogin() {
		// No login here, so no user is stored: the open must lead to LoginActivity, which stays
		// open and shows its pager.
		message("{\"p\":\"2\"}");
		Activity login = open(LoginActivity.class);
		assertFalse(login.isFinishing());
		assertNotNull(login.findViewById(R.id.mViewPager));
	}

	@Test
	public void backFromPushOpenedScreenOpensMainScreen() {
		login(PARENT, "123456", "1");
		message("{\"p\":\"2\"}");
		Activity screen = open(NewNoticeActivity.class);
		// Back on a push-opened screen must start MainActivity rather than just leave; building
		// MainActivity sets the static MainActivity.mainActivity.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNotNull(MainActivity.mainActivity);
	}

	@Test
	public void messageWithoutExtrasChangesNothing() {
		login(PARENT, "123456", "1");
		message("{\"p\":\"2\"}");
		// A message without extras keeps the earlier target: nothing is stored as unread, and the
		// open still leads to the notice screen.
		message(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, unread());
		open(NewNoticeActivity.class);
	}
}
