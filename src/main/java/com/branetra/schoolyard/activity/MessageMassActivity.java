/*
 * Sends one text message to a group of contacts copied from JXTeacherContactsActivity.tempList,
 * splitting them by their is_app value. onCreate binds ChatService and then builds the recipient
 * strings (marr, isOlder, isNoOlder, msgPerson) that smsSend uses later. When the user sends,
 * is_app "1" contacts get an XMPP chat message and a local chat record, and the combined number
 * list goes to the server SMS endpoint. The message is then saved on the server and pushed. Only
 * the push request's result reaches mHandler, which closes the progress dialog and, on success,
 * finishes the screen with RESULT_OK.
 */
package com.branetra.schoolyard.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.entity.Friends;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.branetra.schoolyard.xmpp.ChatService;
import com.branetra.schoolyard.xmpp.LocalBinder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 群发消息
 */
public class MessageMassActivity extends AbsActivity {
	private String myAccountId;
	private TextView sendPerson;
	private EditText sendContent;
	private Button sendBtn;
	/**
	 * content is the trimmed text read at send time; send_type is the "mtype" intent extra,
	 * converted to a string for the save request.
	 */
	private String content, send_type;
	/**
	 * Both hold comma-separated phone numbers: isOlder goes to the server SMS request, and
	 * isNoOlder is split and sent one by one over the chat service.
	 */
	private String isOlder, isNoOlder;
	private boolean isAll = false;
	private List<Friends> friendsList = new ArrayList<Friends>();
	/**
	 * Set only when isAll is true, from the "obj" extra; it then stands in for the nickname list
	 * in both the header and the saved recipient.
	 */
	private String mclassa;
	/**
	 * marr is the push target list built in getIntentData. mtype starts as "1" and is sent as the
	 * push type.
	 */
	private String marr = "", mUserType, mtype = "1";
	private String msgPerson = "";
	private String[] arr;

	public void setTitleStrategy() {
		titleStrategy = new ActivityTitleStrategy(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass);
		// Binds through the application context, the same context onDestroy unbinds with; mService
		// is filled later and asynchronously by mConnection.
		getApplicationContext().bindService(
				ChatService.createIntent(getApplicationContext()),
				mConnection, Context.BIND_AUTO_CREATE);
		getIntentData();
		initView();
		initTitle();
		initListener();
	}

	/**
	 * Reads the extras and builds marr; does nothing beyond setting myAccountId when the activity
	 * was started without extras.
	 */
	private void getIntentData() {
		myAccountId = MainApp.getLoginUser().getUsername();
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			send_type = String.valueOf(mBundle.getInt("mtype"));
			isAll = mBundle.getBoolean("isAll");
			mUserType = mBundle.getString("userType");
			if (isAll) {
				mclassa = getIntent().getExtras().getString("obj");
			}
			// Copies the elements of the static list, so the contacts shown here are whatever the
			// contacts screen left in it before launching this one.
			friendsList.addAll(JXTeacherContactsActivity.tempList);

			// mtype is not reassigned in this class, so this runs whenever extras exist. For
			// userType "1" and aids 5 and 9, marr becomes "u5,u9,"; with "2" it becomes "t5,t9,".
			// Any other type leaves marr empty.
			if (mtype.equals("1")) {
				if (mUserType.equals("1")) {
					for (Friends mFriends : friendsList) {
						marr += "u" + mFriends.getAid() + ",";
					}
				} else if (mUserType.equals("2")) {
					for (Friends mFriends : friendsList) {
						marr += "t" + mFriends.getAid() + ",";
					}
				}
				// Drops the trailing comma, turning "u5,u9," into "u5,u9"; the length check keeps
				// an empty list from throwing.
				if (marr.length() > 0) {
					marr = marr.substring(0, marr.length() - 1);
				}
			}

		}
	}

	@Override
	protected void initView() {
		sendPerson = (TextView) findViewById(R.id.message_persion);
		sendContent = (EditText) findViewById(R.id.send_message_content);
		sendBtn = (Button) findViewById(R.id.setting_logout_btn);
		if (friendsList != null) {
			StringBuilder sb1 = new StringBuilder(); // is_app 为 1 的号码
			StringBuilder sb2 = new StringBuilder(); // is_app 为 0 的号码
			StringBuilder objBuilder = new StringBuilder(); // 昵称
			// sb2 is seeded with the logged-in user's own number, so each is_app "0" number is
			// appended after a comma, e.g. own number 111 plus contact 222 gives "111,222".
			sb2.append(MainApp.getLoginUser().getTel());
			for (Friends f : friendsList) {
				// Contacts whose is_app is neither "1" nor "0" go into no number list but still
				// appear in the nickname list below.
				if ("1".equals(f.getIs_app())) {
					if (ValidateUtils.isEmpty(sb1.toString())) {
						sb1.append(f.getTel());
					} else {
						sb1.append("," + f.getTel());
					}
				} else if ("0".equals(f.getIs_app())) {
					if (ValidateUtils.isEmpty(sb2.toString())) {
						sb2.append(f.getTel());
					} else {
						sb2.append("," + f.getTel());
					}
				}

				if (ValidateUtils.isEmpty(objBuilder.toString())) {
					objBuilder.append(f.getNickname());
				} else {
					objBuilder.append("," + f.getNickname());
				}

			}

			// The header names the class from the "obj" extra for a send to all, otherwise the
			// joined nicknames, which are also kept in msgPerson for the save request.
			if (isAll) {
				sendPerson.setText(Html.fromHtml("对 <font color=\"#0f588d\">"
						+ mclassa + "</font> 群发消息"));
			} else {
				msgPerson = objBuilder.toString();
				sendPerson.setText(Html.fromHtml("对 <font color=\"#0f588d\">"
						+ msgPerson + "</font> 群发消息"));
			}
			isOlder = sb2.toString();
			isNoOlder = sb1.toString();
		}
		Log.i("isOlder", isOlder + "-------" + isNoOlder);
	}

	@Override
	protected void initTitle() {
		getTitleTextView().setText(R.string.jxt_messge_title);
		ImageButton imgBtn = createImageButton();
		imgBtn.setImageResource(R.drawable.back);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMe();
			}
		});
		LinearLayout layLeft = getLeftButtonLayout();
		layLeft.addView(imgBtn);
	}

	@Override
	protected void initListener() {
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smsSend();
			}
		});
	}

	/**
	 * 发送消息
	 */
	private void smsSend() {
		content = sendContent.getText().toString().trim();
		// Only is_app "1" numbers go over XMPP. Every recipient gets the same JSON, built once
		// before the loop.
		if (!ValidateUtils.isEmpty(isNoOlder)) {
			ChatSend mChatSend = new ChatSend();
			mChatSend.setContent(content);
			mChatSend.setImageUrl(MainApp.getLoginUser().getPic());
			mChatSend.setNickName(MainApp.getLoginUser().getName());
			mChatSend.setSendTime(StringUtils.getCurrentTimeSS());
			mChatSend.setSendType(1);
			mChatSend.setMyUid(MainApp.getLoginUser().getUsername());
			if (MainApp.getIsLoginType().equals("1")) {
				mChatSend.setUserType("1");
			} else {
				mChatSend.setUserType(mUserType);
			}
			Type type = new TypeToken<ChatSend>() {
			}.getType();
			Gson gson = new Gson();
			String mjson = gson.toJson(mChatSend, type);

			// With no empty entries, split gives one element per number, e.g. "222,333" gives two
			// sends and two local records.
			arr = isNoOlder.split(",");
			// Empty content skips only the XMPP sends; the SMS, save and push requests below still
			// run.
			if (!StringUtils.isEmpty(content)) {
				if (arr.length > 0) {
					for (int i = 0; i < arr.length; i++) {
						// 对方帐号 data=json数据
						String strGroup = StringUtils.getUserNameToJid(arr[i],
								mUserType);
						mService.sendMessage(strGroup, mjson);
						// Stores the outgoing message locally under the recipient's number.
						chatDataSave(content, arr[i]);
					}
				}
			}
		}


		// 发送中
		showDialog("发送中……");
		// The request goes out whenever isOlder is non-empty, which the seeded own number normally
		// ensures.
		if (!ValidateUtils.isEmpty(isOlder)) {
			sendServerSMS();
		}
		// 保存要记录
		sendContent();
		// 推送消息
		sendJpushContent();
	}

	/**
	 * JPUSH消息
	 */
	private void sendJpushContent() {
		// Its callback is the only one that talks to mHandler: state "1" posts message 1, and any
		// other state posts -1.
		RequestParams params = new RequestParams();
		params.add("arr", marr);
		params.add("type", mtype);
		params.add("tid", mUserType);
		params.add("title", "有新的消息来自"+MainApp.getLoginUser().getName());
		params.add("uid", MainApp.getLoginUser().getUid());
		params.add("content", content);
		HttpConnect.get("/Index/sendPush", params, new HttpCallBack() {
			@Override
			public void getResult(JsonResult jsonResult) {
				if ("1".equals(jsonResult.getStates())) {
					mHandler.obtainMessage(1).sendToTarget();
				} else {
					mHandler.obtainMessage(-1).sendToTarget();
				}
			}
		});
	}
	/**
	 * 保存消息记录
	 */
	private void sendContent() {
		// Records the sent message on the server; the response is not inspected.
		String mid = "";
		RequestParams params = new RequestParams();
		if (isAll) {
			params.add("recipient", mclassa);
		} else {
			params.add("recipient", msgPerson);
		}
		params.add("key", MainApp.getIsLoginKey());
		params.add("uid", MainApp.getIsLoginUid());
		params.add("sid", MainApp.getIsLoginSid());
		// tid is fixed to "2" here, while the push request sends mUserType as tid.
		params.add("tid", "2");
		params.add("send_type", send_type);
		params.add("content", content);
		// Each aid is wrapped in "a" markers, so aids 5 and 9 give "a5a,a9a" after the trailing
		// comma is removed.
		for (Friends mFriends : friendsList) {
			mid += "a" + mFriends.getAid() + "a,";
		}
		if (mid.length() > 0) {
			mid = mid.substring(0, mid.length() - 1);
		}
		params.add("r_ids", mid);
		HttpConnect.post("/Demand/savemsg", params, new HttpCallBack() {
			@Override
			public void getResult(JsonResult jsonResult) {

			}
		});
	}

	/**
	 * 通过服务器发送短信
	 */
	private void sendServerSMS() {
		// The SMS text gets school plus sender name appended in parentheses; the response is
		// ignored.
		String addressMessage = MainApp.getLoginUser().getSchool()
				+ MainApp.getLoginUser().getName();// 学校＋名称
		RequestParams params = new RequestParams();
		params.add("tel", isOlder);
		params.add("content", content + "(" + addressMessage + ")");
		HttpConnect.get("/Index/getmsg", params, new HttpCallBack() {
			@Override
			public void getResult(JsonResult jsonResult) {
			}
		});

	}

	/**
	 * 本地聊天数据保存
	 */
	private void chatDataSave(String content, String userId) {
		// Builds a record of an outgoing, already-read text message from this account to userId
		// and saves it through ChatTools.
		ChatBean chatMsg = new ChatBean();
		chatMsg.setSendTime(StringUtils.getCurrentTimeSS()); // 时间
		chatMsg.setComeMsg(false);
		chatMsg.setChatContent(content); // 发送的消息
		chatMsg.setTextType(1); // 文字消息
		chatMsg.setMyUid(myAccountId); // 自己ID
		chatMsg.setUserUid(userId); // 聊天对象UID
		chatMsg.setUserUrl(MainApp.getLoginUser().getPic()); // 自己HEADURL
		chatMsg.setIsRead(1); // 已读
		// Uses the same user-type rule as the JSON sent over XMPP, so the local record and the
		// sent message agree.
		if (MainApp.getIsLoginType().equals("1")) {
			chatMsg.setUserType("1");
		} else {
			chatMsg.setUserType(mUserType);
		}
		ChatTools.addChatData(mActivity, chatMsg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press sets RESULT_OK and finishes, then still passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
			finishMe();
		return super.onKeyDown(keyCode, event);
	}

	private void finishMe() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Created during activity construction without an explicit Looper, so it handles messages on
	 * the main thread. It runs only for the push callback's 1 or -1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideDialog();
				ToastUtils.showPromptOkShort(mActivity, "消息已发送");
				// Finishes only on success; after -1 the screen stays open with its text so the
				// user can retry.
				finishMe();
				break;
			case -1:
				hideDialog();
				ToastUtils.showPromptAlertShort(mActivity, "消息发送失败");
				break;
			default:
				break;
			}
		}
	};

	// 后台服务
	protected ChatService mService;
	protected boolean mBounded;

	/**
	 * mService stays null until onServiceConnected runs, and it is set back to null on disconnect.
	 */
	protected final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (ChatService) ((LocalBinder) service).getService();
			mBounded = true;
			Log.d("ChatService", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBounded = false;
			Log.d("ChatService", "onServiceDisconnected");
		}
	};

	/**
	 * Unbinds through the application context to match the bind in onCreate; clearing friendsList
	 * empties only this activity's copy, not tempList.
	 */
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mConnection);
		friendsList.clear();
	}
}
