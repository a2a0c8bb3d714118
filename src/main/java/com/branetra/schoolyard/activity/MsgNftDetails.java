/*
 * Shows a notice whose title and HTML body come from the "title" and "content" intent extras. The
 * title goes into the title bar, and the body is rendered into the details TextView through
 * Html.fromHtml.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.utils.UIHelper;

public class MsgNftDetails extends AbsActivity {

	private TextView mTextView;
	private String mTitle;
	private String mContent;
	@Override
	public void setTitleStrategy() {
		titleStrategy = new ActivityTitleStrategy(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		// getIntentData must run first because initView and initTitle read mTitle and mContent.
		getIntentData();
		initView();
		initTitle();
		initListener();
	}

	/**
	 * 获取跳转传入的数据
	 */
	private void getIntentData() {
		mTitle = getIntent().getStringExtra("title");
		mContent = getIntent().getStringExtra("content");
	}

	@Override
	protected void initView() {
		mTextView = (TextView) findViewById(R.id.nft_details);
		// Html.fromHtml turns markup in the content into styled text instead of showing the tags.
		mTextView.setText(Html.fromHtml(mContent));
	}

	@Override
	protected void initTitle() {
		getTitleTextView().setText(mTitle);
		LinearLayout leftLay = getLeftButtonLayout();
		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		// The back button only finishes this screen; nothing else on it takes input.
		imgBtn.setOnClickListener(UIHelper.finish(this));
		leftLay.addView(imgBtn);
	}

	@Override
	protected void initListener() {
	}
}
