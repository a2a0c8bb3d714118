/*
 * Drives login through LoginActivity's tabbed pages and checks the MainActivity it leads to.
 * tryLogin fills a tab's page and taps its button; loginToMain waits for the login, lets the
 * delayed start run, and builds the started main screen; main waits until the counts are shown.
 * Other tests cover bad input, a stored user skipping the form, the inbox tile's unread count, and
 * each tile opening its screen.
 */
package com.branetra.schoolyard.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.InboxTest;
import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.xmpp.ChatService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Issues 5 and 16: logging in through the login screen, the main screen and its tiles. */
public class LoginMainTest extends AppTestCase {

	/** Opens the login screen, picks the tab (0 parent, 1 teacher), types and taps the button. */
	private LoginActivity tryLogin(int tab, String tel, String pwd) {
		// The tab value serves both as the id clicked and as the pager item expected.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab, ((ViewPager) login.findViewById(R.id.mViewPager)).getCurrentItem());
		// The page is found by the tag FragmentPagerAdapter gives its fragments, built from the
		// pager id and the position.
		View page = login.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab).getView();
		((EditText) page.findViewById(R.id.login_account)).setText(tel);
		((EditText) page.findViewById(R.id.login_password)).setText(pwd);
		page.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs in through the screen and builds the main screen it opens once its counts are in. */
	private MainActivity loginToMain(int tab, String tel, String pwd) {
		LoginActivity login = tryLogin(tab, tel, pwd);
		// Login finishes on another thread. The two fake seconds then let the login screen's
		// delayed start of the main screen run, after which it is finishing.
		waitFor(MainApp::isLogin);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(login.isFinishing());
		return main(shadowOf(login).getNextStartedActivity());
	}

	private MainActivity main(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The notification count becomes visible only once the counts have loaded, so the callers'
		// assertions can read them.
		waitFor(() -> main.findViewById(R.id.main_item_notification_tv).getVisibility() == View.VISIBLE);
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void parentLogsInToMainScreen() {
		MainActivity main = loginToMain(0, "13800000001", "123456");
		assertEquals("三年级(1)班\t\t张小明", text(main, R.id.main_info_userId_tv));
		assertEquals("明德实验小学", text(main, R.id.main_info_userName_tv));
		// 1 unread class notice + 3 school notices; 2 exams
		assertEquals("4", text(main, R.id.main_item_notification_tv));
		assertEquals("2", text(main, R.id.main_item_chengji_number));
		// A parent's main screen hides the teacher's row.
		assertEquals(View.GONE, main.findViewById(R.id.main_item_teacher_notification_tr).getVisibility());
	}

	@Test
	public void teacherLogsInToMainScreen() {
		MainActivity main = loginToMain(1, "13900000003", "888888");
		assertEquals("三年级(2)班\t\t陈静", text(main, R.id.main_info_userId_tv));
		assertEquals("4", text(main, R.id.main_item_notification_tv));
		assertEquals("3", text(main, R.id.main_item_schoolyard_chengji_tv));
		assertEquals("2", text(main, R.id.main_item_schoolyard_tv));
		// A teacher's main screen hides the parent's row.
		assertEquals(View.GONE, main.findViewById(R.id.main_item_patriarch_tr).getVisibility());
	}

	@Test
	public void badInputShowsItsMessageAndStays() {
		// Each case holds account, password and the expected toast: empty account, empty password,
		// wrong password.
		String[][] cases = { { "", "123456", "帐号不能为空" }, { "13800000001", "", "密码不能为空" },
				{ "13800000001", "654321", "密码错误" } };
		for (String[] c : cases) {
			LoginActivity login = tryLogin(0, c[0], c[1]);
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			// Three more fake seconds show that no delayed start follows the error either.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertFalse(login.isFinishing());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		assertFalse(MainApp.isLogin());
		assertNoToastThreadLeft();
	}

	@Test
	public void storedUserOpensMainScreenDirectly() {
		login("13800000001", "123456", "1");
		// Clearing only the in-memory user leaves the stored one, which LoginActivity must find
		// and forward at once without showing the form.
		MainApp.setLoginUser(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		MainActivity main = main(shadowOf(login).getNextStartedActivity());
		assertEquals("三年级(1)班\t\t张小明", text(main, R.id.main_info_userId_tv));
	}

	@Test
	public void inboxTileCountsUnreadChatMessagesUntilTheConversationIsRead() throws Exception {
		login("13900000003", "888888", "2");
		ServiceController<ChatService> chat = InboxTest.startChat();
		try {
			// Two messages from one parent give the inbox tile a count of 2 on a red background.
			InboxTest.send("13800000005", "1", "123456", "刘子轩", "老师好", "作业已完成");
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			TextView tile = main.get().findViewById(R.id.main_image_email_tv);
			assertEquals("2", tile.getText().toString());
			assertEquals(0xFFE53935, ((ColorDrawable) tile.getBackground()).getColor());
			main.pause();
			Intent talk = new Intent(RuntimeEnvironment.getApplication(), FriendsChatActivity.class)
					.putExtra("aid", "13800000005").putExtra("name", "刘子轩").putExtra("userType", "1");
			// Opening and closing the chat with that parent marks the messages read, so the
			// resumed main screen hides the tile.
			Robolectric.buildActivity(FriendsChatActivity.class, talk).setup().pause().stop().destroy();
			main.resume();
			assertEquals(View.GONE, tile.getVisibility());
		} finally {
			chat.destroy();
		}
	}

	/** Taps each tile (id, screen, ...) of the user's main screen and opens the screen it starts. */
	private void walkTiles(String tel, String pwd, String type, Object... tiles) {
		login(tel, pwd, type);
		MainActivity main = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Tiles come as pairs of view id and expected screen class.
		for (int i = 0; i < tiles.length; i += 2) {
			main.findViewById((Integer) tiles[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) tiles[i + 1]).getName(), intent.getComponent().getClassName());
			// The notice tile also passes the notice data and both count flags, which its screen
			// reads.
			if (tiles[i + 1] == NewNoticeActivity.class) {
				assertNotNull(intent.getSerializableExtra("notf_data"));
				assertTrue(intent.getBooleanExtra("left_notice_number", false));
				assertTrue(intent.getBooleanExtra("right_notice_number", false));
			}
			// Builds the started screen with the tile's own intent; it must not finish straight
			// away.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) tiles[i + 1], intent).setup();
			assertFalse(screen.get().isFinishing());
			screen.pause();// the inbox's refresh timers would run into the next test
		}
	}

	@Test
	public void eachTileOpensItsScreen() {
		walkTiles("13800000001", "123456", "1", R.id.main_head, SettingActivity.class,
				R.id.main_image_email_rl, InboxActivity.class, R.id.main_item_relevancy_ll, JXConnActivity.class,
				R.id.main_item_grade_query_ll, GradeQueryActivity.class, R.id.main_item_clocking_rl,
				AttendanceRecordActivity.class, R.id.main_item_notification_rl, NewNoticeActivity.class);
		// Teacher-only tiles are walked with a teacher's login.
		walkTiles("13900000003", "888888", "2", R.id.main_item_tgrade_query_ll, GradeQueryActivity.class,
				R.id.main_item_schoolyard_rl, OAActivity.class);
	}
}
