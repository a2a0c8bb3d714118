/*
 * Robolectric tests that drive the notice screen from a logged-in parent's main screen, through
 * the class and school tabs and their details screens, and back, against the seed data the test
 * server answers with. openFromMain waits until MainActivity has filled its notification count,
 * then clicks that row and builds NewNoticeActivity from the intent the click recorded, so the
 * screen gets the extras the main screen put in it. The static helpers read the list through its
 * adapter. icon reports which drawable resource a row's type image came from, and that is how read
 * rows are told from unread ones. answered counts finished GET requests in the log, so a test can
 * wait for one more.
 */
package com.branetra.schoolyard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.activity.MsgNftDetails;
import com.branetra.schoolyard.activity.NewNoticeActivity;
import com.branetra.schoolyard.activity.NoticeDetailsActivity;
import com.branetra.schoolyard.entity.MainInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: class/office notices and school notices. */
public class NoticeTest extends AppTestCase {

	/** The notice screen as MainActivity opens it, once its /Demand/index answer is in. */
	private ActivityController<NewNoticeActivity> openFromMain() {
		// setup() runs create, start and resume, so the main screen has sent its request. waitFor
		// keeps polling until the count text is non-empty, which means the answer has been
		// applied, and only then is the row clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView count = main.findViewById(R.id.main_item_notification_tv);
		waitFor(() -> count.getText().length() > 0);
		main.findViewById(R.id.main_item_notification_rl).performClick();
		// getNextStartedActivity takes the intent the click recorded and removes it from the
		// queue. Building the notice screen from that intent carries over every extra the main
		// screen set.
		return Robolectric.buildActivity(NewNoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Polls until an adapter exists and holds exactly the given number of items. It counts adapter
	 * items, not laid-out children, so it does not depend on the list having been measured.
	 */
	private static ListView list(Activity a, int rows) {
		ListView l = a.findViewById(R.id.notice_listview);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	/**
	 * Builds a fresh row from the adapter with no view to recycle. The row therefore shows the
	 * adapter's current data, even for a position that has never been laid out.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow of the background drawable records the resource it was created from. Comparing
	 * that id against R.drawable constants tells the red (unread) icon from the black (read) one.
	 */
	private static int icon(ListView l, int i) {
		return shadowOf(((ImageView) row(l, i).findViewById(R.id.message_item_type)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void parentReadsClassNoticeAndSeesSchoolNotices() {
		// The "1" selects the parent login, where the contacts tests pass "2" for teachers.
		login("13800000001", "123456", "1");
		NewNoticeActivity notices = openFromMain().get();
		TextView left = notices.findViewById(R.id.inbox_student);
		assertEquals("班级通知", left.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable. That is the dot the class
		// tab carries while it has something unread.
		assertNotNull(left.getCompoundDrawables()[2]);
		// The class tab has two seed notices: the first is still unread (red1), the second is
		// already read (black1).
		ListView l = list(notices, 2);
		assertEquals("李强", text(row(l, 0), R.id.message_item_title));
		assertEquals(R.drawable.message_logo_red1, icon(l, 0));
		assertEquals(R.drawable.message_logo_black1, icon(l, 1));

		// The details screen is started for a result, so the list gets a callback when the user
		// comes back and can refresh.
		l.performItemClick(row(l, 0), 0, 0);
		IntentForResult started = shadowOf(notices).getNextStartedActivityForResult();
		// The GET count is taken before the details screen is built. The wait below can then only
		// be met by the mark-read request that this screen sends.
		long answered = answered();
		View details = Robolectric.buildActivity(NoticeDetailsActivity.class, started.intent).setup().get().getWindow().getDecorView();
		assertEquals("李强", text(details, R.id.notices_person));
		assertEquals("今天数学作业：练习册第35-36页，请家长检查并签字。", text(details, R.id.notices_content));
		waitFor(() -> answered() > answered); // /Demand/readmsg
		// Handing back RESULT_CANCELED with no data is enough: the list reloads and row 0 turns
		// from red1 to black1.
		shadowOf(notices).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> icon(l, 0) == R.drawable.message_logo_black1);

		// The school tab uses the plain message_logo_red and message_logo_black icons, not the
		// class tab's "1" variants.
		ListView school = schoolTab(notices, 3);
		assertEquals("关于元旦放假的通知", text(row(school, 0), R.id.message_item_title));
		assertEquals(R.drawable.message_logo_red, icon(school, 0));
	}

	/** Read marks of school notices are kept on the phone, per user, and survive the main screen's reload. */
	@Test
	public void schoolNoticeReadStateIsKeptPerUser() {
		login("13800000001", "123456", "1");
		ActivityController<NewNoticeActivity> screen = openFromMain();
		ListView l = schoolTab(screen.get(), 3);
		// A school notice opens MsgNftDetails with a plain start, not for a result, so it is taken
		// with getNextStartedActivity.
		l.performItemClick(row(l, 1), 1, 1);
		View details = Robolectric.buildActivity(MsgNftDetails.class, shadowOf(screen.get()).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		assertEquals("冬季流感预防提示", text(details, R.id.custom_title));
		assertEquals("近期流感高发，请家长每天早上为孩子测量体温，如有发热请在家休息并向班主任请假。", text(details, R.id.nft_details));
		// Pausing and resuming stands for coming back from the details screen. idle lets the main
		// looper run the refresh work that the resume posted.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.message_logo_black, icon(l, 1));
		assertEquals(R.drawable.message_logo_red, icon(l, 0));

		// A fresh screen reloads the server's data, yet row 1 stays black. So the read mark is not
		// taken from the answer; it is kept on the device.
		l = schoolTab(openFromMain().get(), 3);
		assertEquals(R.drawable.message_logo_black, icon(l, 1));
		// A second parent sees the same notice as unread, which shows the marks are stored per
		// user.
		login("13800000002", "123456", "1");
		assertEquals(R.drawable.message_logo_red, icon(schoolTab(openFromMain().get(), 3), 1));
	}

	/** Only the class tab's dot is asked for: the school tab has none, and no school notices show a prompt. */
	@Test
	public void classDotOnlyAndNoSchoolNoticesShowsPrompt() {
		login("13800000001", "123456", "1");
		// The screen is built straight from an intent: an empty MainInfo list under "notf_data",
		// and the class-dot flag under "left_notice_number".
		MainInfo none = new MainInfo();
		none.setList(new ArrayList<>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoticeActivity.class).putExtra("notf_data", none)
				.putExtra("left_notice_number", true);
		NewNoticeActivity notices = Robolectric.buildActivity(NewNoticeActivity.class, intent).setup().get();
		assertNotNull(((TextView) notices.findViewById(R.id.inbox_student)).getCompoundDrawables()[2]);
		// No flag is given for the school tab, so it gets no right drawable.
		assertNull(((TextView) notices.findViewById(R.id.inbox_school)).getCompoundDrawables()[2]);
		notices.findViewById(R.id.inbox_school).performClick();
		// With an empty school list, clicking the tab shows a plain toast with the prompt instead
		// of a list.
		waitFor(() -> "当前暂无学校通知".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A wrong key: the class tab and the school tab of a push-opened screen show the server's message. */
	@Test
	public void failingRequestsShowTheirMessage() {
		// login returns an object whose key can be replaced. Setting a key the server rejects
		// makes every request come back with the server's failure message.
		login("13800000001", "123456", "1").setKey("000000");
		// The "JPush" extra opens the screen as if from a push notification, with no main-screen
		// data. The screen therefore loads everything itself and meets the failure at once.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoticeActivity.class).putExtra("JPush", true);
		NewNoticeActivity notices = Robolectric.buildActivity(NewNoticeActivity.class, intent).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The first failure uses a custom toast layout, whose text sits in toast_prompt_msg. The
		// school tab's failure uses a plain toast text, which is why it is read with
		// getTextOfLatestToast.
		assertEquals("登录已失效，请重新登录", text(ShadowToast.getLatestToast().getView(), R.id.toast_prompt_msg));
		notices.findViewById(R.id.inbox_school).performClick();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The tab click posts work to the main looper. Idling runs it before waiting for the adapter
	 * to reach the row count.
	 */
	private static ListView schoolTab(NewNoticeActivity notices, int rows) {
		notices.findViewById(R.id.inbox_school).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list(notices, rows);
	}

	/** Answers HttpConnect.get has handed over so far. */
	private static long answered() {
		// Each completed HttpConnect.get writes this message under the tag "get", so the count
		// grows by one for each answer delivered.
		return ShadowLog.getLogsForTag("get").stream().filter(e -> e.msg.equals("get请求完成")).count();
	}
}
