/*
 * Tests of the contacts screen JXTeacherContactsActivity, opened in two ways. classContacts logs
 * in a teacher, opens JXConnActivity and taps a class row. groupContacts parses members with Gson
 * into the static OAActivity.mList and starts the screen with group extras. The checked contacts
 * are held in the static JXTeacherContactsActivity.tempList, which outlives the activity, so
 * @After clears it. rows renders a list as "letter:name" pairs, and touchLetter touches the letter
 * bar at a letter's height. The mass-message test plays a parent's XMPP client and binds a real
 * ChatService, then checks the send both at the chat server and in the SMS, saved messages and
 * pushes the test server recorded.
 */
package com.branetra.schoolyard.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.entity.Friends;
import com.branetra.schoolyard.xmpp.ChatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: class contacts, the letter bar, selection, mass messages, OA groups and teaching relations. */
public class ContactsTest extends AppTestCase {
	@After
	public void clearSelection() {
		// tempList is static, so a selection left over from one test would show up as already
		// chosen in the next.
		JXTeacherContactsActivity.tempList.clear();
	}

	/** Follows the screen's last started intent, which must open the given screen. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the recorded intent off the queue and checks its target before building, so a
		// wrong screen fails here and not later.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Rows of a list as the user sees them: the section letter when shown, then the name. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row comes fresh from the adapter. A row's letter is blank when its alpha view
			// is hidden. For example, "B:bob :白雪" shows the second row sharing bob's section with
			// no letter of its own. The final trim removes only the trailing space.
			View row = list.getAdapter().getView(i, null, list);
			TextView alpha = row.findViewById(R.id.alpha);
			s.append(alpha.getVisibility() == View.VISIBLE ? alpha.getText() : "").append(':')
					.append(((TextView) row.findViewById(R.id.tv_friend_name)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Touches the letter bar on a letter (index in A..Z#) and returns the row the list jumped to. */
	private static int touchLetter(Activity contacts, int index, int action) {
		View bar = contacts.findViewById(R.id.right_letter);
		// The bar is split into 27 equal bands, A to Z and then #. The touch lands in the middle
		// of the band for the given index: W (22) lands at height × 22.5 / 27. The row the list
		// jumped to is then read as its selected position.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, bar.getHeight() * (index + 0.5f) / 27, 0));
		return ((ListView) contacts.findViewById(R.id.list_friends)).getSelectedItemPosition();
	}

	/** As a teacher, opens the teaching relations and taps the class row: its contacts. */
	private JXTeacherContactsActivity classContacts(String tel, int row, int rows) {
		// The "2" selects the teacher login, and every seed teacher shares the same password.
		login(tel, "888888", "2");
		JXConnActivity conn = Robolectric.buildActivity(JXConnActivity.class).setup().get();
		ListView classes = conn.findViewById(R.id.jx_listview);
		// getChildCount counts laid-out rows, so this waits until the classes have arrived and are
		// all shown.
		waitFor(() -> classes.getChildCount() == rows);
		// The tap goes to linearLayout1 inside the row and not to the list's item click, because
		// that view opens the class's contacts.
		classes.getChildAt(row).findViewById(R.id.linearLayout1).performClick();
		JXTeacherContactsActivity contacts = next(conn, JXTeacherContactsActivity.class);
		waitFor(() -> ((ListView) contacts.findViewById(R.id.list_friends)).getChildCount() > 0);
		return contacts;
	}

	/** Contacts screen over the given members, as OAActivity opens it for a group. */
	private static JXTeacherContactsActivity groupContacts(String members) {
		// The screen built with these extras takes its members from this static list, so the list
		// has to be set before the screen is built.
		OAActivity.mList = new Gson().fromJson(members, new TypeToken<List<Friends>>() { }.getType());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JXTeacherContactsActivity.class)
				.putExtra("classa", "组").putExtra("userType", "2").putExtra("mtype", 2).putExtra("title", 1);
		JXTeacherContactsActivity contacts = Robolectric.buildActivity(JXTeacherContactsActivity.class, intent).setup().get();
		// Idling lets the sorting and adapter work posted to the main looper finish before the
		// rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return contacts;
	}

	@Test
	public void classContactsSortedUnderLettersAndLetterBarJumps() {
		JXTeacherContactsActivity contacts = classContacts("13900000002", 0, 2);
		assertEquals("三年级(1)班", text(contacts, R.id.custom_title));
		// Rows are sorted by pinyin initial, and each section's first row shows its letter.
		assertEquals("L:李思思 W:王浩然 Z:张小明", rows(contacts.findViewById(R.id.list_friends)));
		// 'W' − 'A' = 22 is W's band. The list jumps to row 1, the first W row, and the dialog
		// view shows the touched letter.
		assertEquals(1, touchLetter(contacts, 'W' - 'A', MotionEvent.ACTION_DOWN));
		assertEquals("W", text(contacts, R.id.dialog));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.dialog).getVisibility());
		// Lifting the finger hides the letter dialog as INVISIBLE, not GONE.
		touchLetter(contacts, 0, MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, contacts.findViewById(R.id.dialog).getVisibility());
	}

	@Test
	public void oneThenAllChosenAndTheMassMessageReachesEveryParent() throws Exception {
		JXTeacherContactsActivity contacts = classContacts("13900000005", 0, 1);
		ListView list = contacts.findViewById(R.id.list_friends);
		assertEquals("S:孙一鸣 Z:周佳琪", rows(list));
		View all = contacts.findViewById(R.id.choose_all);
		// Checking one of the two rows selects only that row and leaves choose_all unselected.
		// Pressing choose_all afterwards checks every row.
		list.getChildAt(1).findViewById(R.id.tv_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_check).isSelected());
		assertFalse(all.isSelected());
		all.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(all.isSelected() && list.getChildAt(0).findViewById(R.id.tv_check).isSelected());

		// the parent who uses the app is played here; the app's side needs its chat service bound
		XMPPTCPConnection parent = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("localhost")
				.setServiceName("localhost").setPort(5222).setSecurityMode(SecurityMode.disabled).setResource("mass").build());
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		parent.addAsyncStanzaListener(p -> received.add(((Message) p).getBody()), MessageWithBodiesFilter.INSTANCE);
		parent.connect();
		parent.login("13800000007_1", "123456");
		ServiceController<ChatService> chat = Robolectric.buildService(ChatService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not start a service when bindService is called. Registering this
		// service's binder makes the app's bind to ChatService receive it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), chat.get().onBind(null));
		try {
			// Waits until the service's static connection has logged in, so the mass message can
			// go out over chat.
			waitFor(() -> ChatService.connection.isAuthenticated());
			contacts.findViewById(R.id.ok).performClick();
			MessageMassActivity mass = next(contacts, MessageMassActivity.class);
			assertEquals("对 四年级(1)班 群发消息", text(mass, R.id.message_persion));
			((TextView) mass.findViewById(R.id.send_message_content)).setText("明天春游，请带午餐");
			// On this screen the send button has the id setting_logout_btn. Sending finishes the
			// screen with RESULT_OK.
			mass.findViewById(R.id.setting_logout_btn).performClick();
			waitFor(mass::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(mass).getResultCode());

			// Waits up to 15 s for the chat message. Its body is a JSON ChatSend that carries the
			// content, the sender's uid and the sender's nickname.
			ChatSend sent = new Gson().fromJson(received.poll(15, TimeUnit.SECONDS), ChatSend.class);
			assertEquals("明天春游，请带午餐", sent.getContent());
			assertEquals("13900000005", sent.getMyUid());
			assertEquals("黄敏", sent.getNickName());
			// The same send also leaves exactly one SMS and one saved message on the test server.
			// They are recorded asynchronously, hence the wait.
			waitFor(() -> server.sms().size() == 1 && server.savedMessages().size() == 1);
			Map<String, String> sms = server.sms().get(0);
			assertEquals("13900000005,13800000008", sms.get("tel"));
			// The SMS content is the typed text with the sender's school and name appended in
			// parentheses.
			assertEquals("明天春游，请带午餐(明德实验小学黄敏)", sms.get("content"));
			Map<String, String> saved = server.savedMessages().get(0);
			assertEquals("四年级(1)班", saved.get("recipient"));
			assertEquals("a107a,a108a", saved.get("r_ids"));
			assertEquals("明天春游，请带午餐", saved.get("content"));
			assertEquals("13800000007,13800000008", server.pushes().get(0).get("tels"));
		} finally {
			// Runs even when an assertion fails, so no chat service or logged-in parent session is
			// left running.
			chat.destroy();
			parent.disconnect();
		}
		// back on the contacts: the selection is cleared
		shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(all.isSelected() || list.getChildAt(0).findViewById(R.id.tv_check).isSelected()
				|| list.getChildAt(1).findViewById(R.id.tv_check).isSelected());
		assertTrue(JXTeacherContactsActivity.tempList.isEmpty());
	}

	@Test
	public void sendingWithNobodyChosenShowsTheTip() {
		// Row 1 opens the teacher's second class, where nothing gets checked before sending.
		JXTeacherContactsActivity contacts = classContacts("13900000002", 1, 2);
		contacts.findViewById(R.id.ok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您未选择任何发送人", ShadowToast.getTextOfLatestToast());
		// Nothing is started, so the tip is the only response to sending to nobody.
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	public void oaGroupOpensItsMembers() {
		login("13900000003", "888888", "2");
		OAActivity oa = Robolectric.buildActivity(OAActivity.class).setup().get();
		ListView groups = oa.findViewById(R.id.oa_listview);
		// The teacher has three OA groups. An item click on row 1 opens that group's members, with
		// the group name as the title.
		waitFor(() -> groups.getChildCount() == 3);
		assertEquals("德育处", ((TextView) groups.getChildAt(1).findViewById(R.id.group_name)).getText().toString());
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		JXTeacherContactsActivity members = next(oa, JXTeacherContactsActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("德育处", text(members, R.id.custom_title));
		assertEquals("C:陈静 Z:赵刚", rows(members.findViewById(R.id.list_friends)));
	}

	@Test
	public void parentsRelationsListTheClassTeachersAndOpenAChat() {
		login("13800000002", "123456", "1");
		JXConnActivity conn = Robolectric.buildActivity(JXConnActivity.class).setup().get();
		ListView teachers = conn.findViewById(R.id.jx_listview);
		// The parent's relations list shows three teachers of the class. Each row gives the name
		// with the role in parentheses, then a phone number.
		waitFor(() -> teachers.getChildCount() == 3);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			View row = teachers.getChildAt(i);
			shown.append(((TextView) row.findViewById(R.id.jxp_class)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.jxp_number)).getText()).append(';');
		}
		assertEquals("王丽(班主任--语文) 13900000001;李强(数学) 13900000002;陈静(英语) 13900000003;", shown.toString());
		// The chat icon on row 1 opens FriendsChatActivity. The teacher's id and name go under
		// "aid" and "name", and userType is "2".
		teachers.getChildAt(1).findViewById(R.id.teacher_chat_img).performClick();
		Intent chat = shadowOf(conn).getNextStartedActivity();
		assertEquals(FriendsChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000002", chat.getStringExtra("aid"));
		assertEquals("李强", chat.getStringExtra("name"));
		assertEquals("2", chat.getStringExtra("userType"));
	}

	@Test
	public void relationsWithAStaleLoginShowTheServersMessage() {
		// The key is replaced by one the server rejects. The screen then shows the server's
		// message in the custom toast and never sets an adapter.
		login("13800000002", "123456", "1").setKey("654321");
		JXConnActivity conn = Robolectric.buildActivity(JXConnActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录已失效，请重新登录",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_prompt_msg)).getText().toString());
		assertNull(((ListView) conn.findViewById(R.id.jx_listview)).getAdapter());
	}

	/** Sort letters: pinyin initials in order, anything else under "#" last; the letter bar finds sections. */
	@Test
	public void sortSectionsAndLetterBar() {
		// Names start with a digit, a Chinese character, nothing, or a lowercase Latin letter.
		// Lowercase "bob" goes under B. The digit goes under "#" after Z, and the empty name comes
		// last with no letter shown.
		JXTeacherContactsActivity contacts = groupContacts("[{nickname:'9号'},{nickname:'张三'},{nickname:''},"
				+ "{nickname:'bob'},{nickname:'安娜'},{nickname:'白雪'}]");
		assertEquals("A:安娜 B:bob :白雪 Z:张三 #:9号 :", rows(contacts.findViewById(R.id.list_friends)));
		// Index 26 is the "#" band, whose section starts at row 4. Moving to B (index 1) jumps to
		// row 1, where bob's section starts.
		assertEquals(4, touchLetter(contacts, 26, MotionEvent.ACTION_DOWN));
		assertEquals(1, touchLetter(contacts, 1, MotionEvent.ACTION_MOVE));
		// no contact under C: the list stays
		assertEquals(1, touchLetter(contacts, 2, MotionEvent.ACTION_MOVE));
	}

	/** "Select all" follows the checks: every row checked selects it, one unchecked clears it, and back. */
	@Test
	public void selectAllFollowsTheChecks() {
		// Two members. Checking both selects choose_all by itself, and unchecking one clears it
		// while tempList keeps the other. Pressing choose_all twice first checks everything and
		// then clears everything, which leaves tempList empty.
		JXTeacherContactsActivity contacts = groupContacts("[{nickname:'陈静'},{nickname:'赵刚'}]");
		ListView list = contacts.findViewById(R.id.list_friends);
		View all = contacts.findViewById(R.id.choose_all);
		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.tv_check).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(all.isSelected());
		list.getChildAt(0).findViewById(R.id.tv_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(all.isSelected());
		assertEquals(1, JXTeacherContactsActivity.tempList.size());
		all.performClick();
		all.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(all.isSelected() || list.getChildAt(1).findViewById(R.id.tv_check).isSelected());
		assertTrue(JXTeacherContactsActivity.tempList.isEmpty());
	}
}
