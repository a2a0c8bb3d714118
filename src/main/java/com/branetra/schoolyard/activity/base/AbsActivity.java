/*
 * Base class for the app's screens. onCreate registers the activity with MainApp and
 * ActStackManager, asks the subclass for a title strategy, and starts screen-state and Home-key
 * watchers, which onDestroy stops. Screen-off and Home disconnect the chat server, mark chat as
 * logged out and broadcast the ".false" action to ChatBroadcast. Screen-on broadcasts ".true", and
 * Home also ends every stacked activity. setContentView is routed through titleStrategy, so
 * subclasses must call it after super.onCreate. The remaining methods are helpers for title
 * widgets, starting activities, toasts and the loading dialog.
 */
package com.branetra.schoolyard.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.activity.strategy.BaseTitleStrategy;
import com.branetra.schoolyard.activity.strategy.NoTitleStrategy;
import com.branetra.schoolyard.receiver.ChatBroadcast;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.ActivityHelper;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.HomeWatcher;
import com.branetra.schoolyard.utils.LoadingDialog;
import com.branetra.schoolyard.utils.ScreenObserver;
import com.branetra.schoolyard.xmpp.ConnectServer;

public abstract class AbsActivity extends InstrumentedActivity {

	private static String tag = "ConnectServer";

	/**
	 * Assigned by setTitleStrategy during onCreate; until then it is null, so setContentView and
	 * the title getters only work after super.onCreate.
	 */
	protected BaseTitleStrategy titleStrategy;
	protected ActivityHelper helper = new ActivityHelper(this);

	/** 当前Activity */
	protected Activity mActivity;

	/** 监听锁屏的对象-打开 */
	private ScreenObserver mScreenObserver;

	/** 监听Home键 */
	private HomeWatcher mHomeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 给当前Activity 赋值 */
		mActivity = this;

		/** 给当前设置上下文 */
		MainApp.setActivity(mActivity);

		/** 添加到Activity容器中 */
		ActStackManager.addAcrivity(mActivity);

		/** 设置标题 */
		setTitleStrategy();

		/** 监听锁屏的对象 */
		// 设定监听屏幕的类：
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {// 注册一个监听屏幕的方法
							@Override
							public void onScreenOn() {
								doSomethingOnScreenOn();
							}

							@Override
							public void onScreenOff() {
								doSomethingOnScreenOff();
							}
						});

		/** 监听Home键 */
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				// A Home press is treated like screen-off, so the chat connection is dropped
				// before all activities are finished.
				doSomethingOnScreenOff();
				/** 结束所有Activity */
				ActStackManager.killAllActivity();
			}

			@Override
			public void onHomeLongPressed() {
			}
		});

		mHomeWatcher.startWatch();

	}

	/**
	 * 打开频机屏时执行一段代码
	 */
	private void doSomethingOnScreenOn() {
		Intent mIntent = new Intent(mActivity, ChatBroadcast.class);
		mIntent.setAction("com.branetra.schoolyard.broadcast.true");
		sendBroadcast(mIntent);

	}

	/**
	 * 锁频机屏时执行一段代码
	 */
	private void doSomethingOnScreenOff() {
		ConnectServer.disConnectServer();

		Intent mIntent = new Intent(mActivity, ChatBroadcast.class);
		MainApp.setChatLogin(false);
		mIntent.setAction("com.branetra.schoolyard.broadcast.false");
		sendBroadcast(mIntent);
	}

	@Override
	public void setContentView(int layoutResID) {
		// 设置标题类型
		titleStrategy.setWindowFeature(layoutResID);
		// 自定义标题按钮（左、右）
		setTitleButtons();
		// 设置标题内容
		titleStrategy.setTitleText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销监听锁屏的对象
		mScreenObserver.stopScreenStateUpdate();
		// 注销监听Home键的对象
		mHomeWatcher.setOnHomePressedListener(null);
		mHomeWatcher.stopWatch();
	}

	public RelativeLayout getTitleLayout() {
		return titleStrategy.getTitleLayout();
	}

	public TextView getTitleTextView() {
		return titleStrategy.getTitleTextView();
	}

	public LinearLayout getLeftButtonLayout() {
		return titleStrategy.getLeftButtonLayout();
	}

	public LinearLayout getRightButtonLayout() {
		return titleStrategy.getRightButtonLayout();
	}

	public ImageButton createImageButton() {
		return titleStrategy.createImageButton();
	}

	public Button createButton() {
		return titleStrategy.createButton();
	}

	/**
	 * 设置标题类型
	 */
	public void setTitleStrategy() {
		this.titleStrategy = new NoTitleStrategy(this);
	}

	/**
	 * 设置标题左右按钮
	 */
	public void setTitleButtons() {
	}

	public Display gteDisplay() {
		return helper.getDisplay();
	}

	public LayoutInflater getInflater() {
		return helper.getInflater();
	}

	/**
	 * 未带参数的跳转
	 */
	protected void openActivity(Class<?> pClass) {
		// A null bundle means the Intent carries no extras.
		openActivity(pClass, null);
	}

	/**
	 * boundle 带参数的跳转
	 * 
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null)
			intent.putExtras(pBundle);
		startActivity(intent);
	}

	/**
	 * 根据action跳转
	 */
	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	/**
	 * 根据action 跳转
	 */
	protected void openActivity(String action, Bundle bundle) {
		// An implicit Intent: the target is resolved from the action string instead of a class.
		Intent intent = new Intent(action);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 带请求码跳转
	 * 
	 */
	protected void startActivity(Class<?> pClass, int rCode) {
		startActivity(pClass, null, rCode);
	}

	/**
	 * bundle 带请求码跳转
	 */
	protected void startActivity(Class<?> pClass, Bundle bundle, int rCode) {
		Intent intent = new Intent(this, pClass);
		if (bundle != null)
			intent.putExtras(bundle);
		// rCode comes back as requestCode in this activity's onActivityResult.
		startActivityForResult(intent, rCode);
	}

	/**
	 * 自定义Toast提示
	 */
	protected void showToast(final String txt) {
		// It can be called from any thread: AppUtils shows the toast on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppUtils.showToast(mActivity, txt);
			}
		}).start();
	}

	protected void showToast(final int txtId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppUtils.showToast(mActivity, txtId);
			}
		}).start();
	}

	/**
	 * 加载条
	 */
	protected void showDialog() {
		LoadingDialog.getInstance(this);
	}

	protected void showDialog(String message) {
		LoadingDialog.getInstance(this, message);
	}

	protected void showDialog(boolean cancelable) {
		LoadingDialog.getInstance(this, cancelable);
	}

	protected void hideDialog() {
		LoadingDialog.hideDialog();
	}

	/**
	 * 控件初始化工作
	 */
	protected void initView() {
	};

	/**
	 * 标题栏初始化工作
	 */
	protected void initTitle() {
	};

	/**
	 * 监听器初始化工作
	 */
	protected void initListener() {
	};
}
