/*
 * Shows one teacher notice passed in the "noticeData" extra and reports it to the server. onCreate
 * reads the extra before initView and loadData, because both test mTeacherNotice. When it is null,
 * the text views keep their layout values and no request is sent.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.entity.TeacherNotice;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.UIHelper;
import com.loopj.android.http.RequestParams;

public class NoticeDetailsActivity extends AbsActivity {
	
	private TextView noticesPerson ;
	private TextView noticesTime ;
	private TextView noticesContent ;
	
	/**
	 * The Serializable notice from the intent, or null when the extra is missing.
	 */
	private TeacherNotice mTeacherNotice ;
	
	@Override
	public void setTitleStrategy() {
		titleStrategy = new ActivityTitleStrategy(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notices_details);
		
		getIntentData();
		initView();
		initTitle();
		loadData() ;
	}

	private void getIntentData() {
		mTeacherNotice = (TeacherNotice)getIntent().getSerializableExtra("noticeData") ;
		
	}

	@Override
	protected void initView() {
		noticesPerson = (TextView)findViewById(R.id.notices_person) ;
		noticesTime = (TextView)findViewById(R.id.notices_time) ;
		noticesContent = (TextView)findViewById(R.id.notices_content) ; 
		if (mTeacherNotice != null) {
			noticesPerson.setText(mTeacherNotice.getSend()); 
			noticesTime.setText(mTeacherNotice.getAddtime()); 
			noticesContent.setText(mTeacherNotice.getRemark());
		}
	}
	
	private void loadData() {
		if (mTeacherNotice != null) {
			RequestParams params = new RequestParams();
			params.add("key", MainApp.getIsLoginKey());
			params.add("uid", MainApp.getIsLoginUid());
			params.add("sid", MainApp.getIsLoginSid());
			params.add("tid", MainApp.getIsLoginType());
			params.add("id", mTeacherNotice.getId());
			// Sends the login key, uid and sid, the login type as "tid", and the notice id. The
			// callback ignores the response, so a failed request changes nothing on screen and
			// shows no message.
			HttpConnect.get("/Demand/readmsg", params,  new HttpCallBack() {
				@Override
				public void getResult(JsonResult jsonResult) {
				}
			});
		}
	}

	
	@Override
	protected void initTitle() {
		// getTitleTextView, createImageButton and getLeftButtonLayout come from AbsActivity. The
		// back button simply finishes this activity, with no push-aware handling.
		getTitleTextView().setText("消息详情");

		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(UIHelper.finish(NoticeDetailsActivity.this));
		LinearLayout layLeft = getLeftButtonLayout();
		layLeft.addView(imgBtn);
	}

}
