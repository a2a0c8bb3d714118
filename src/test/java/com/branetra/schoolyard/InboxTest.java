package com.branetra.schoolyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.activity.FriendsChatActivity;
import com.branetra.schoolyard.activity.InboxActivity;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.adapter.InboxTeacherAdapters;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.xmpp.ChatService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Issue 11: the inbox of a teacher, filled by the chat service from messages sent on Prosody. */
public class InboxTest extends AppTestCase {
	private ServiceController<ChatService> chat;
	/** Inboxes opened in this test: paused after it, or their refresh timers would run into the next test */
	private final List<ActivityController<InboxActivity>> inboxes = new ArrayList<>();

	@After
	public void stopChat() {
		for (ActivityController<InboxActivity> inbox : inboxes) {
			inbox.pause();
		}
		if (chat != null) {
			chat.destroy();
		}
	}

	private ActivityController<InboxActivity> openInbox(Intent intent) {
		inboxes.add(Robolectric.buildActivity(InboxActivity.class, intent).setup());
		return inboxes.get(inboxes.size() - 1);
	}

	/** Starts the chat service as the app does, logged in as the stored user, and lets screens bind to it. */
	public static ServiceController<ChatService> startChat() {
		ServiceController<ChatService> chat = Robolectric.buildService(ChatService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat.get().onBind(null));
		waitFor(MainApp::isChatLogin);
		return chat;
	}

	/**
	 * Plays the chat user tel_type: sends each text to the app's user as the chat screen does, and waits until the
	 * chat service has stored it (it stores on Smack's pool threads, which may reorder a burst).
	 */
	public static void send(String tel, String type, String pwd, String name, String... texts) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost("localhost").setServiceName("localhost").setPort(5222)
				.setSecurityMode(SecurityMode.disabled).build());
		Roster.getInstanceFor(c).setRosterLoadedAtLogin(false);
		c.connect();
		c.login(tel + "_" + type, pwd);
		for (String text : texts) {
			ChatSend m = new ChatSend();
			m.setContent(text);
			m.setNickName(name);
			m.setMyUid(tel);
			m.setUserType(type);
			m.setSendType(1);
			Message message = new Message(StringUtils.getUserNameToJid(MainApp.getLoginUser().getTel(), MainApp.getLoginUser().getLogintype()), Message.Type.chat);
			message.setBody(new Gson().toJson(m));
			int stored = unread() + 1;
			c.sendStanza(message);
			waitFor(() -> unread() == stored);
		}
		c.disconnect();
	}

	private static int unread() {
		return ChatTools.quryNoReand(RuntimeEnvironment.getApplication(), MainApp.getLoginUser().getTel(), MainApp.getLoginUser().getLogintype(), 2);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		View v = row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void parentAndTeacherMessagesLandInTheirTabs() throws Exception {
		login("13900000003", "888888", "2");
		chat = startChat();
		InboxActivity inbox = openInbox(null).get();
		send("13800000004", "1", "123456", "陈雨桐", "明天家长会几点？", "孩子今天请假半天");
		send("13900000005", "2", "888888", "黄敏", "下午三点教研会");

		ListView left = inbox.findViewById(R.id.inbox_p_listview);
		// the list refreshes every second: wait until it shows both messages
		waitFor(() -> left.getCount() == 1 && "2".equals(text(row(left, 0), R.id.pending_icon_small))
				&& "孩子今天请假半天".equals(text(row(left, 0), R.id.friend_content)));
		View row = row(left, 0);
		assertEquals("陈雨桐", text(row, R.id.friend_name));
		assertTrue(text(row, R.id.friend_time), text(row, R.id.friend_time).matches("今天 \\d\\d:\\d\\d"));
		assertNull(text(row, R.id.pending_icon_large));

		inbox.findViewById(R.id.inbox_school).performClick();
		waitFor(() -> inbox.findViewById(R.id.inbox_t_listview) != null
				&& ((ListView) inbox.findViewById(R.id.inbox_t_listview)).getCount() == 1);
		ListView right = inbox.findViewById(R.id.inbox_t_listview);
		assertEquals("黄敏", text(row(right, 0), R.id.friend_name));
		assertEquals("下午三点教研会", text(row(right, 0), R.id.friend_content));
		assertEquals("1", text(row(right, 0), R.id.pending_icon_small));
		right.performItemClick(row(right, 0), 0, 0);// back from the conversation: read
		shadowOf(inbox).receiveResult(shadowOf(inbox).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(row(right, 0), R.id.pending_icon_small) == null);
	}

	@Test
	public void openingTheConversationClearsCountAndDot() throws Exception {
		login("13900000003", "888888", "2");
		chat = startChat();
		ActivityController<InboxActivity> controller = openInbox(null);
		InboxActivity inbox = controller.get();
		send("13800000005", "1", "123456", "刘子轩", "老师好", "作业已完成");
		TextView tab = inbox.findViewById(R.id.inbox_student);
		ListView left = inbox.findViewById(R.id.inbox_p_listview);
		waitFor(() -> tab.getCompoundDrawables()[2] != null && left.getCount() == 1);

		left.performItemClick(row(left, 0), 0, 0);
		Intent open = shadowOf(inbox).peekNextStartedActivityForResult().intent;
		assertEquals("13800000005", open.getStringExtra("aid"));
		controller.pause();
		ActivityController<FriendsChatActivity> talk = Robolectric.buildActivity(FriendsChatActivity.class, open).setup();
		assertEquals("刘子轩", ((TextView) talk.get().findViewById(R.id.custom_title)).getText().toString());
		talk.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		talk.pause().stop().destroy();
		shadowOf(inbox).receiveResult(open, Activity.RESULT_CANCELED, null);
		controller.resume();

		waitFor(() -> tab.getCompoundDrawables()[2] == null);
		assertNull(text(row(left, 0), R.id.pending_icon_small));
		assertEquals("作业已完成", text(row(left, 0), R.id.friend_content));
	}

	@Test
	public void badgeIsSmallUpToNineLargeUpToNinetyNineThenCapped() {
		List<ChatBean> beans = new ArrayList<>();
		for (int unread : new int[] { 0, 1, 9, 10, 99, 100 }) {
			ChatBean b = new ChatBean();
			b.setSendTime("1767225600");
			b.setTextType(1);
			b.setIsReadNumber(unread);
			beans.add(b);
		}
		InboxTeacherAdapters adapter = new InboxTeacherAdapters(RuntimeEnvironment.getApplication(), beans);
		String[][] expected = { { null, null }, { "1", null }, { "9", null }, { null, "10" }, { null, "99" }, { null, "99+" } };
		for (int i = 0; i < expected.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(expected[i][0], text(row, R.id.pending_icon_small));
			assertEquals(expected[i][1], text(row, R.id.pending_icon_large));
		}
	}

	@Test
	public void backGoesToTheMainScreenOnlyFromAPushWithNoneOpen() {
		login("13900000003", "888888", "2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		InboxActivity pushed = openInbox(new Intent().putExtra("JPush", true)).get();
		pushed.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(MainActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pushed.isFinishing());
		InboxActivity plain = openInbox(null).get();
		plain.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(shadowOf(plain).getNextStartedActivity());
		assertTrue(plain.isFinishing());
	}
}
