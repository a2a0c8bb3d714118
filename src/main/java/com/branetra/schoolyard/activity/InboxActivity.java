/*
 * Shows the inbox as two tabs, each click swapping a new fragment into R.id.container, with a red
 * dot beside each tab. In onResume a Timer posts DOT to mHandler every second. The handler runs on
 * the UI thread and re-reads the "left_msg_number" and "right_msg_number" preference flags to
 * redraw both dots. onPause cancels the timer. The "JPush" extra is read once in onCreate and
 * decides where both the title back button and the hardware back key lead.
 */
package com.branetra.schoolyard.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.fragment.InboxPatriarchFragment;
import com.branetra.schoolyard.fragment.InboxTeacherFragment;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 站内信：左边为 InboxPatriarchFragment，右边为 InboxTeacherFragment。
 * 可由推送打开（"JPush"），此时返回键回到主界面。
 */
public class InboxActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Message code the timer posts; handleMessage ignores any other value.
	 */
	private static final int DOT = 0x002000;

	/**
	 * Set once in onCreate and read afterwards by the back button and onKeyDown.
	 */
	private boolean isJPush = false;

	private TextView tvLeft;// 左边
	private TextView tvRight;// 右边

	private FragmentManager fm;

	private Timer timer;

	/** 小红点按两个 Fragment 留下的 "left_msg_number" / "right_msg_number" 每秒刷新 */
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the UI thread, so messages run there and may
		// touch the tab views.
		public void handleMessage(Message msg) {
			if (msg.what == DOT) {
				showRemenber();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inbox);

		ActStackManager.addAcrivity(this);

		// Must be read before initTitle, because the back button's listener is built from this
		// value when it is created.
		isJPush = getIntent().getBooleanExtra("JPush", false);

		initView();
		initTitle();
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.inbox_student);
		tvRight = (TextView) findViewById(R.id.inbox_school);
		// Only the left tab starts selected, which matches the fragment added just below.
		tvLeft.setSelected(true);// 左边为默认选中
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		fm = getSupportFragmentManager();
		fragmentReplace(new InboxPatriarchFragment());
		// Paints the dots from the stored flags right away; after that the timer keeps them
		// current.
		showRemenber();
	}

	private void initTitle() {
		TextView mTitleTextView = (TextView) findViewById(R.id.custom_title);
		mTitleTextView.setText(R.string.inbox_title);// 标题

		LinearLayout layLeft = (LinearLayout) findViewById(R.id.custom_left_layout);
		ImageButton imgBtn = new ImageButton(this);
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setPadding(0, 0, 30, 0);
		imgBtn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imgBtn.setBackgroundResource(R.color.transparent);
		imgBtn.setOnClickListener(UIHelper.finish(InboxActivity.this, isJPush));
		layLeft.addView(imgBtn);
	}

	/** 两个标签各自显示或清除右边的小红点 */
	private void showRemenber() {
		showRemenber(SharedPreferencesUtil.getBoolean(this, "left_msg_number", false), tvLeft);
		showRemenber(SharedPreferencesUtil.getBoolean(this, "right_msg_number", false), tvRight);
	}

	/**
	 * A false flag leaves dot null, and passing null as the right drawable removes a dot drawn
	 * earlier.
	 */
	private void showRemenber(boolean flage, TextView mTextView) {
		Drawable dot = null;
		if (flage) {
			dot = getResources().getDrawable(R.drawable.chat_voice_unread_bg);
			// setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds
			// variant, so the minimum size is set first.
			dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
		}
		mTextView.setCompoundDrawables(null, null, dot, null);
	}

	private void fragmentReplace(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes the fragment already in the container. Each tab click passes a fresh
		// instance, so a fragment's state is not kept across tab switches.
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.inbox_student :// 点击左边
				tvLeft.setSelected(true);
				tvRight.setSelected(false);
				fragmentReplace(new InboxPatriarchFragment());
				break;
			case R.id.inbox_school :// 点击右边
				tvRight.setSelected(true);
				tvLeft.setSelected(false);
				fragmentReplace(new InboxTeacherFragment());
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is needed on each resume because a cancelled Timer cannot be scheduled
		// again. Delay 0 and period 1000 ms give one refresh at once, then one per second.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so it only posts a message and leaves
				// all view work to mHandler.
				mHandler.obtainMessage(DOT).sendToTarget();
			}
		}, 0, 1000);
	}

	@Override
	protected void onPause() {
		// Stops the ticks while the screen is not in front; onResume starts a new timer.
		timer.cancel();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 推送打开且主界面不在时，返回主界面而不是直接退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isJPush && MainActivity.mainActivity == null) {
				UIHelper.openActivity(InboxActivity.this, isJPush);
			} else {
				finish();
			}
			// Returning true consumes the key, so the default back handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
