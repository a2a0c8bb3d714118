/*
 * Shows a two-tab notice screen whose container holds a TeacherNoticeFragment (left tab, the
 * default) or a SchoolNoticeFragment (right tab). onCreate reads the intent in initData before
 * initView and initTitle run, because both read isJPush and the red-dot flags. The "JPush" extra
 * marks a launch from a push message. It decides whether mainInfo is read and how back navigation
 * behaves. Tab clicks swap fragments through fragmentReplace, which replaces the current fragment
 * and does not add to the back stack.
 */
package com.branetra.schoolyard.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.entity.MainInfo;
import com.branetra.schoolyard.fragment.SchoolNoticeFragment;
import com.branetra.schoolyard.fragment.TeacherNoticeFragment;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.UIHelper;

public class NewNoticeActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Read from the "notf_data" extra only when isJPush is false, so on push launches it stays
	 * null and null is what SchoolNoticeFragment receives.
	 */
	private MainInfo mainInfo;

	private boolean isJPush = false;

	private Context mContext;

	private TextView tvLeft;// 左边
	private TextView tvRight;// 右边

	private FragmentManager fm;
	private TeacherNoticeFragment mTeacherNoticeFragment;// 学生消息

	/**
	 * Both flags come from intent extras. True shows the red-dot drawable beside the matching tab
	 * label.
	 */
	boolean rightFlage = false;// 教务处小红点提醒
	boolean leftFlage = false;// 班级小红点提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_new);

		ActStackManager.addAcrivity(this);

		mContext = this;

		isJPush = getIntent().getBooleanExtra("JPush", false);

		initData();
		initView();
		initTitle();
		initListener();
	}

	private void initData() {
		if (!isJPush) {
			mainInfo = (MainInfo) getIntent().getSerializableExtra("notf_data");
		}
		leftFlage = getIntent().getBooleanExtra("left_notice_number", false);
		rightFlage = getIntent().getBooleanExtra("right_notice_number", false);
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.inbox_student);
		tvRight = (TextView) findViewById(R.id.inbox_school);
		tvLeft.setSelected(true);// 左边为默认选中

		fm = getSupportFragmentManager();

		mTeacherNoticeFragment = new TeacherNoticeFragment();
		// Only the first fragment is kept in this field. Later left-tab clicks each build a new
		// TeacherNoticeFragment.
		fragmentReplace(mTeacherNoticeFragment);// 默认为班级通知

		showRemenber(leftFlage, tvLeft);
		showRemenber(rightFlage, tvRight);

		// Only login types "1" and "2" rename the left tab. Any other value keeps the label from
		// the layout.
		if (MainApp.getIsLoginType().equals("1")) {
			tvLeft.setText("班级通知");
		} else if (MainApp.getIsLoginType().equals("2")) {
			tvLeft.setText("处室通知");
		}
	}

	private void initTitle() {
		TextView mTitleTextView = (TextView) findViewById(R.id.custom_title);
		mTitleTextView.setText(R.string.notice_title);// 标题

		LinearLayout layLeft = (LinearLayout) findViewById(R.id.custom_left_layout);// 左边添加布局
		ImageButton imgBtn = new ImageButton(this);
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setPadding(0, 0, 30, 0);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imgBtn.setLayoutParams(params);
		imgBtn.setBackgroundResource(R.color.transparent);
		// Passing isJPush lets the title back button take the same push-aware exit as the hardware
		// back key.
		imgBtn.setOnClickListener(UIHelper.finish(NewNoticeActivity.this,
				isJPush));
		layLeft.addView(imgBtn);
	}

	private void initListener() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	private void showRemenber(boolean flage, TextView mTextView) {
		Drawable nav_up = getResources().getDrawable(
				R.drawable.chat_voice_unread_bg);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without this the dot has zero size. Passing all nulls removes a dot
		// shown earlier.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		if (flage) {
			mTextView.setCompoundDrawables(null, null, nav_up, null);
		} else {
			mTextView.setCompoundDrawables(null, null, null, null);
		}
	}

	private void fragmentReplace(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.inbox_student :// 点击左边
				tvLeft.setSelected(true);
				tvRight.setSelected(false);
				fragmentReplace(new TeacherNoticeFragment());
				break;
			case R.id.inbox_school :// 点击右边
				tvRight.setSelected(true);
				tvLeft.setSelected(false);
				// A new fragment is built on every right-tab click. isJPush and mainInfo are
				// handed to it through newInstance before the swap.
				SchoolNoticeFragment mSchoolNoticeFragment = new SchoolNoticeFragment();
				mSchoolNoticeFragment.newInstance(isJPush, mainInfo);
				fragmentReplace(mSchoolNoticeFragment);
				break;
		}
	}

	@Override
	protected void onPause() {
		fm.popBackStack();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// The back key is always consumed, because the method returns true. From a push launch
		// with no MainActivity instance, UIHelper.openActivity is called instead of finish. Other
		// keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isJPush) {
				if (MainActivity.mainActivity == null) {
					UIHelper.openActivity(NewNoticeActivity.this, isJPush);
				} else {
					finish();
				}
			} else {
				finish();
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

}
