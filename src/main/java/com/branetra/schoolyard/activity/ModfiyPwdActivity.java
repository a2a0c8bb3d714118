/*
 * Lets the logged-in user change their password. A click on modfiy_btn reads the three fields,
 * checks them in order, and only then posts the old and new password with the login uid, key and
 * type. A server state of "1" posts Constants.SUCCESS to mHandler, which logs the user out
 * locally, opens LoginActivity and calls ActStackManager.finishActivity. Any non-empty server
 * message is shown as a toast, whatever the state.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.receiver.MyReceiver;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.utils.TagAlias;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.loopj.android.http.RequestParams;

/**
 * 修改用户密码
 */
public class ModfiyPwdActivity extends AbsActivity {

	// 输入原密码
	private EditText primevalPwd;
	// 输入新密码
	private EditText newPwd;
	// 确认新密码
	private EditText newAgainPwd;

	/**
	 * The trimmed field values, captured on each click and read by modfiyPassword.
	 */
	private String primevalStr;

	private String newStr;

	private String newAgainStr;

	public void setTitleStrategy() {
		titleStrategy = new ActivityTitleStrategy(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modfiy_pwd);
		// Registers this screen with ActStackManager, whose finishActivity is called after a
		// successful change.
		ActStackManager.addAcrivity(this);
		initView();
		initTitle();
		initListener();
	}

	@Override
	protected void initView() {
		primevalPwd = (EditText) findViewById(R.id.modfiy_pwd);
		newPwd = (EditText) findViewById(R.id.modfiy_new_pwd);
		newAgainPwd = (EditText) findViewById(R.id.modfiy_new_pwd_ok);
	}

	@Override
	protected void initTitle() {
		getTitleTextView().setText(R.string.modfiy_pwd_title);
		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(UIHelper.finish(this));
		LinearLayout layLeft = getLeftButtonLayout();
		layLeft.addView(imgBtn);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.modfiy_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						primevalStr = primevalPwd.getText().toString().trim();
						newStr = newPwd.getText().toString().trim();
						newAgainStr = newAgainPwd.getText().toString().trim();
						// Only the first failing check is reported. For example, old "a", new "b"
						// and confirm "c" show tip3, while an empty new password shows tip2 before
						// the match is tested.
						if (StringUtils.isEmpty(primevalStr)) {
							showToast(getString(R.string.modfiy_pwd_tip1));
						} else if (StringUtils.isEmpty(newStr)) {
							showToast(getString(R.string.modfiy_pwd_tip2));
						} else if (!newStr.equals(newAgainStr)) {
							showToast(getString(R.string.modfiy_pwd_tip3));
						} else {
							modfiyPassword();
						}
					}
				});
	}

	/**
	 * 提交修改密码
	 */
	private void modfiyPassword() {
		// Without a connection, only AppUtils' toast appears and no request or dialog is started.
		if (AppUtils.isConnected(this)) {
			RequestParams params = new RequestParams();
			params.put("uid", MainApp.getIsLoginUid());
			params.put("key", MainApp.getIsLoginKey());
			params.put("tid", MainApp.getIsLoginType());
			params.put("oldpwd", primevalStr);
			params.put("newpwd", newStr);
			showDialog(getString(R.string.modfiy_loading));
			HttpConnect.post("/Demand/editpwd", params, new HttpCallBack() {
				@Override
				public void getResult(JsonResult jsonResult) {
					// The dialog closes on every response, before the state is checked.
					hideDialog();
					if ("1".equals(jsonResult.getStates())) {
						mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();
					}
					if(!ValidateUtils.isEmpty(jsonResult.getMsg())){
						showToast(jsonResult.getMsg());
					}
				}
			});
		} else {
			AppUtils.showToast(mActivity);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				// Clears login state, the two stored flags and the saved user before reopening the
				// login screen, so the new password must be entered there.
				MainApp.setLogin(false);
				MainApp.setLoginUser(null);
				MyReceiver.clearNotificationById(mActivity);
				SharedPreferencesUtil.putBoolean(MainApp.getActivity(),
						"is_setTags", false);
				SharedPreferencesUtil.putBoolean(MainApp.getActivity(),
						"is_chat_login", false);
				DbHelper.deleteUser(mActivity);
				TagAlias mAlias = new TagAlias();
				// Called for both 1 and 2 with an empty value.
				mAlias.setTagAlias(mActivity, 1, "");
				mAlias.setTagAlias(mActivity, 2, "");
				openActivity(LoginActivity.class);
				ActStackManager.finishActivity();
				break;
			default:
				break;
			}
		}
	};
}
