/*
 * Runs queries and writes on the notification table, where each row is scoped by login type and
 * the "tell" column, and usually by a notice id as well. Read state is stored as a string, "1" for
 * unread and "2" for read. Each method gets the shared DbHelper, builds an ORMLite where clause
 * joined with AND, runs it through the notification DAO, and then closes the helper once to give
 * back its reference. SQL errors are printed or logged and never passed on to the caller.
 */
package com.branetra.schoolyard.db;

import android.content.Context;
import android.util.Log;

import com.branetra.schoolyard.entity.MainInfoList;
import com.branetra.schoolyard.entity.MsgNotification;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 *通告 
 */
public class MsgNotificationUtils {

	private static final String TAG = MsgNotificationUtils.class.getSimpleName();
  	
	/**
	 * 查询所有通告数据
	 */
	public static List<MsgNotification> getAllMsgNft(Context context,String mloginType,String mtel) {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<MsgNotification> result = null;
		DbHelper helper = DbHelper.getHelper(context);
		RuntimeExceptionDao<MsgNotification, Integer> msgNftDao = helper.getMgeNotificationDao();
		QueryBuilder<MsgNotification, ?> builder = msgNftDao.queryBuilder();
		try {
			Where<MsgNotification, ?> where = builder.where();
			where.eq("loginType", mloginType).and().eq("tell", mtel);
			PreparedQuery<MsgNotification> preparedQuery = builder.prepare();
			result = msgNftDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		helper.close();
		return result;
	}

	/**
	 * 查询是否阅读
	 */
	public static String getMsgNft(Context context,String mloginType,String mtel,String mNid) {
		// Defaults to "1" (unread) and becomes "2" only when a matching row already marked "2"
		// exists, so a missing row also reads as unread.
		String resultData = "1";
		List<MsgNotification> result = null;
		DbHelper helper = DbHelper.getHelper(context);
		RuntimeExceptionDao<MsgNotification, Integer> msgNftDao = helper.getMgeNotificationDao();
		QueryBuilder<MsgNotification, ?> builder = msgNftDao.queryBuilder();
		try {
			Where<MsgNotification, ?> where = builder.where();
			where.eq("loginType", mloginType).and().eq("tell", mtel).and()
			.eq("nid", mNid).and().eq("isRead", "2");
			PreparedQuery<MsgNotification> preparedQuery = builder.prepare();
			result = msgNftDao.query(preparedQuery);
			if (result != null && result.size() > 0) {
				resultData = "2";
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		helper.close();
		return resultData;
	}

	/**
	 * 插入数据
	 */
	public static void addMsgNft(Context context, MsgNotification msgNotification) {
		DbHelper helper = DbHelper.getHelper(context);
		RuntimeExceptionDao<MsgNotification, Integer> msgNftDao = helper.getMgeNotificationDao();
		QueryBuilder<MsgNotification, ?> builder = msgNftDao.queryBuilder();
		try {
			Where<MsgNotification, ?> where = builder.where();
			where.eq("loginType", msgNotification.getLoginType()).and()
					.eq("nid", msgNotification.getNid()).and()
					.eq("tell", msgNotification.getTell());
			PreparedQuery<MsgNotification> preparedQuery = builder.prepare();
			List<MsgNotification> result = msgNftDao.query(preparedQuery);
			// Inserts only when no row has the same login type, nid and tell, which keeps repeated
			// calls from making duplicates.
			if (result == null || (result != null && result.size() <= 0)) {
				msgNftDao.create(msgNotification);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		helper.close();
	}

	/**
	 * 修改状态
	 */
	public static void updataMsgNft(Context context, String mNid,String isRead,String mloginType,String mtel) {
		DbHelper helper = DbHelper.getHelper(context);
		RuntimeExceptionDao<MsgNotification, Integer> msgNftDao = helper.getMgeNotificationDao();
		QueryBuilder<MsgNotification, ?> builder = msgNftDao.queryBuilder();
		try {
			Where<MsgNotification, ?> where = builder.where();
			where.eq("loginType", mloginType).and().eq("nid", mNid).and().eq("tell", mtel);
			PreparedQuery<MsgNotification> preparedQuery = builder.prepare();
			List<MsgNotification> result = msgNftDao.query(preparedQuery);
			// Only the first matching row is changed; login type and tell are set to the same
			// values that were used to find it.
			if (result != null && result.size() > 0) {
				MsgNotification msgNotification = result.get(0);
				msgNotification.setIsRead(isRead);
				msgNotification.setLoginType(mloginType);
				msgNotification.setTell(mtel);
				msgNftDao.update(msgNotification);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		helper.close();
	}

	/**
	 * 查询未读的通知数量
	 */
	public static int queryNoRead(Context context,String mloginType,String mTell, List<MainInfoList> mainInfoLists) {
		DbHelper helper = null;
		// Counts list entries that have at least one unread row, not the number of rows. For three
		// entries where two have unread matches, the result is 2.
		int num = 0;
		try {
			helper = DbHelper.getHelper(context);
			RuntimeExceptionDao<MsgNotification, Integer> msgNftDao = helper.getMgeNotificationDao();
			QueryBuilder<MsgNotification, ?> builder = msgNftDao.queryBuilder();
			// A null list throws here; the exception is caught and logged, and 0 is returned.
			for (int i = 0; i < mainInfoLists.size(); i++) {
				Where<MsgNotification, ?> where = builder.where();
				where.eq("isRead", "1").and().eq("loginType",mloginType)
				.and().eq("tell",mTell).and()
						.eq("nid", mainInfoLists.get(i).getNid());
				PreparedQuery<MsgNotification> preparedQuery = builder.prepare();
				List<MsgNotification> result = msgNftDao.query(preparedQuery);
				if (result != null && result.size() > 0) {
					num++;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return num;
	}

}
