/*
 * Settings screen with links to profile, password change, about and update check. It also offers
 * logout, chat-record clearing and three notification switches stored in shared preferences.
 * Logout and clearing first ask for confirmation in a dialog, then post a message to mHandler,
 * which does the work. Logout posts 4096, whose clean-up posts a delayed 1 that opens
 * LoginActivity and kills the tracked activities. Each switch writes a preference and then calls
 * initData, which re-reads the preferences and redraws the buttons; the boolean fields only mirror
 * the stored values.
 */
package com.branetra.schoolyard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.db.ChatHelper;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.receiver.ChatBroadcast;
import com.branetra.schoolyard.receiver.MyReceiver;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.DialogUtils;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.TagAlias;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.UpdateAgent;
import com.j256.ormlite.support.ConnectionSource;

/**
 * @ClassName: SettingActivity
 * @Description:设置界面
 */
public class SettingActivity extends AbsActivity implements View.OnClickListener {
	public static final String TAG = SettingActivity.class.getSimpleName();

	private LinearLayout isShow;
	private Button mNtfBtn, shake, voice;

	/**
	 * Copies of the is_show_ntf, is_shake_ntf and is_voice_ntf preferences, refreshed by initData.
	 * onClick writes the inverse of these copies.
	 */
	private boolean isShowLay = false;
	private boolean isShakeOpen = false;
	private boolean isVoiceOpen = false;

	@Override
	public void setTitleStrategy() {
		titleStrategy = new ActivityTitleStrategy(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initView();
		initTitle();
		initListener();
		// Runs last because it sets backgrounds on the buttons initView finds. Its result replaces
		// the "on" backgrounds initView sets.
		initData();
	}

	@Override
	protected void initView() {
		mNtfBtn = (Button) findViewById(R.id.more_notification_check_btn);
		mNtfBtn.setBackgroundResource(R.drawable.on_btn_bg);

		shake = (Button) findViewById(R.id.more_shake_check_btn);
		voice = (Button) findViewById(R.id.more_voice_check_btn);
		isShow = (LinearLayout) findViewById(R.id.more_is_show);

		shake.setBackgroundResource(R.drawable.on_btn_bg);
		voice.setBackgroundResource(R.drawable.on_btn_bg);
	}

	@Override
	protected void initTitle() {
		getTitleTextView().setText(R.string.setting_title);

		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(UIHelper.finish(SettingActivity.this));
		LinearLayout layLeft = getLeftButtonLayout();
		layLeft.addView(imgBtn);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.setting_info).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_modfiy_pwd).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.setting_logout_btn).setOnClickListener(this);
		findViewById(R.id.empty_chat_record).setOnClickListener(this);

		mNtfBtn.setOnClickListener(this);
		shake.setOnClickListener(this);
		voice.setOnClickListener(this);
	}

	/**
	 * FAILURE = error toast, 4096 = logout clean-up, 1 = go to login, 2 = clear chat records.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// Runs for every message, including the delayed 1 that follows 4096, even when no
			// dialog was shown.
			hideDialog();
			switch (msg.what) {

				case Constants.FAILURE :// 请求失败
					ToastUtils.showPromptErrorShort(mActivity,
							msg.obj.toString());
					break;
				case 1 :// 跳转到登录界面
					openActivity(LoginActivity.class);
					ActStackManager.killAllActivity();
					break;
				// All clean-up steps run in one pass on the main thread. The login screen opens
				// only when message 1 arrives 1500 ms later, after DbHelper.deleteUser has
				// returned and the login state has been cleared.
				case 4096 :// 清除消息（包括小红点）
					Intent mIntent = new Intent(mActivity, ChatBroadcast.class);
					mIntent.setAction("com.branetra.schoolyard.broadcast.false");
					mActivity.sendBroadcast(mIntent);

					// 清空所有通知
					MyReceiver.clearNotificationById(mActivity);

					TagAlias mAlias = new TagAlias();
					mAlias.setTagAlias(mActivity, 1, "");
					mAlias.setTagAlias(mActivity, 2, "");

					MainApp.setLogin(false);
					MainApp.setLoginUser(null);
					SharedPreferencesUtil.putBoolean(mActivity, "is_setTags",
							false);
					DbHelper.deleteUser(mActivity);
					mHandler.sendEmptyMessageDelayed(1, 1500);
					break;
				case 2 :// 清空聊天记录
					// Runs ChatHelper's onUpgrade from version 3 to 4 on its writable database as
					// the clearing step. The success toast is shown once that call returns.
					SQLiteDatabase db = ChatHelper.getChatHelper(mActivity)
							.getWritableDatabase();
					ConnectionSource mConnectionSource = ChatHelper
							.getChatHelper(mActivity).getConnectionSource();
					ChatHelper.getChatHelper(mActivity).onUpgrade(db,
							mConnectionSource, 3, 4);
					ToastUtils.showPromptOkShort(mActivity, "删除成功");
					break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_logout_btn :// 点击退出登录
				DialogUtils.showAlertDialogChoose(mActivity,
						getString(R.string.tip),
						getString(R.string.backContent),
						getString(R.string.cancle),
						getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
									// In both confirm dialogs BUTTON_NEGATIVE is handled as the
									// confirm choice and BUTTON_POSITIVE only dismisses. Any other
									// button value does nothing.
									case DialogInterface.BUTTON_NEGATIVE :// 确认退出
										mHandler.obtainMessage(4096)
												.sendToTarget();
										dialog.dismiss();
										break;
									case DialogInterface.BUTTON_POSITIVE :
										dialog.dismiss();
										break;
								}
							}
						});
				break;
			case R.id.setting_info :// 个人信息
				openActivity(UserActivity.class);
				break;
			case R.id.setting_modfiy_pwd :// 修改密码
				openActivity(ModfiyPwdActivity.class);
				break;
			case R.id.empty_chat_record :// 清空聊天记录
				DialogUtils
						.showAlertDialogChoose(
								mActivity,
								getString(R.string.tip),
								getString(R.string.dialog_empty_chat_record),
								getString(R.string.cancle),
								getString(R.string.confirm),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
											// The message is only queued, so the clearing and
											// toast run after this click handler returns and the
											// dialog is already dismissed.
											case DialogInterface.BUTTON_NEGATIVE :// 确认清空
												dialog.dismiss();
												mHandler.obtainMessage(2)
														.sendToTarget();
												break;
											case DialogInterface.BUTTON_POSITIVE :
												dialog.dismiss();
												break;
										}
									}
								});

				break;
			case R.id.more_notification_check_btn :// 通知开关
				// A stored is_show_ntf of true means notifications are switched off. Example: with
				// false stored, a click writes true, and initData then shows off_btn_bg and hides
				// the more_is_show section; a second click writes false and shows the section
				// again. The background set here is overwritten by initData right after.
				if (!isShowLay) {// 默认为开启
					SharedPreferencesUtil.putBoolean(mActivity, "is_show_ntf",
							true);
					mNtfBtn.setBackgroundResource(R.drawable.off_btn_bg);
				} else {
					SharedPreferencesUtil.putBoolean(mActivity, "is_show_ntf",
							false);
					mNtfBtn.setBackgroundResource(R.drawable.on_btn_bg);
				}
				initData();
				break;
			case R.id.more_shake_check_btn :// 震动
				// For shake and voice, a stored true also draws off_btn_bg in initData. A click
				// writes the opposite of the mirrored field.
				if (!isShakeOpen) {// 默认为关闭
					SharedPreferencesUtil.putBoolean(mActivity, "is_shake_ntf",
							true);
				} else {
					SharedPreferencesUtil.putBoolean(mActivity, "is_shake_ntf",
							false);
				}
				initData();
				break;
			case R.id.more_voice_check_btn :// 声音
				if (!isVoiceOpen) {// 默认为关闭
					SharedPreferencesUtil.putBoolean(mActivity, "is_voice_ntf",
							true);
				} else {
					SharedPreferencesUtil.putBoolean(mActivity, "is_voice_ntf",
							false);
				}
				initData();
				break;
			case R.id.setting_about :// 关于
				openActivity(AboutActivity.class);
				break;
			case R.id.setting_update :// 版本更新
				cheeckVerUpdate();
				break;
		}
	}

	private void initData() {
		isShowLay = SharedPreferencesUtil.getBoolean(mActivity, "is_show_ntf",
				false);

		// Shake and voice are re-read only in this branch. While notifications are off, their
		// fields keep their last values, and those are what the next shake or voice click inverts.
		if (!isShowLay) {// 默认开启
			mNtfBtn.setBackgroundResource(R.drawable.on_btn_bg);// 开
			isShow.setVisibility(View.VISIBLE);

			isShakeOpen = SharedPreferencesUtil.getBoolean(mActivity,
					"is_shake_ntf", false);
			isVoiceOpen = SharedPreferencesUtil.getBoolean(mActivity,
					"is_voice_ntf", false);

			if (!isShakeOpen) {
				shake.setBackgroundResource(R.drawable.on_btn_bg);
			} else {
				shake.setBackgroundResource(R.drawable.off_btn_bg);
			}

			if (!isVoiceOpen) {
				voice.setBackgroundResource(R.drawable.on_btn_bg);
			} else {
				voice.setBackgroundResource(R.drawable.off_btn_bg);
			}

		} else {
			mNtfBtn.setBackgroundResource(R.drawable.off_btn_bg);// 关
			isShow.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @Title: cheeckVerUpdate @Description: 检测版本更新
	 */
	private void cheeckVerUpdate() {
		// When UpdateAgent.ismIsUpdate() is true, isUpdate is called right away. Otherwise a tip
		// toast is shown first and checkUpdateVersion runs with the argument "update".
		if (UpdateAgent.ismIsUpdate()) {
			UpdateAgent.isUpdate(mActivity);
		} else {
			showToast(getString(R.string.common_uodate_tip1));
			UpdateAgent.checkUpdateVersion(mActivity, "update");
		}
	}
}
