/*
 * Home screen after login. It fills the user header, shows either the parent row or the teacher
 * row by login type, and routes each entry to its screen. On every resume it paints counts from
 * local data, then calls AppUtils.loadMainInfo to reload. The result arrives in mHandler, which
 * stores the MainInfo, saves the school notices it lists to the local table, and repaints the
 * counts. The static mainActivity is set in onCreate and cleared in onDestroy.
 */
package com.branetra.schoolyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.MsgNotificationUtils;
import com.branetra.schoolyard.entity.MainInfo;
import com.branetra.schoolyard.entity.MainInfoList;
import com.branetra.schoolyard.entity.MsgNotification;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.receiver.ChatBroadcast;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.TagAlias;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UpdateAgent;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 主界面：登录后各功能的入口。家长：通知、收件箱、成绩、考勤、家校联系；
 * 教师：通知、收件箱、成绩、OA、家校联系。点击用户信息进入设置。
 */
public class MainActivity extends AbsActivity implements View.OnClickListener {

	/** 主界面存在时不为空；推送打开的界面据此决定返回时是否先打开主界面 */
	public static MainActivity mainActivity;

	private boolean isPatriarch;
	private MainInfo mainInfo;
	/** 未读的学校通知数 */
	private int schoolNoRead = 0;
	/**
	 * Time of the last back press that showed the tip; 0 makes the first press always show it.
	 */
	private long exitTime = 0;

	private TextView tvEmail;// 收件箱
	private TextView tvNotification;// 通知
	private TextView tvGrade;// 成绩
	private TextView tvOA;// OA

	/** SUCCESS = 主页数据（MainInfo），FAILURE = 请求失败的提示 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Notices are saved before counting, so queryNoRead already sees the rows just
				// added.
				case Constants.SUCCESS :
					mainInfo = (MainInfo) msg.obj;
					saveSchoolNotice();
					showNumber();
					break;
				case Constants.FAILURE :
					// Expects msg.obj to be non-null for FAILURE.
					ToastUtils.showPromptErrorShort(mActivity, msg.obj.toString());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		isPatriarch = Constants.TYPE_PATRIARCH.equals(MainApp.getIsLoginType());

		initView();
		initListener();

		// 启动聊天保活
		Intent mIntent = new Intent(this, ChatBroadcast.class);
		mIntent.setAction(ChatBroadcast.ACTION_TRUE);
		sendBroadcast(mIntent);

		setTagAlias();
		// 不带 type：已是最新版本时不提示
		UpdateAgent.checkUpdateVersion(this, null);
	}

	@Override
	protected void initView() {
		UserInfo user = MainApp.getLoginUser();
		TextView tvClass = (TextView) findViewById(R.id.main_info_userId_tv);
		TextView tvSchool = (TextView) findViewById(R.id.main_info_userName_tv);
		// 班级和姓名（家长为孩子的姓名）
		tvClass.setText(MainApp.getIsLoginClassa() + "\t\t" + user.getName());
		tvSchool.setText(user.getSchool());

		// Exactly one of the two rows is visible, chosen by login type.
		findViewById(R.id.main_item_patriarch_tr).setVisibility(isPatriarch ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_item_teacher_notification_tr).setVisibility(isPatriarch ? View.GONE : View.VISIBLE);

		tvEmail = (TextView) findViewById(R.id.main_image_email_tv);
		tvNotification = (TextView) findViewById(R.id.main_item_notification_tv);
		// The grade count lives in a different view for parents and for teachers.
		tvGrade = (TextView) findViewById(isPatriarch ? R.id.main_item_chengji_number
				: R.id.main_item_schoolyard_chengji_tv);
		tvOA = (TextView) findViewById(R.id.main_item_schoolyard_tv);
	}

	@Override
	protected void initListener() {
		int[] ids = { R.id.main_head, R.id.main_image_email_rl, R.id.main_item_relevancy_ll,
				R.id.main_item_grade_query_ll, R.id.main_item_clocking_rl,
				R.id.main_item_tgrade_query_ll, R.id.main_item_schoolyard_rl,
				R.id.main_item_notification_rl };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/** 每次登录后设置一次推送的别名和标签（注销、修改密码时清除并把 is_setTags 置为 false） */
	private void setTagAlias() {
		// The preference flag makes this run only once, until something sets is_setTags back to
		// false.
		if (!SharedPreferencesUtil.getBoolean(this, "is_setTags", false)) {
			TagAlias mAlias = new TagAlias();
			// 别名与群发推送的接收人写法一致：家长 u+uid，教师 t+uid
			mAlias.setTagAlias(this, 2, (isPatriarch ? "u" : "t") + MainApp.getIsLoginUid());
			mAlias.setTagAlias(this, 1, MainApp.getIsLoginSid() + "," + MainApp.getIsLoginClassa());
			SharedPreferencesUtil.putBoolean(this, "is_setTags", true);
		}
	}

	/** 学校通知存到本地（已有的保留阅读状态），用于统计未读数 */
	private void saveSchoolNotice() {
		// showNumber also runs on resume before any data has arrived, so a missing MainInfo or
		// list just skips saving.
		if (mainInfo == null || mainInfo.getList() == null) {
			return;
		}
		for (MainInfoList mainList : mainInfo.getList()) {
			MsgNotification msgNotification = new MsgNotification();
			msgNotification.setLoginType(MainApp.getIsLoginType());
			msgNotification.setNid(mainList.getNid());
			msgNotification.setIsRead("1");
			msgNotification.setTell(MainApp.getLoginUser().getUsername());
			MsgNotificationUtils.addMsgNft(this, msgNotification);
		}
	}

	/**
	 * 显示各入口的数量：收件箱为未读聊天消息数，通知为未读数（msgnum 未读班级通知 + 未读学校通知），
	 * 成绩为 chengji，OA 为 oa。红色表示有未读或新内容：未读通知、收件箱未读消息、新成绩。
	 */
	private void showNumber() {
		int noticeNum = 0, gradeNum = 0, oaNum = 0;
		if (mainInfo != null) {
			List<MainInfoList> list = mainInfo.getList();
			if (list != null) {
				// schoolNoRead changes only when a list came back; otherwise it keeps its last
				// value.
				schoolNoRead = MsgNotificationUtils.queryNoRead(this, MainApp.getIsLoginType(),
						MainApp.getLoginUser().getUsername(), list);
			}
			// For example, msgnum "3" with 2 unread school notices gives 5. A missing or
			// non-numeric msgnum counts as 0.
			noticeNum = toInt(mainInfo.getMsgnum()) + schoolNoRead;
			gradeNum = toInt(mainInfo.getChengji());
			oaNum = toInt(mainInfo.getOa());
		}
		int chatNum = ChatTools.quryNoReand(this, MainApp.getLoginUser().getTel(), MainApp.getIsLoginType(),
				Constants.CHAT_MSG_UNREAD);
		// The new-grade flag is keyed by username plus login type, so user "a" with type "1" reads
		// key "a1". Grade turns red only from this flag, never from its count.
		boolean newGrade = SharedPreferencesUtil.getBoolean(this,
				MainApp.getLoginUser().getUsername() + MainApp.getIsLoginType(), false);
		showNumber(tvEmail, chatNum, chatNum > 0);
		showNumber(tvNotification, noticeNum, noticeNum > 0);
		showNumber(tvGrade, gradeNum, newGrade);
		// OA is never marked new, so it shows only when its count is above zero.
		showNumber(tvOA, oaNum, false);
	}

	private void showNumber(TextView tv, int number, boolean isNew) {
		// Hidden only when there is no count and nothing new. A new grade with count 0 shows an
		// empty highlighted box.
		tv.setVisibility(number > 0 || isNew ? View.VISIBLE : View.GONE);
		tv.setText(number > 0 ? String.valueOf(number) : "");
		tv.setBackgroundColor(isNew ? 0xFFE53935 : 0x33000000);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both give
	 * 0.
	 */
	private static int toInt(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 头像每次显示（个人信息里可能换过）
		String pic = MainApp.getLoginUser().getPic();
		if (!ValidateUtils.isEmpty(pic)) {
			ImageLoader.getInstance().displayImage(pic, (ImageView) findViewById(R.id.main_info_user_img));
		}
		// 先显示本地记录的小红点，再重新加载数量
		showNumber();
		AppUtils.loadMainInfo(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_head :// 设置
				openActivity(SettingActivity.class);
				break;
			case R.id.main_image_email_rl :// 收件箱
				openActivity(InboxActivity.class);
				break;
			case R.id.main_item_relevancy_ll :// 家校联系
				openActivity(JXConnActivity.class);
				break;
			case R.id.main_item_grade_query_ll :
			case R.id.main_item_tgrade_query_ll :// 成绩
				openActivity(GradeQueryActivity.class);
				break;
			case R.id.main_item_clocking_rl :// 考勤
				openActivity(AttendanceRecordActivity.class);
				break;
			case R.id.main_item_schoolyard_rl :// OA
				openActivity(OAActivity.class);
				break;
			case R.id.main_item_notification_rl :// 通知：左边班级通知，右边学校通知
				Bundle bundle = new Bundle();
				bundle.putSerializable("notf_data", mainInfo);
				// mainInfo is null until the first load succeeds; before that the bundle carries a
				// null notice object and false.
				bundle.putBoolean("left_notice_number", mainInfo != null && toInt(mainInfo.getMsgnum()) > 0);
				bundle.putBoolean("right_notice_number", schoolNoRead > 0);
				openActivity(NewNoticeActivity.class, bundle);
				break;
		}
	}

	/** 两秒内按两次返回键退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press, or any press more than 2000 ms after the last tip, shows the tip
			// and restarts the window. A second press within 2000 ms closes every activity held by
			// ActStackManager.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.showPromptAlertShort(this, getString(R.string.app_exit_tips));
				exitTime = System.currentTimeMillis();
			} else {
				ActStackManager.killAllActivity();
			}
			// Consumes the back key in both branches, so the activity is never finished by the
			// default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super, so the static field does not keep a destroyed activity.
		mainActivity = null;
	}
}
