/*
 * Static helpers that read and change stored chat messages through the ORMLite ChatBean DAO from
 * ChatHelper. Each method gets the helper, runs an equality query over ChatBean columns, and
 * closes the helper in a finally block. Every method except addChatData catches any exception,
 * logs it and returns what it has so far: a list, null, 0 or no change. getSingleChatData also
 * slices one conversation from its end and signals a Handler when the slice reaches the first row.
 */
package com.branetra.schoolyard.dao;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.db.ChatHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ChatTools {

	private static final String TAG = ChatTools.class.getSimpleName();

	/**
	 * Returns a growing tail rather than one page: the slice always runs from startIndex to the
	 * last row, so a higher page adds earlier rows to all later ones. If an exception comes after
	 * the query, such as from a null pageHandler, the unsliced list is returned; if the query
	 * fails, null.
	 */
	public static List<ChatBean> getSingleChatData(Context context, String myUid, String userUid, String usertype,
			int page, Handler pageHandler) {
		ChatHelper helper = null;
		List<ChatBean> pages = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and().eq("userUid", userUid)
					.and().eq("userType", usertype);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			pages = chatDao.query(preparedQuery);
			int total = pages.size();

			// 每页 10 条，从末尾按页向前截取
			int pagetotal = total / 10;
			// Becomes pagetotal minus page when page is in range, and stays 0 otherwise; 0 leads
			// to a slice starting at row 0.
			int pagesBefore = 0;
			// startIndex stays 0 when page exceeds the page count, so the whole list is returned.
			int startIndex = 0;
			if (pagetotal >= 1&&page <= pagetotal) {
				pagesBefore = pagetotal-page;
			} else  if(page>pagetotal) {
				startIndex = 0;
			}
			// A message with what 0 tells the caller the whole history is returned; here it fires
			// for fewer than 10 rows.
			if (pagetotal==0) {
				pageHandler.obtainMessage(0).sendToTarget();
			}else if(pagetotal >= 1 ){
				// Also reached when page exceeds pagetotal: total 25 with page 2 or page 5 returns
				// all 25 rows and sends message 0.
				if(pagesBefore ==0) {
					startIndex = 0;
					pageHandler.obtainMessage(0).sendToTarget();
				}else if (pagesBefore==1&&pagetotal ==1){
					startIndex =total-pagesBefore*10;
				}else{
					// total % 10 is 0 to 9, so dd always becomes 10 minus the remainder. For
					// example, total 25 and page 1 give pagetotal 2, pagesBefore 1, dd 5 and start
					// 5, returning rows 5 to 24.
					int dd = total%10;
					if(dd <=9) {
						dd = 10-dd;
					}
					startIndex = pagesBefore*10-dd;
				}
			}
			// subList returns a view backed by the queried list, not a copy.
			pages = pages.subList(startIndex, total);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return pages;
	}

	/**
	 * Deletes every message whose myUid and userUid match; the query has no userType condition, so
	 * rows for that pair go whatever their userType.
	 */
	public static void deletFriendsChataData(Context context,
			String myUid, String userUid, String userType) {
		ChatHelper helper = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and().eq("userUid", userUid);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			List<ChatBean> chathistory = chatDao.query(preparedQuery);
			if (chathistory != null && chathistory.size() > 0) {
				chatDao.delete(chathistory);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}

	}

	/**
	 * Lists the account's messages matching serverAdd, loginType and userType, newest sendTime
	 * first, since orderBy with false sorts descending.
	 */
	public static List<ChatBean> getAllChatData(Context context,
			String myUid, String userType, String loginType, int addType) {
		ChatHelper helper = null;
		List<ChatBean> data = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and().eq("serverAdd", addType)
					.and().eq("loginType", loginType).and()
					.eq("userType", userType);
			builder.orderBy("sendTime", false);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			data = chatDao.query(preparedQuery);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return data;

	}

	/**
	 * Counts one conversation's messages with the given isRead code by loading them all and taking
	 * the size; 0 on failure.
	 */
	public static int quryNoReand(Context context,
			String myUid, String userUid, String usertype, int isRead) {
		ChatHelper helper = null;
		List<ChatBean> data = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and().eq("userUid", userUid)
					.and().eq("userType", usertype).and().eq("isRead", isRead);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			data = chatDao.query(preparedQuery);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return data == null ? 0 : data.size();

	}

	/**
	 * Same count across every conversation of one login type for the account.
	 */
	public static int quryNoReand(Context context, String myUid,
			String loginType, int isRead) {
		ChatHelper helper = null;
		List<ChatBean> data = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and()
					.eq("loginType", loginType).and().eq("isRead", isRead);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			data = chatDao.query(preparedQuery);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return data == null ? 0 : data.size();

	}

	/**
	 * Writes isRead into every message of the conversation, one update per row, including rows
	 * already holding that value; updates done before a failure are not undone here.
	 */
	public static void updataRead(Context context,
			String myUid, String userUid, String userType, int isRead) {
		ChatHelper helper = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			builder.where().eq("myUid", myUid).and().eq("userUid", userUid)
					.and().eq("userType", userType);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			List<ChatBean> chathistory = chatDao.query(preparedQuery);

			if (chathistory != null) {
				for (int i = 0; i < chathistory.size(); i++) {
					ChatBean mChatBean = chathistory.get(i);
					mChatBean.setIsRead(isRead);
					chatDao.update(mChatBean);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * 语音播放状态
	 * 
	 * @param context
	 * @param mTime
	 * @param userUid
	 * @param isRead
	 */
	public static void updataVoiceState(Context context,
			String mTime, String userUid, int isRead) {
		ChatHelper helper = null;
		try {
			helper = ChatHelper.getChatHelper(context);
			RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
					.getChatBeanDao();
			QueryBuilder<ChatBean, ?> builder = chatDao
					.queryBuilder();
			// Matches by the sendTime string and userUid; the isRead argument is stored in
			// isPlayed, whose Constants codes are 0 unplayed and 1 played.
			builder.where().eq("sendTime", mTime).and()
					.eq("userUid", userUid);
			PreparedQuery<ChatBean> preparedQuery = builder.prepare();
			List<ChatBean> chathistory = chatDao.query(preparedQuery);

			if (chathistory != null) {
				for (int i = 0; i < chathistory.size(); i++) {
					ChatBean mChatBean = chathistory.get(i);
					mChatBean.setIsPlayed(isRead);
					chatDao.update(mChatBean);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * With no try block, an exception from the helper or DAO reaches the caller.
	 */
	public static void addChatData(Context context, ChatBean chatBean) {
		ChatHelper helper = ChatHelper.getChatHelper(context);
		RuntimeExceptionDao<ChatBean, Integer> chatDao = helper
				.getChatBeanDao();
		chatDao.create(chatBean);
		helper.close();
	}
}
