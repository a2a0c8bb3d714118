/*
 * Keeps one shared ORMLite SQLite helper for the user-info and notification tables, counted by
 * reference so that getHelper hands out the instance and each close gives one reference back. The
 * static helpers each get the helper, do their work, then close it in finally; they log any
 * exception instead of throwing it. The user table is treated as holding a single user, since
 * adding clears the table first and reading returns the first row. The schema version is the app's
 * version code, so a raised version code drops and rebuilds both tables.
 */
package com.branetra.schoolyard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.branetra.schoolyard.entity.MsgNotification;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.utils.AppUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

//Manages the DataBase
public class DbHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DbHelper.class.getSimpleName();
	/**
	 * Counts getHelper calls not yet matched by close; the connection is shut only when this falls
	 * back to zero.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	private static DbHelper dbHelper = null;
	private static String DATABASE_NAME = "schoolyard.db";
	private static int DATABASE_VERSION = 6;

	private RuntimeExceptionDao<UserInfo, Integer> userInfoDao = null;
	private RuntimeExceptionDao<MsgNotification, Integer> mgeNotificationDao = null;

	DbHelper(Context context) {
		super(context, DATABASE_NAME, null, AppUtils.getVerCode(context));
	}

	/**
	 * Locks on the class, as close does, so creating and tearing down the instance cannot
	 * interleave. Two getHelper calls make the counter 2; the first close brings it to 1 and keeps
	 * the connection open, the second reaches 0 and releases everything.
	 */
	public static synchronized DbHelper getHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		usageCounter.incrementAndGet();
		return dbHelper;
	}

	// Methods that you need to implement or override
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(TAG, "onCreate");
			TableUtils.createTable(connectionSource, UserInfo.class);
			TableUtils.createTable(connectionSource, MsgNotification.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Both tables are dropped and recreated, so every stored user and notification row is lost
		// on upgrade.
		if (newVersion != oldVersion) {
			try {
				Log.i(TAG, "onUpgrade");
				// The true flag makes the drop ignore errors, so a table that is already missing
				// does not stop the rebuild.
				TableUtils.dropTable(connectionSource, UserInfo.class, true);
				TableUtils.dropTable(connectionSource, MsgNotification.class, true);
				onCreate(db, connectionSource);
			} catch (SQLException e) {
				Log.e(TAG, "Can't drop databases", e);
				throw new RuntimeException(e);
			}
		}
	}

	// permit access to the UserInfo table
	public RuntimeExceptionDao<UserInfo, Integer> getUserInfoDao() {
		// Cached on first use and reset in close, so it is never reused after the connection is
		// shut.
		if (userInfoDao == null) {
			userInfoDao = getRuntimeExceptionDao(UserInfo.class);
		}
		return userInfoDao;
	}

	public RuntimeExceptionDao<MsgNotification, Integer> getMgeNotificationDao() {
		if (mgeNotificationDao == null) {
			mgeNotificationDao = getRuntimeExceptionDao(MsgNotification.class);
		}
		return mgeNotificationDao;
	}

	@Override
	public void close() {
		synchronized (DbHelper.class) {
			// Each close must pair with one earlier getHelper for the count to stay right.
			if (usageCounter.decrementAndGet() == 0) {
				dbHelper = null;
				userInfoDao = null;
				mgeNotificationDao = null;
				super.close();
			}
		}
	}

	public static void addUserInfo(Context context, UserInfo mUserInfo) {
		DbHelper helper = null;
		try {
			helper = getHelper(context);
			// Clearing first leaves only the new user in the table, since createOrUpdate alone
			// would keep rows with other ids.
			helper.clearUser();
			helper.addUser(mUserInfo);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	public static void deleteUser(Context context) {
		DbHelper helper = null;
		try {
			helper = getHelper(context);
			helper.clearUser();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	private void addUser(UserInfo mUserInfo) {
		getUserInfoDao().createOrUpdate(mUserInfo);
	}

	private void updataUser(UserInfo mUserInfo) {
		getUserInfoDao().update(mUserInfo);
	}

	public static UserInfo queryUserInfoData(Context context) {
		DbHelper helper = null;
		UserInfo result = null;
		try {
			helper = getHelper(context);
			result = helper.queryUserInfo();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}
	
	/**
	 * 修改头像
	 */
	public static void updataUserInfo(Context context,  String picUrl) {
		DbHelper helper = null;
		try {
			helper = getHelper(context);
			UserInfo result = helper.queryUserInfo();
			// If no user is stored, result is null; the NullPointerException is caught and logged,
			// and nothing is written.
			result.setPic(picUrl);
			helper.updataUser(result);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	private UserInfo queryUserInfo() {
		UserInfo mUserInfo = null;
		// Loads every row and returns the first one, or null when the table is empty.
		List<UserInfo> mList = getUserInfoDao().queryForAll();
		if (mList != null && mList.size() > 0) {
			mUserInfo = mList.get(0);
		}

		return mUserInfo;
	}

	private void clearUser() {
		// Builds the table name from the lowercased simple class name, for example "userinfo",
		// which is ORMLite's default naming.
		getUserInfoDao().executeRaw("delete from " + UserInfo.class.getSimpleName().toLowerCase(Locale.getDefault()));
	}

}
