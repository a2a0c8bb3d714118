/*
 * Shows the students for the id passed in the "s_id" extra and opens a student's grade details
 * when a row is tapped. onCreate builds the views, title and click listener, then fetches the list
 * from "/Demand/score_s" with the logged-in uid, key and sid. The network callback parses the JSON
 * data into Student objects and posts SUCCESS or FAILURE to mHandler. The handler hides the
 * loading dialog and then either attaches the adapter or shows the server message. Tapping a row
 * adds the student's code to the same bundle that arrived, so "s_id" travels on to
 * GradeDetailsActivity.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.adapter.StudentAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Student;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生列表
 */
public class StudentActivity extends AbsActivity {

	private ListView mListView;
	/**
	 * Starts as an empty list, then is replaced whole by the parsed server list in the callback;
	 * the handler only reads it after SUCCESS.
	 */
	private List<Student> studentList = null;

	private StudentAdapter mAdapter;

	/**
	 * Holds the incoming extras and is reused as the extras for GradeDetailsActivity; with no
	 * extras an empty Bundle is created, so the item click can always call putString on it.
	 */
	private Bundle bundle = null;

	private String s_id;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {
				// The dialog is hidden for every message; FAILURE also shows the server's msg.
				hideDialog();

				switch (msg.what) {
				case Constants.SUCCESS:
					if (studentList != null) {
						setAdapter();
					}
					break;

				case Constants.FAILURE:
					showToast(msg.obj.toString());
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void setTitleStrategy() {
		this.titleStrategy = new ActivityTitleStrategy(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_student);
		initView();
		initTitle();
		initListener();
		// loadStudent runs after initView because it sends s_id, which initView reads from the
		// extras.
		loadStudent();
	}

	@Override
	protected void initView() {

		mListView = (ListView) findViewById(R.id.student_listview);

		studentList = new ArrayList<Student>();

		bundle = this.getIntent().getExtras();

		if (bundle != null) {
			s_id = bundle.getString("s_id");
		} else {
			bundle = new Bundle();
		}

	}

	@Override
	protected void initTitle() {
		/** 设置标题 */
		getTitleTextView().setText(R.string.student_title);

		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(UIHelper.finish(this));

		LinearLayout layLeft = getLeftButtonLayout();
		layLeft.addView(imgBtn);

	}

	@Override
	protected void initListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Student student = mAdapter.getItem(position);
				bundle.putString("s_code", student.getCode());
				openActivity(GradeDetailsActivity.class, bundle);
			}
		});
	}

	/**
	 * The adapter is built only on the first SUCCESS; a later SUCCESS leaves the existing adapter
	 * and the list object it was given in place.
	 */
	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new StudentAdapter(this, studentList);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 加载学生列表
	 */
	private void loadStudent() {
		if (AppUtils.isConnected(this)) {

			RequestParams params = new RequestParams();
			params.put("uid", MainApp.getIsLoginUid());
			params.put("key", MainApp.getIsLoginKey());
			params.put("sid", MainApp.getIsLoginSid());
			params.put("id", s_id);

			showDialog("加载中……");
			HttpConnect.get("/Demand/score_s", params, new HttpCallBack() {

				@Override
				public void getResult(JsonResult jsonResult) {

					// A states value of "1" means success; the TypeToken supplies the generic
					// List<Student> type, which a plain class literal cannot express to Gson.
					if ("1".equals(jsonResult.getStates())) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<Student>>() {
						}.getType();
						studentList = gson.fromJson(jsonResult.getData(), type);

						mHandler.obtainMessage(Constants.SUCCESS)
								.sendToTarget();
					} else {
						mHandler.obtainMessage(Constants.FAILURE,
								jsonResult.getMsg()).sendToTarget();
					}
				}
			});

		} else {
			// Without a connection no request or dialog is started, so there is nothing for the
			// handler to hide.
			AppUtils.showToast(this);
		}
	}

}
