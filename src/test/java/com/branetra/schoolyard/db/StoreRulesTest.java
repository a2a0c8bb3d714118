/*
 * Checks the local stores directly, without screens. Chat rows are written through
 * ChatTools.addChatData and read back a page at a time, with a handler told when the start is
 * reached. Unread counts are taken per partner and across all partners. Notice read states are
 * written through MsgNotificationUtils, and DbHelper keeps only the last logged-in user.
 */
package com.branetra.schoolyard.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.entity.MainInfoList;
import com.branetra.schoolyard.entity.MsgNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: the local stores the screens rest on (chat history, notice read states, the user). */
public class StoreRulesTest extends AppTestCase {
	private static final String ME = "13800000001", A = "13900000001", B = "13900000002";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Stores n messages from a teacher to ME, numbered 0.. in sending order. */
	private void chat(String from, int n, int isRead) {
		// Send times rise by one second per message and each content is its index, so order can be
		// checked by content.
		for (int i = 0; i < n; i++) {
			ChatBean bean = new ChatBean();
			bean.setMyUid(ME);
			bean.setUserUid(from);
			bean.setUserType("2");
			bean.setLoginType("1");
			bean.setServerAdd(1);
			bean.setIsRead(isRead);
			bean.setSendTime(String.valueOf(1700000000 + i));
			bean.setChatContent(String.valueOf(i));
			ChatTools.addChatData(app, bean);
		}
	}

	@Test
	public void chatPagesGrowByTenFromTheNewestAndStopAtTheStart() {
		chat(A, 25, 1);
		chat(B, 3, 1);
		List<Integer> ends = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ends.add(msg.what);
			}
		};
		// Each page returns everything up to it, newest last: 10, 20, then all 25. Only page 2
		// falls short of 30 rows, so only then does the handler get an end message.
		int[] sizes = { 10, 20, 25 };
		for (int page = 0; page < 3; page++) {
			List<ChatBean> list = ChatTools.getSingleChatData(app, ME, A, "2", page, handler);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(sizes[page], list.size());
			assertEquals("24", list.get(list.size() - 1).getChatContent());
			assertEquals(page == 2 ? 1 : 0, ends.size());
		}
		// The other partner's 3 messages fit in page 0, so its start is reached at once and a
		// second end message arrives.
		assertEquals(3, ChatTools.getSingleChatData(app, ME, B, "2", 0, handler).size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ends.size());
	}

	@Test
	public void unreadCountsPerPartnerAndInAllUntilRead() {
		// State 2 is unread. The partner has 3 unread and 2 read, and the other teacher 1 unread,
		// so the total is 4.
		chat(A, 3, 2);
		chat(A, 2, 1);
		chat(B, 1, 2);
		assertEquals(3, ChatTools.quryNoReand(app, ME, A, "2", 2));
		assertEquals(4, ChatTools.quryNoReand(app, ME, "1", 2));
		// Marking that partner's messages read leaves only the other teacher's unread one.
		ChatTools.updataRead(app, ME, A, "2", 1);
		assertEquals(0, ChatTools.quryNoReand(app, ME, A, "2", 2));
		assertEquals(1, ChatTools.quryNoReand(app, ME, "1", 2));
	}

	private void notice(String tell, String nid) {
		MsgNotification n = new MsgNotification();
		n.setLoginType("1");
		n.setTell(tell);
		n.setNid(nid);
		n.setIsRead("1");
		MsgNotificationUtils.addMsgNft(app, n);
	}

	@Test
	public void noticesStayReadOnceReadAndCountPerUser() {
		List<MainInfoList> shown = new Gson().fromJson("[{nid:1},{nid:2},{nid:3},{nid:4}]",
				new TypeToken<List<MainInfoList>>() {}.getType());
		for (String nid : new String[] { "1", "2", "3" }) {
			notice(ME, nid);
		}
		notice(B, "1");
		assertEquals("1", MsgNotificationUtils.getMsgNft(app, "1", ME, "1"));
		MsgNotificationUtils.updataMsgNft(app, "1", "2", "1", ME);
		// Adding notice 1 again with state 1 leaves the stored state at 2, so a notice stays read
		// once read.
		notice(ME, "1");
		assertEquals("2", MsgNotificationUtils.getMsgNft(app, "1", ME, "1"));
		// Of the shown notices 1 to 4, this user has 2 and 3 still at state 1, and notice 4 is not
		// stored at all, so the count is 2. The other user's stored notice 1 counts as 1, and
		// login type 2 has none.
		assertEquals(2, MsgNotificationUtils.queryNoRead(app, "1", ME, shown));
		assertEquals(1, MsgNotificationUtils.queryNoRead(app, "1", B, shown));
		assertEquals(0, MsgNotificationUtils.queryNoRead(app, "2", ME, shown));
	}

	@Test
	public void onlyTheLastLoggedInUserIsKept() {
		login("13800000001", "123456", "1");
		// The second login replaces the first user, so the stored name belongs to the teacher.
		login("13900000003", "888888", "2");
		assertEquals("陈静", DbHelper.queryUserInfoData(app).getName());
		DbHelper.deleteUser(app);
		assertNull(DbHelper.queryUserInfoData(app));
	}
}
