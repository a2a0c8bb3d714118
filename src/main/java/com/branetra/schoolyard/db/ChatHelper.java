/*
 * Keeps one shared ORMLite helper for the chat database and counts its users. Each getChatHelper
 * call raises usageCounter and each close lowers it. Only the last close really closes the
 * database and drops the shared instance, so the next getChatHelper builds a fresh one. The
 * ChatBean table is created on first open, and is dropped and rebuilt on upgrade.
 */
package com.branetra.schoolyard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.configs.Constants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 聊天记录数据库。共享一个实例，每次 getChatHelper 都要对应一次 close()。
 */
public class ChatHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = ChatHelper.class.getSimpleName();
	private static final int DATABASE_VERSION = 1;
	/**
	 * Counts open uses. For example, two getChatHelper calls give 2; the first close leaves 1 and
	 * does nothing, and the second reaches 0 and closes.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	private static ChatHelper chatHelper = null;

	private RuntimeExceptionDao<ChatBean, Integer> chatBeanDao = null;

	ChatHelper(Context context) {
		super(context, Constants.DB_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ChatHelper getChatHelper(Context context) {
		if (chatHelper == null) {
			chatHelper = new ChatHelper(context);
		}
		usageCounter.incrementAndGet();
		return chatHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChatBean.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除并重建聊天记录表（设置里的“清空聊天记录”也直接调用）。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a missing table does not stop the rebuild.
			TableUtils.dropTable(connectionSource, ChatBean.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<ChatBean, Integer> getChatBeanDao() {
		if (chatBeanDao == null) {
			// Built once per helper and cached; close clears it together with the instance.
			chatBeanDao = getRuntimeExceptionDao(ChatBean.class);
		}
		return chatBeanDao;
	}

	/**
	 * 最后一个使用者才真正关闭数据库。与 getChatHelper 同一把锁，聊天页的定时线程也在用。
	 */
	@Override
	public void close() {
		synchronized (ChatHelper.class) {
			if (usageCounter.decrementAndGet() == 0) {
				chatHelper = null;
				chatBeanDao = null;
				super.close();
			}
		}
	}

}
