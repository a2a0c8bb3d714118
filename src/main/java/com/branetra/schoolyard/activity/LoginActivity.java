/*
 * Either skips login or builds the login screen. If a saved UserInfo is found in the local
 * database, it is loaded into MainApp and the user goes straight to MainActivity. Otherwise the
 * screen builds one RadioButton tab per title over a ViewPager of login pages. The tabs and the
 * pager drive each other: checking a tab moves the pager, selecting a page checks its tab, and
 * scrolling slides the indicator.
 */
package com.branetra.schoolyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.LoginFragmentPagerAdapter;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.ValidateUtils;

/**
 * 登录界面：上方家长/教师两个标签，下方每页一个 LoginFragment。
 * 本地存有上次登录的用户时直接进入主界面。
 */
public class LoginActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	/** 标签标题：位置 0 为家长（type "1"），1 为教师（type "2"） */
	public static String[] tabTitle;

	private RadioGroup rgNavContent;
	private ImageView ivNavIndicator;
	private ViewPager mViewPager;
	/** 每个标签和下方指示条的宽度 */
	private int indicatorWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserInfo userInfo = DbHelper.queryUserInfoData(this);
		// finish plus return ends onCreate before setContentView, so this screen never shows for a
		// saved user.
		if (!ValidateUtils.isEmpty(userInfo)) {
			MainApp.setLoginUser(userInfo);
			MainApp.setLogin(true);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		// Must be filled before initView, which sizes the tabs from its length.
		tabTitle = new String[] { getString(R.string.login_patriarch),
				getString(R.string.login_teacher) };
		initView();
	}

	private void initView() {
		rgNavContent = (RadioGroup) findViewById(R.id.rg_nav_content);
		ivNavIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		// Splits the screen width evenly; for example, 1080 px over 2 tabs gives 540 px for each
		// tab and for the indicator.
		indicatorWidth = AppUtils.getScreenWidth(this) / tabTitle.length;
		ivNavIndicator.getLayoutParams().width = indicatorWidth;

		// 标签的 id 即页码
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
			// Ids 0 and 1 double as page indices; onCheckedChanged passes the checked id straight
			// to setCurrentItem.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new RadioGroup.LayoutParams(indicatorWidth,
					RadioGroup.LayoutParams.MATCH_PARENT));
			rgNavContent.addView(rb);
		}
		// Checked before the listener is attached, so this first check does not move the pager.
		rgNavContent.check(0);
		rgNavContent.setOnCheckedChangeListener(this);

		mViewPager.setAdapter(new LoginFragmentPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Position plus offset is the fractional page. Halfway from page 0 to page 1 with 540
			// px tabs puts the indicator at 0.5 × 540 = 270 px.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 指示条跟着页面滑动
				ivNavIndicator.setTranslationX((position + positionOffset) * indicatorWidth);
			}

			@Override
			public void onPageSelected(int position) {
				// This check fires onCheckedChanged, which asks for the page already shown, so the
				// round trip stops here.
				rgNavContent.check(position);
			}
		});
	}

	/** 点击标签翻到对应的页 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mViewPager.setCurrentItem(checkedId);
	}
}
