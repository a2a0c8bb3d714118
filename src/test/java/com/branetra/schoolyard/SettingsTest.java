/*
 * Robolectric tests of the settings switches, clearing chat records, logout, the about text,
 * changing the password, uploading an avatar and the update check. Each test logs in a seed user
 * and works against the test server, which AppTestCase exposes as server; the chat tests also use
 * its XMPP server on localhost. Views are driven by id. confirm presses the right button of the
 * latest DialogUtils dialog and drains the main looper, so whatever the button posted has run
 * before the test checks anything. Tests that change server state put it back or act on files the
 * server serves. The password test restores the seed password in a finally block, because later
 * tests log in with it.
 */
package com.branetra.schoolyard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branetra.schoolyard.activity.AboutActivity;
import com.branetra.schoolyard.activity.LoginActivity;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.activity.ModfiyPwdActivity;
import com.branetra.schoolyard.activity.SettingActivity;
import com.branetra.schoolyard.activity.UserActivity;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.image.ImageUtils;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.xmpp.ChatService;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: settings, about, password, avatar and update, as a user of the seed data. */
public class SettingsTest extends AppTestCase {
	private ServiceController<ChatService> chat;

	@After
	public void stopChat() {
		if (chat != null) {
			chat.destroy();
		}
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static boolean on(Activity a, int id) {
		// A switch's state is read from its background resource. on_btn_bg means on; any other
		// background counts as off.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.on_btn_bg;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Object screen, int id) {
		// Accepts an Activity or a Dialog. Any other object fails the cast to Dialog with a
		// ClassCastException.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Confirms the two-button dialog DialogUtils shows last. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_right_btn).performClick();
		// The button's click may post work, such as the logout or the download start. Idling runs
		// that work before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationSwitchesKeepStateAndRuleTheChatNotification() throws Exception {
		login("13800000005", "123456", "1");
		// The chat service has to be running, or the messages sent below could never raise a
		// notification.
		chat = InboxTest.startChat();
		SettingActivity s = open(SettingActivity.class);
		// A user who has never changed the switches sees all three on.
		assertTrue(on(s, R.id.more_notification_check_btn) && on(s, R.id.more_voice_check_btn) && on(s, R.id.more_shake_check_btn));
		s.findViewById(R.id.more_voice_check_btn).performClick();
		s.findViewById(R.id.more_notification_check_btn).performClick();
		// Turning notifications off also hides the more_is_show section.
		assertEquals(View.GONE, s.findViewById(R.id.more_is_show).getVisibility());

		// A new instance of the screen reads the stored state, which shows the switches are kept
		// across screens and not held only in the views.
		s = open(SettingActivity.class);
		assertFalse(on(s, R.id.more_notification_check_btn));
		assertEquals(View.GONE, s.findViewById(R.id.more_is_show).getVisibility());
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// With notifications off, a chat message that arrives posts nothing to the
		// NotificationManager.
		InboxTest.send("13900000005", "2", "888888", "黄敏", "通知关闭时的消息");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Turning notifications back on shows the section again. Voice stays off as it was set,
		// and shake stays on.
		s.findViewById(R.id.more_notification_check_btn).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.more_is_show).getVisibility());
		assertTrue(on(s, R.id.more_notification_check_btn) && on(s, R.id.more_shake_check_btn));
		assertFalse(on(s, R.id.more_voice_check_btn));
		InboxTest.send("13900000005", "2", "888888", "黄敏", "明天带水彩笔");
		// The message arrives over XMPP on another thread, so the test polls until exactly one
		// notification has been posted.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("明天带水彩笔", n.extras.getString(Notification.EXTRA_TEXT));
		// The defaults are exactly DEFAULT_VIBRATE: with voice off no sound flag is set, and with
		// shake on vibration is kept.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}

	@Test
	public void clearingChatRecordsEmptiesEveryConversation() {
		login("13900000003", "888888", "2");
		Context app = RuntimeEnvironment.getApplication();
		// The logged-in teacher gets two conversations, one with a parent peer (type "1") and one
		// with a teacher peer (type "2"). The clear is then shown to cover both peer types.
		for (String[] peer : new String[][] { { "13800000004", "1" }, { "13900000005", "2" } }) {
			ChatBean b = new ChatBean();
			b.setMyUid("13900000003");
			b.setUserUid(peer[0]);
			b.setUserType(peer[1]);
			b.setLoginType("2");
			// Rows are stored with the same 1 that the queries below pass as their last argument.
			// The queries would therefore find these rows if the clear had missed them.
			b.setServerAdd(1);
			b.setSendTime(StringUtils.getCurrentTimeSS());
			ChatTools.addChatData(app, b);
		}
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.empty_chat_record).performClick();
		confirm();
		assertEquals("删除成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_prompt_msg)).getText());
		assertTrue(ChatTools.getAllChatData(app, "13900000003", "1", "2", 1).isEmpty());
		assertTrue(ChatTools.getAllChatData(app, "13900000003", "2", "2", 1).isEmpty());
	}

	@Test
	public void logoutReturnsToLoginAndTheNextStartAsksAgain() {
		login("13800000005", "123456", "1");
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.setting_logout_btn).performClick();
		confirm();
		// Advances the main looper's clock by 1.5 s, so that delayed work posted by the logout
		// runs and the login screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(s.isFinishing());
		// The login screen built from that intent stays open and starts nothing. The stored login
		// has been cleared, so it does not forward to the main screen on its own.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MainApp.isLogin());
	}

	@Test
	public void aboutShowsTheServersTextAndTheVersion() {
		login("13800000005", "123456", "1");
		AboutActivity a = open(AboutActivity.class);
		waitFor(() -> a.findViewById(R.id.about_contnet).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.about_contnet).startsWith("家校通是明德实验小学的家校互动平台。"));
		// The version label is the app name followed by " v" and the versionName of the package
		// under test.
		assertEquals(a.getString(R.string.app_name) + " v1.0", text(a, R.id.about_ver));
	}

	@Test
	public void changingThePasswordChecksItAndOnlyTheNewOneLogsIn() throws Exception {
		login("13800000005", "123456", "1");
		// The change runs inside try, so the finally block restores the server's password even
		// when an assertion fails halfway through.
		try {
			changeThePassword();
		} finally {
			// the chat account keeps its seed password for the tests after this one
			RequestParams back = new RequestParams();
			back.put("uid", MainApp.getIsLoginUid());
			back.put("key", "654321");
			back.put("oldpwd", "654321");
			back.put("newpwd", "123456");
			boolean[] done = new boolean[1];
			HttpConnect.post("/Demand/editpwd", back, result -> done[0] = true);
			waitFor(() -> done[0]);
		}
	}

	private void changeThePassword() throws Exception {
		ModfiyPwdActivity m = open(ModfiyPwdActivity.class);
		// Each row holds the old password, the new password, the repeat and the expected toast.
		// The first two cases are refused on the phone; the third, a wrong old password, is
		// refused by the server.
		for (String[] pwds : new String[][] { { "", "654321", "654321", "请输入原密码" },
				{ "123456", "654321", "654320", "两次输入的新密码不一致" }, { "111111", "654321", "654321", "原密码错误" } }) {
			type(m, R.id.modfiy_pwd, pwds[0]);
			type(m, R.id.modfiy_new_pwd, pwds[1]);
			type(m, R.id.modfiy_new_pwd_ok, pwds[2]);
			m.findViewById(R.id.modfiy_btn).performClick();
			waitFor(() -> ShadowToast.showedToast(pwds[3]));
		}
		// Only the old password changes here. The two new-password fields still hold "654321" from
		// the last round, so this attempt succeeds.
		type(m, R.id.modfiy_pwd, "123456");
		m.findViewById(R.id.modfiy_btn).performClick();
		// peekNextStartedActivity waits without taking the intent from the queue. The next line
		// then takes it.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(m.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(login, R.id.login_account, "13800000005");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// The old password is now refused by the server.
		waitFor(() -> ShadowToast.showedToast("密码错误"));
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(MainApp::isLogin);
		// Logging in starts MainActivity after a delay, so the clock is advanced 2 s before the
		// started intent is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// the chat account changed with it
		chat = InboxTest.startChat();
		XMPPTCPConnection old = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("localhost")
				.setServiceName("localhost").setSecurityMode(SecurityMode.disabled).build());
		old.connect();
		assertThrows(SASLErrorException.class, () -> old.login("13800000005_1", "123456"));
		old.disconnect();
	}

	@Test
	public void aGalleryPictureIsCroppedUploadedAndShown() throws Exception {
		login("13800000005", "123456", "1");
		// MainActivity is built and left paused. When it resumes after the upload, it has to pick
		// up the new avatar.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		UserActivity u = open(UserActivity.class);
		u.findViewById(R.id.upload_image).performClick();
		// The content_tv2 option of the choice dialog starts a gallery pick, which is checked to
		// be ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content_tv2).performClick();
		IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Answering the pick with a content URI makes UserActivity start a crop of that same URI.
		shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// The crop answers with a 150×150 bitmap under the "data" extra, and that bitmap is what
		// gets uploaded.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		ImageView avatar = u.findViewById(R.id.user_image);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// The URL saved in the local user info points under /Uploads/pic/ on the test server.
		String url = DbHelper.queryUserInfoData(u).getPic();
		assertTrue(url, url.startsWith(server.url() + "/Uploads/pic/"));
		File[] stored = server.filesDir().resolve("pic").toFile().listFiles();
		assertEquals(1, stored.length);
		// The file at HEAD_URI holds the bytes the app sent. Matching it against both the file the
		// server stored and the download from the saved URL shows the picture went up and comes
		// back byte for byte.
		byte[] sent = Files.readAllBytes(new File(ImageUtils.HEAD_URI.getPath()).toPath());
		assertArrayEquals(sent, Files.readAllBytes(stored[0].toPath()));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
		waitFor(() -> ShadowToast.showedToast("头像上传成功"));

		// back on the main screen, and in the personal info opened again
		ImageView header = main.resume().get().findViewById(R.id.main_info_user_img);
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
		ImageView again = open(UserActivity.class).findViewById(R.id.user_image);
		waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anOlderAppDownloadsTheOfferedUpdateAndInstallsIt() throws Exception {
		login("13800000005", "123456", "1");
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.setting_update).performClick();
		// The update check waits for the server's answer, so the offer dialog appears later and
		// has to be waited for.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否立即更新？", text(offer, R.id.alert_dialog_content_tv));
		assertEquals("立即更新", text(offer, R.id.alert_dialog_right_btn));
		confirm();

		// Confirming shows the progress AlertDialog. It is kept so its bar and label can be read
		// after the download.
		Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(server.filesDir().resolve("apk/schoolyard-v2.apk"));
		// The install intent points at the downloaded file, whose bytes match the APK the server
		// serves.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressBar bar = progress.findViewById(R.id.progreassBar);
		// The bar counts bytes: its maximum and its final progress both equal the APK's length.
		assertEquals(apk.length, bar.getMax());
		assertEquals(apk.length, bar.getProgress());
		assertEquals("已下载：0.00MB/0.00MB", text(progress, R.id.progress_text));
	}

	@Test
	public void aFailedDownloadSaysSoAndInstallsNothing() throws Exception {
		login("13800000005", "123456", "1");
		// Deleting the served APK leaves the version answer intact, so the offer still appears,
		// but the download itself fails.
		Files.delete(server.filesDir().resolve("apk/schoolyard-v2.apk"));
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.setting_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		confirm();
		Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// A failure both closes the progress dialog and shows the toast, and no install intent is
		// started.
		waitFor(() -> ShadowToast.showedToast("下载失败、请稍后再试") && !progress.isShowing());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void anUpToDateAppSaysSo() {
		login("13800000005", "123456", "1");
		Context app = RuntimeEnvironment.getApplication();
		// Raising the installed versionCode to 2 through the package manager's shadow means the
		// server's offer is not newer. The check then only shows a toast, and no dialog is ever
		// opened.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.setting_update).performClick();
		waitFor(() -> ShadowToast.showedToast("已是最新版本V1.0"));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
