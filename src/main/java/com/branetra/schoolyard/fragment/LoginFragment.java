package com.branetra.schoolyard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.fragment.base.AbsFragment;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class LoginFragment extends AbsFragment implements View.OnClickListener {

	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_ERROR = 0x002000;
	private static final int LOGIN_OK_START = 0x001000;

	private Activity mActivity;
	private EditText etAccount;
	private EditText etPassword;
	private String userPassword;
	private String userAccount;
	private TextView tip;
	private Button btnLogin;
	private UserInfo mUserInfo;
	private String loginType ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View loginView = inflater.inflate(R.layout.fragment_login, null);
		etAccount = (EditText) loginView.findViewById(R.id.login_account);
		etPassword = (EditText) loginView.findViewById(R.id.login_password);
		tip = (TextView) loginView.findViewById(R.id.login_tip);
		btnLogin = (Button) loginView.findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		return loginView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		ActStackManager.addAcrivity(mActivity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			loginType = bundle.get("type").toString();
		}
		
		if ("1".equals(loginType)) {
		    tip.setVisibility(View.VISIBLE);
			btnLogin.setText("确认家长登陆");
		} else {
		    tip.setVisibility(View.INVISIBLE);
			btnLogin.setText("确认教师登陆");
		}
	}

	private boolean checkData() {
		userAccount = etAccount.getText().toString();
		userPassword = etPassword.getText().toString();
		if (!ValidateUtils.isEmpty(userAccount)) {
			if(!ValidateUtils.isEmpty(userPassword)){
				return true ;
			}else{
				showToast(R.string.login_pwd_empty_error);
			}
		}else{
			showToast(getString(R.string.login_name_empty_error));
		}
		return false;
	}

	private void login() {
		if(checkData()){
		    if(AppUtils.isConnected(mActivity)){
		    	RequestParams params = new RequestParams();
		    	params.add("tel", userAccount);
		    	params.add("pwd", userPassword);
		    	params.add("tid", loginType);
		    	params.add("source", "1");
		    	params.add("desc", ""+getHandSetInfo());
		    	showDialog(getString(R.string.login_loading));
		    	HttpConnect.post("/Index/login", params, new HttpCallBack() {
					@Override
					public void getResult(JsonResult jsonResult) {
						if ("1".equals(jsonResult.getStates())) {
							Gson gson = new Gson();
			    			Type type = new TypeToken<UserInfo>() {  }.getType();
			    			mUserInfo = gson.fromJson(jsonResult.getData(), type);
			    			mUserInfo.setLogintype(loginType);
			    			mUserInfo.setKey(userPassword);
			    			mUserInfo.setUsername(userAccount);
			    			DbHelper.addUserInfo(mActivity, mUserInfo);
			    			MainApp.setLoginUser(mUserInfo);
			    			MainApp.setLogin(true);
			    			mHandler.obtainMessage(LOGIN_OK_START).sendToTarget();
						}else{
							mHandler.obtainMessage(LOGIN_ERROR, jsonResult.getMsg()).sendToTarget();
						}
					}
				});
		    }else{
		        AppUtils.showToast(mActivity);
		    }
		}
	}
	
	private String getHandSetInfo(){
		String handSetInfo = "手机型号:" +Build.MODEL 
		+",系统版本:"+Build.VERSION.RELEASE 
		+",软件版本:"+getVersion(mActivity) ;
		return handSetInfo ;
	}
	
	public static String getVersion(Context context)
	{
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			return version ;
		}catch (PackageManager.NameNotFoundException e) {
			return "Unknown" ;
		}
		
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN_ERROR:
					hideDialog();
					showToast(msg.obj.toString());
					break ;
				case LOGIN_SUCCESS:
					hideDialog();
					Intent intent = new Intent();
					intent.setClass(mActivity, MainActivity.class);
					startActivity(intent);
					mActivity.finish();
					break;
				case LOGIN_OK_START:
					mHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 2000);
					break ;
			}
		};
	};

	@Override
	public void onClick(View view) {
		if (view == btnLogin) {
			login();
		}
	}

}
