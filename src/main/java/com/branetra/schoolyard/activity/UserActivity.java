/*
 * Shows the logged-in user's profile and lets them replace the avatar. initView fills name, class
 * and phone from MainApp.getLoginUser(), labels the name row by login type, and loads any existing
 * picture with ImageLoader. Tapping the upload text opens a dialog whose two entries call
 * ImageUtils.takePhoto or takePicture. onActivityResult crops the result of request code 1 or 2
 * with trimPhoto, and code 3 yields the cropped file. That file is posted to "/Demand/uploadpic".
 * On success the new path goes to the database, MainApp, mUserinfo and the image view, and
 * mHandler hides the dialog and shows a toast.
 */
package com.branetra.schoolyard.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.image.ImageUtils;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人信息
 */
public class UserActivity extends AbsActivity implements View.OnClickListener {

	public static final String TAG = UserActivity.class.getSimpleName();

	private ImageView mImageView; // 头像
	private TextView mTextView; // 修改头像

	/**
	 * Read once in initView; after a successful upload its picture is set to the new server path,
	 * so later reads of it in this activity see the new avatar.
	 */
	private UserInfo mUserinfo;

	/**
	 * Both codes only show msg.obj as a toast: SUCCESS carries the server message, FAILURE
	 * carries the data on failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {
				hideDialog();
				switch (msg.what) {
				case Constants.SUCCESS:
					showToast(msg.obj.toString());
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

		setContentView(R.layout.activity_user);
		initView();
		initTitle();
		initListener();
	}

	@Override
	protected void initView() {
		mUserinfo = MainApp.getLoginUser();

		// A login type other than "1" or "2" leaves the label as the layout defines it.
		if ("1".equals(MainApp.getIsLoginType())) {
			// 判断是否为学生
			findTextViewById(R.id.user_type_name).setText("学生姓名：");
		} else if ("2".equals(MainApp.getIsLoginType())) {
			// 判断是否为老师
			findTextViewById(R.id.user_type_name).setText("老师姓名：");
		}

		findTextViewById(R.id.user_name).setText(mUserinfo.getName());
		findTextViewById(R.id.user_class).setText(mUserinfo.getClassa());
		findTextViewById(R.id.user_phone).setText(mUserinfo.getTel());

		mImageView = (ImageView) findViewById(R.id.user_image);
		mTextView = (TextView) findViewById(R.id.upload_image);

		// With no picture URL, the layout's default image stays in place.
		if (!ValidateUtils.isEmpty(mUserinfo.getPic())) {
			ImageLoader.getInstance().displayImage(mUserinfo.getPic(),
					mImageView);
		}
	}

	@Override
	protected void initTitle() {
		/** 设置标题 */
		getTitleTextView().setText(R.string.user_title);

		LinearLayout leftLay = getLeftButtonLayout();
		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(UIHelper.finish(this));
		leftLay.addView(imgBtn);

	}

	@Override
	protected void initListener() {
		mTextView.setOnClickListener(this);
	}

	private TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传图像
		case R.id.upload_image:
			ShowPickDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 选择照片、拍照方式对话框
	 */
	private void ShowPickDialog() {

		// show() is called before the window's content view is replaced, so the custom layout set
		// on the window is not overwritten when the dialog is first shown.
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.item_choice_dialog);
		TextView titleTv = (TextView) window
				.findViewById(R.id.alert_dialog_title_tv);
		TextView contentTv1 = (TextView) window
				.findViewById(R.id.alert_dialog_content_tv1);
		TextView contentTv2 = (TextView) window
				.findViewById(R.id.alert_dialog_content_tv2);
		titleTv.setText(getString(R.string.dialog_title));
		contentTv1.setText(getString(R.string.dialog_photo));
		contentTv2.setText(getString(R.string.dialog_pic));

		Button ok = (Button) window.findViewById(R.id.alert_dialog_confirm_btn);
		// This button is labelled with the cancel string and only dismisses; the two content rows
		// start the actual picking.
		ok.setText(getString(R.string.dialog_cancel));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		contentTv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				ImageUtils.takePhoto(UserActivity.this);
			}
		});

		contentTv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				ImageUtils.takePicture(UserActivity.this);
			}
		});

	}

	/**
	 * 剪切头像结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// 拍照完成 回调
		case 1:
			// The camera result carries no image data. The photo is read from HEAD_URI, so data is
			// not checked here; a cancelled camera leaves no photo to crop.
			if (resultCode == RESULT_OK) {
				// The camera result is cropped from the fixed HEAD_URI rather than from anything
				// in the Intent.
				ImageUtils.trimPhoto(mActivity, ImageUtils.HEAD_URI);
			}
			break;

		// 选择相册图片
		case 2:
			// A cancelled album pick returns null data, so nothing is cropped.
			if (data != null) {
				ImageUtils.trimPhoto(this, data.getData());
			}
			break;

		// 剪切裁剪完成 回调
		case 3:
			// The crop result must carry data, because takeAvatarPath reads the cropped file from
			// it; a cancelled crop uploads nothing.
			if (data != null) {
				File headFile = ImageUtils.takeAvatarPath(data);
				uploadHeadImg(headFile);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 图像上传服务器
	 */
	private void uploadHeadImg(File file) {

		try {

			// A network and a non-null file are both required; if either is missing the
			// no-connection toast is shown.
			if (AppUtils.isConnected(this) && file != null) {

				RequestParams params = new RequestParams();
				params.put("uid", MainApp.getIsLoginUid());
				params.put("key", MainApp.getIsLoginKey());
				params.put("tid", MainApp.getIsLoginType());
				params.put("img", file);

				// The dialog is shown after params.put("img", file), so when that put throws
				// FileNotFoundException no dialog is left open; only a stack trace is printed.
				showDialog(getString(R.string.user_loading));
				HttpConnect.post("/Demand/uploadpic", params, new HttpCallBack() {

					@Override
					public void getResult(JsonResult jsonResult) {

						if ("1".equals(jsonResult
								.getStates())) {

							String headPath = jsonResult.getData();
							// The server data is the new picture path; it is written to the
							// database and MainApp before the view reloads, so screens opened
							// later see the new avatar.
							ImageUtils.recycleImage();
							// 修改数据库中的头像
							DbHelper.updataUserInfo(mActivity, headPath);
							ImageLoader.getInstance().displayImage(headPath,
									mImageView);
							MainApp.setHeadPath(headPath);
							mUserinfo.setPic(headPath);// MainApp 的登录用户

							mHandler.obtainMessage(Constants.SUCCESS,
									jsonResult.getMsg()).sendToTarget();
						} else {
							mHandler.obtainMessage(Constants.FAILURE,
									jsonResult.getData()).sendToTarget();
						}
					}
				});

			} else {
				AppUtils.showToast(this);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
