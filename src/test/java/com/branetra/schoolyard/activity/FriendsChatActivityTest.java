/*
 * Tests the parent's one-to-one chat screen against a live chat server, with the teacher played by
 * a separate Smack connection. bothOnline logs the parent in, connects the teacher, and binds a
 * Robolectric-built ChatService so every screen opened with openChat talks through it. Whatever
 * the parent sends is parsed into toTeacher by the teacher's listener; teacherSends waits until
 * the parent's store holds the new message. Helpers drive the screen through views, touches and
 * the main looper's fake clock. bothOffline closes every opened chat before the service and the
 * teacher go down.
 */
package com.branetra.schoolyard.activity;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.configs.Configs;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.utils.MusicUtil;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.VoicePlayUtils;
import com.branetra.schoolyard.utils.VoiceRecorder;
import com.branetra.schoolyard.xmpp.ChatService;
import com.branetra.schoolyard.xmpp.ConnectServer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Issues 9 and 10: parent 13800000001 chats with teacher 13900000001, whose side the test plays
 * with its own Smack client; the parent's chat service is logged in for every test.
 */
public class FriendsChatActivityTest extends AppTestCase {
	/**
	 * In a JID, the suffix _1 or _2 after a number marks the login type: parent 1, teacher 2. The
	 * teacher's login and the listener's sender check below both rely on it.
	 */
	private static final String PARENT = "13800000001", TEACHER = "13900000001";
	/** What reached the teacher from the parent */
	private final List<ChatSend> toTeacher = new CopyOnWriteArrayList<>();
	/**
	 * Made anew in every test and disconnected in bothOffline, so no stanza from one test reaches
	 * the next.
	 */
	private XMPPTCPConnection teacher;
	/**
	 * Kept so bothOffline can destroy the service that every opened chat is bound to.
	 */
	private ServiceController<ChatService> service;
	/** Chats opened in this test: closed after it, or their reload timers would run into the next test */
	private final List<ActivityController<FriendsChatActivity>> chats = new ArrayList<>();

	@Before
	public void bothOnline() throws Exception {
		// a device keeps its storage, whose voice folder Constants and Configs fix once; Robolectric makes one a test
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.CHAT_MSG_VOICE_PATH).getParent().getParent());
		// The login must come before the service is created, so the service has a parent user to
		// sign in as.
		login(PARENT, "123456", "1");
		teacher = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("localhost")
				.setServiceName("localhost").setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(TEACHER + "_2", "888888").build());
		// The listener runs on a Smack thread, not the test thread, which is why toTeacher is a
		// CopyOnWriteArrayList.
		teacher.addAsyncStanzaListener(p -> {
			// Only messages from the parent's type-1 JID are kept, whatever its resource.
			if (p.getFrom().startsWith(PARENT + "_1@localhost/")) {
				// The parent sends each message as a ChatSend serialized to JSON in the body.
				toTeacher.add(new Gson().fromJson(((Message) p).getBody(), ChatSend.class));
			}
		}, MessageWithBodiesFilter.INSTANCE);
		teacher.connect();
		teacher.login();
		service = Robolectric.buildService(ChatService.class).create();
		// Any bindService call for ChatService now gets the binder of the service built here, so
		// the activity under test binds to this instance and no other.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.get().onBind(null));
		// Tests start only once the parent's chat login is done; sends made earlier would hit a
		// service that isn't connected yet.
		waitFor(MainApp::isChatLogin);
	}

	@After
	public void bothOffline() {
		for (ActivityController<FriendsChatActivity> chat : chats) {
			if (!chat.get().isDestroyed()) {
				chat.pause().stop().destroy();
			}
		}
		service.destroy();
		teacher.disconnect();
	}

	/** The teacher's phone sends a ChatSend of the given type; waits until the parent's service stored it. */
	private void teacherSends(String content, int type) throws Exception {
		// Counts the stored messages from the teacher with state 2 before sending. The count has
		// to rise, so waiting on it means the message was stored, not just delivered.
		int stored = ChatTools.quryNoReand(RuntimeEnvironment.getApplication(), PARENT, TEACHER, "1", 2);
		Message message = new Message(PARENT + "_1@localhost", Message.Type.chat);
		// The JSON has the same fields the parent's ChatSend carries; sendType 1 is text and 2 is
		// voice, as the tests below check.
		message.setBody(new JSONObject().put("content", content).put("sendType", type).put("myUid", TEACHER)
				.put("nickName", "王丽").put("userType", "2").toString());
		teacher.sendStanza(message);
		waitFor(() -> ChatTools.quryNoReand(RuntimeEnvironment.getApplication(), PARENT, TEACHER, "1", 2) > stored);
	}

	private ActivityController<FriendsChatActivity> openChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsChatActivity.class)
				.putExtra("aid", TEACHER).putExtra("name", "王丽").putExtra("userType", "2");
		// setup() takes the activity through create, start and resume. The controller goes into
		// chats so bothOffline can close it if the test doesn't.
		chats.add(Robolectric.buildActivity(FriendsChatActivity.class, intent).setup());
		return chats.get(chats.size() - 1);
	}

	private static ListView list(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_lv)).getRefreshableView();
	}

	/** The shown row (laid out in the list) of the given position */
	private static View row(Activity chat, int position) {
		// Runs pending main-looper work first, so the list has laid out its latest data before a
		// child is read.
		shadowOf(getMainLooper()).idle();
		ListView list = list(chat);
		// getChildAt counts only laid-out rows, so the position is offset by the first visible
		// one. For example, position 12 with 10 first visible is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of all rows as the list binds them */
	private static List<String> texts(Activity chat) {
		ListView list = list(chat);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each position is bound afresh through the adapter with no recycled view, so rows
			// scrolled out of view are included, unlike in row().
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		}
		return texts;
	}

	/**
	 * The click runs the screen's send path; idling the looper then applies any toast or list
	 * change it posted.
	 */
	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.message_send_tv)).setText(text);
		chat.findViewById(R.id.chat_send_btn).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void touch(View view, int... actionAndY) {
		// Arguments come in pairs of action and y, with x fixed at 10, so the array length must be
		// even. DOWN 10, MOVE 300, UP 300 is a 290-pixel drag downward.
		for (int i = 0; i < actionAndY.length; i += 2) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actionAndY[i], 10, actionAndY[i + 1], 0));
		}
	}

	/** Holds the voice button for the given time on the fake clock (recording starts after 500 ms). */
	private static void holdVoice(Activity chat, long millis) {
		View button = chat.findViewById(R.id.chat_voice_btn);
		// Pressing and releasing at the same point keeps the gesture a hold, not a slide off the
		// button.
		touch(button, ACTION_DOWN, 10);
		// Runs every task posted within that span. A 2500 ms hold minus the 500 ms start gives the
		// 2 s recording checked later, and 1200 ms gives 0.7 s, which the screen rejects as too
		// short.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		touch(button, ACTION_UP, 10);
		shadowOf(getMainLooper()).idle();
	}

	private static String toast() {
		// The app's toasts carry their text in a custom view, so it is read from toast_prompt_msg.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_prompt_msg)).getText().toString();
	}

	@Test
	public void textReachesTeacherAndReplyShowsAndStays() throws Exception {
		ActivityController<FriendsChatActivity> chat = openChat();
		send(chat.get(), "明天几点到校？");
		// Sending goes out asynchronously, so the test polls until the teacher's listener has it.
		waitFor(() -> toTeacher.size() == 1);
		assertEquals("明天几点到校？", toTeacher.get(0).getContent());
		assertEquals(1, toTeacher.get(0).getSendType());

		teacherSends("八点前到", 1);
		waitFor(() -> list(chat.get()).getCount() == 2);
		assertEquals(asList("明天几点到校？", "八点前到"), texts(chat.get()));
		// Closing and reopening the screen checks that both texts came back from storage, not from
		// the closed screen's list.
		chat.pause().stop().destroy();
		// The reopen waits until no thread named ChatHT is alive.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ChatHT")));
		assertEquals(asList("明天几点到校？", "八点前到"), texts(openChat().get()));
	}

	@Test
	public void incomingMessageNotifiesAsTheSettingsSay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		teacherSends("一", 1);
		// With nothing in the settings, a notification uses both the sound and the vibration
		// defaults.
		waitForNotification("一", Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// Once both flags are true the next notification carries no defaults, so a true flag turns
		// that alert off.
		SharedPreferencesUtil.putBoolean(app, Configs.IS_VOICE_NTF, true);
		SharedPreferencesUtil.putBoolean(app, Configs.IS_SHAKE_NTF, true);
		teacherSends("二", 1);
		waitForNotification("二", 0);
		// With this flag true no new notification may appear. The sleep gives the service time to
		// post one, and the shown text must still be the second message's.
		SharedPreferencesUtil.putBoolean(app, Configs.IS_SHOW_NTF, true);
		teacherSends("三", 1);
		Thread.sleep(300);
		waitForNotification("二", 0);
	}

	/** Waits until the chat notification shows the text with the sound/vibration defaults. */
	private static void waitForNotification(String text, int defaults) {
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		waitFor(() -> {
			// Only the first posted notification is checked.
			List<Notification> shown = shadowOf(manager).getAllNotifications();
			return !shown.isEmpty() && shown.get(0).defaults == defaults
					&& text.equals(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		});
	}

	@Test
	public void blankTextSendsNothingAndDroppedConnectionWarns() throws Exception {
		FriendsChatActivity chat = openChat().get();
		// The blank text must send nothing. Because the next text is the first to arrive, that is
		// proven.
		send(chat, " ");
		send(chat, "在吗");
		waitFor(() -> !toTeacher.isEmpty());
		assertEquals("在吗", toTeacher.get(0).getContent());

		// Dropping the parent's connection makes the next send show a connection-error toast and
		// stay out of both the list and toTeacher.
		ConnectServer.disConnectServer();
		send(chat, "收到了吗");
		assertEquals("服务器连接异常，请稍后", toast());
		assertEquals(asList("在吗"), texts(chat));
		assertEquals(1, toTeacher.size());
	}

	@Test
	public void pullingDownBringsBackOlderMessages() throws Exception {
		// Fifteen messages, numbered 0 to 14. The first page holds the newest ten, 5 to 14, so the
		// top row reads 5.
		for (int i = 0; i < 15; i++) {
			teacherSends("第" + i + "条", 1);
		}
		FriendsChatActivity chat = openChat().get();
		assertEquals(10, list(chat).getCount());
		assertEquals("第5条", texts(chat).get(0));

		// A downward drag on the pull-to-refresh list loads the next page, giving all fifteen rows
		// starting from 0.
		touch(chat.findViewById(R.id.chat_lv), ACTION_DOWN, 10, ACTION_MOVE, 300, ACTION_UP, 300);
		shadowOf(getMainLooper()).idle();
		assertEquals(15, list(chat).getCount());
		assertEquals("第0条", texts(chat).get(0));
	}

	@Test
	public void deletingHistoryEmptiesIt() throws Exception {
		teacherSends("你好", 1);
		ActivityController<FriendsChatActivity> chat = openChat();
		assertEquals(1, list(chat.get()).getCount());

		// The edit button opens a confirm dialog, and its right button confirms deletion. An empty
		// reopened screen shows the store was cleared too.
		chat.get().findViewById(R.id.edit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_right_btn).performClick();
		assertEquals(0, list(chat.get()).getCount());
		chat.pause().stop().destroy();
		assertEquals(0, list(openChat().get()).getCount());
	}

	@Test
	public void longPressThenCopyPutsTextOnClipboard() throws Exception {
		teacherSends("家长会改到周五", 1);
		FriendsChatActivity chat = openChat().get();
		row(chat, 0).findViewById(R.id.tv_content).performLongClick();
		// The long press opens a popup in its own window, which is the last window view added;
		// tv_pop_edit in it copies the text.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		windows.get(windows.size() - 1).findViewById(R.id.tv_pop_edit).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("家长会改到周五", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void holdingVoiceButtonRecordsUploadsAndSends() throws Exception {
		FriendsChatActivity chat = openChat().get();
		// Switches the input area to the voice button.
		chat.findViewById(R.id.chat_keyboard_big).performClick();
		View button = chat.findViewById(R.id.chat_voice_btn);
		touch(button, ACTION_DOWN, 10);
		// This 2500 ms hold yields a 2 s recording, since recording starts 500 ms after the press.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		touch(button, ACTION_UP, 10, ACTION_DOWN, 10, ACTION_UP, 10);// pressed again while it is sending
		assertEquals("正在发送，请稍后", toast());
		waitFor(() -> toTeacher.size() == 1);
		// After the sleep the count must still be 1, so the second press sent nothing.
		Thread.sleep(500);
		assertEquals(1, toTeacher.size());
		JSONObject voice = new JSONObject(toTeacher.get(0).getContent());
		assertEquals(2, toTeacher.get(0).getSendType());
		assertEquals(2, voice.getInt("sec"));
		File wav = new File(MusicUtil.FPATH, "sent.wav");// the uploaded file holds the two seconds
		assertTrue(MusicUtil.decode(server.filesDir().resolve(voice.getString("path")).toFile(), wav));
		// Two seconds make 32000 data bytes after the 44-byte WAV header, and (32044 - 44) / 16 =
		// 2000.
		assertEquals(2000, (wav.length() - 44) / 16);// 8000 samples of 2 bytes a second
		assertEquals("2\"", ((TextView) row(chat, 0).findViewById(R.id.voice_sec)).getText().toString());
	}

	@Test
	public void receivedVoiceShowsSecondsAndUnreadUntilPlayed() throws Exception {
		// the teacher's phone records three seconds and uploads them
		VoiceRecorder recorder = new VoiceRecorder();
		// Records on the fake clock, so three idle seconds give a three-second clip, encoded
		// straight into the server's files directory.
		recorder.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.stop();
		recorder.encode(server.filesDir().resolve("t.spx").toString());
		teacherSends("{\"path\":\"t.spx\",\"sec\":3}", 2);
		File wav = new File(MusicUtil.FPATH, "decoder.wav");
		// Tells ShadowMediaPlayer that the decoded file lasts 3000 ms, so the player can start on
		// it when the row is tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		ActivityController<FriendsChatActivity> chat = openChat();
		View row = row(chat.get(), 0);
		assertEquals("3\"", ((TextView) row.findViewById(R.id.voice_sec)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_unread_bg).getVisibility());
		// Tapping plays the clip, decoding it to decoder.wav first; the file's size then matches
		// three seconds, 3000 ms at 16 bytes each.
		row.findViewById(R.id.voice_image).performClick();
		assertTrue(VoicePlayUtils.isPlayerOnPlaying());
		assertEquals(3000, (wav.length() - 44) / 16);
		assertEquals(View.GONE, row.findViewById(R.id.voice_unread_bg).getVisibility());

		chat.pause().stop().destroy();
		// The cleared unread mark survives a reopen, so playing also updated the store.
		assertEquals(View.GONE, row(openChat().get(), 0).findViewById(R.id.voice_unread_bg).getVisibility());
	}

	@Test
	public void voiceThatCannotBeFetchedShowsFailed() throws Exception {
		// No file by this path exists on the server, so the fetch fails and the row shows the
		// failure mark instead of seconds or unread.
		teacherSends("{\"path\":\"missing.spx\",\"sec\":4}", 2);
		View row = row(openChat().get(), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_fail_bg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.voice_sec).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.voice_unread_bg).getVisibility());
	}

	@Test
	public void shortPressOrFailedUploadSendsNothing() throws Exception {
		FriendsChatActivity chat = openChat().get();
		chat.findViewById(R.id.chat_keyboard_big).performClick();
		holdVoice(chat, 1200);
		assertEquals("录音时间太短", toast());
		ConnectivityManager network = chat.getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the screen report a network error for the next hold; the
		// saved info is put back afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		holdVoice(chat, 2500);
		assertEquals("网络连接异常", toast());
		shadowOf(network).setActiveNetworkInfo(online);

		// With the server stopped the upload fails asynchronously, so the test polls for the
		// failure toast.
		server.stop();
		holdVoice(chat, 2500);
		waitFor(() -> "操作失败，请稍后再试".equals(toast()));
		ConnectServer.disConnectServer();
		int shown = ShadowToast.shownToastCount();
		holdVoice(chat, 2500);
		// Waits for a new toast and for the latest dialog to close before checking that this hold
		// also ended in the failure toast.
		waitFor(() -> ShadowToast.shownToastCount() > shown && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("操作失败，请稍后再试", toast());
		assertEquals(0, list(chat).getCount());
		Thread.sleep(300);
		assertTrue(toTeacher.isEmpty());
	}
}
