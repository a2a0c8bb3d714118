/*
 * Chat screen for a one-to-one conversation: it shows stored history from ChatTools, sends text
 * and hold-to-talk voice messages through a bound ChatService, and reloads the list every second
 * while resumed. Text goes out directly from onClick, then SEND_MESSAGE_BACK on the main-thread
 * uIhandler adds the bubble and stores it. Voice takes a longer path. A press schedules
 * StartRecordRunnable, and the release (or the timeout watchdog) stops the recorder.
 * ENCODE_AND_SEND_VOICE_MSG then moves encoding, FTP upload and sending to the MyHandlerThread
 * looper, which reports back with ENCODE_AND_SEND_VOICE_MSG_BACK. The volatile press counters and
 * mIsVoiceMsgOnProcessing keep presses, recordings and pending sends from overlapping, and the
 * background thread also fills msgContent and userUrl.
 */
package com.branetra.schoolyard.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.adapter.ChatAdapter;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.bean.ChatSend;
import com.branetra.schoolyard.bean.MsgContent;
import com.branetra.schoolyard.configs.Configs;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.utils.DialogUtils;
import com.branetra.schoolyard.utils.FtpTools;
import com.branetra.schoolyard.utils.GetSystemInfo;
import com.branetra.schoolyard.utils.LoadingDialog;
import com.branetra.schoolyard.utils.StringUtils;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.VoicePlayUtils;
import com.branetra.schoolyard.utils.VoiceRecorder;
import com.branetra.schoolyard.xmpp.ChatService;
import com.branetra.schoolyard.xmpp.LocalBinder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONStringer;

/**
 * 好友聊天页面
 */
public class FriendsChatActivity extends AbsActivity implements View.OnClickListener{
	/**
	 * BACK_MESSAGE and ENCODE_AND_SEND_VOICE_MSG go to myHandler on the background looper; the
	 * codes ending in _BACK and SEND_MESSAGE_BACK go to uIhandler on the main thread.
	 */
	private static final int BACK_MESSAGE = 4;
	private static final int BACK_MESSAGE_BACK = 5;
	private static final int ENCODE_AND_SEND_VOICE_MSG = 9;
	private static final int ENCODE_AND_SEND_VOICE_MSG_BACK = 10;
	private static final int SEND_MESSAGE_BACK = 2;
	protected static final String TAG = "FriendsChat";
	private ChatAdapter chatAdapter;
	private List<ChatBean> chatList;
	private ListView chatListView;
	private TextView leftBack;
	private TextView chatTitle;
	private EditText chatContent;
	private ImageButton mRightBut;
	private Button sendBtn;
	/**
	 * Own account name, copied from userInfo.getUsername(); it is stamped as MyUid on every bubble
	 * built here.
	 */
	private String myAccountId;
	/**
	 * Friend's display name and id, read from the intent extras "name" and "aid"; userId is the
	 * peer for every ChatTools query and bubble.
	 */
	private String titleName, userId;
	private UserInfo userInfo;
	/**
	 * Destination address built from userId and userType in initComponent; every outgoing text and
	 * voice JSON is sent to it.
	 */
	private String strGroup;
	private Activity mActivity;
	private Handler uIhandler;
	private MsgContent msgContent;
	private Handler myHandler;
	private MyHandlerThread handlerThread;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Friend's avatar URL, overwritten by each message parsed on the background thread and read on
	 * the main thread when an incoming bubble is built.
	 */
	private String userUrl;
	/**
	 * Friend's type from the intent; queries and outgoing messages use it unless the own login
	 * type is "1", in which case "1" is passed instead.
	 */
	private String userType;
	/**
	 * History page passed to every ChatTools.getSingleChatData call; a pull-to-refresh adds one,
	 * deleting the history puts it back to 0, and the timer keeps querying whatever page is
	 * current.
	 */
	private int mCurrentPage=0;
    private PullToRefreshListView mPullRefreshView;
    private boolean isAppOpen=false;
	
	/**
	 *  Button down start record
	 */
	private static final int START_RECORD_DELAY_MILLIS = 500;

	/**
	 *  Minimum record duration to send
	 */
	private static final int RECORD_DURATION_MILLIS_MIN = 1000;
	/**
	 * Bundle key that carries the measured recording length from stopRecordVoice to the background
	 * encode step.
	 */
	private static final String BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS = "recordDurationMillis";
	
	/**
	 * True from ACTION_DOWN on the voice button until stopRecordVoice runs, whether by release or
	 * by the watchdog.
	 */
	private volatile boolean mIsPopVoiceBtnPressed;
	private volatile long mStartRecordTimeMillis;
	/**
	 * Down and up counts of the voice button; StartRecordRunnable keeps the down count it was
	 * created with and records only if exactly that press is still held, that is downCount ==
	 * upCount + 1.
	 */
	private volatile int mPopVoiceBtnDownCount;
	private volatile int mPopVoiceBtnUpCount;
	/**
	 * Keeps at most one StartRecordRunnable queued; it is cleared when that runnable runs,
	 * whatever it decides.
	 */
	private volatile boolean mIsStartRecordOnPending;
	/**
	 * Set when recording starts and kept through encode, upload and send; while true a new press
	 * only shows a wait toast, and the failure, too-short and no-network paths clear it.
	 */
	private volatile boolean mIsVoiceMsgOnProcessing;
	protected boolean mBounded;
	private final VoiceRecorder mVoiceRecorder = new VoiceRecorder();
	/**
	 * One shared instance, so that removeCallbacks in stopRecordVoice and onPause finds the exact
	 * runnable that was posted.
	 */
	private final StartRecordWatchRunnable mStartRecordWatchRunnable = new StartRecordWatchRunnable();
	private LoadingDialog mLoadingDialog;
	protected ChatService mService;	
	private Button keyboardBigBtn;
	private Button popVoiceBtn;
	private View mStartRecordView;
	/**
	 * mService stays null until the service is connected and returns to null on disconnect;
	 * onClick checks for that before sending text.
	 */
	protected final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBounded = false;
			Log.d(ChatService.class.getSimpleName(), "onServiceDisconnected");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to LocalBinder to reach the ChatService instance in the same
			// process.
			mService = ((LocalBinder<ChatService>) service).getService();
			mBounded = true;
			Log.d(ChatService.class.getSimpleName(), "onServiceConnected");

		}

	};
	
	private synchronized long getStartRecordTimeMillis() {
		return mStartRecordTimeMillis;
	}

	private synchronized void setStartRecordTimeMillis(long mStartRecordTimeMillis) {
		this.mStartRecordTimeMillis = mStartRecordTimeMillis;
	}

	private synchronized int  getPopVoiceBtnDownCount() {
		return mPopVoiceBtnDownCount;
	}

	/**
	 * Counter updates go through synchronized methods because ++ on a volatile field is a separate
	 * read and write, not one atomic step.
	 */
	private synchronized void addPopVoiceBtnDownCount() {
		this.mPopVoiceBtnDownCount ++;
	}

	private synchronized int getPopVoiceBtnUpCount() {
		return mPopVoiceBtnUpCount;
	}

	private synchronized void addPopVoiceBtnUpCount() {
		this.mPopVoiceBtnUpCount ++;
	}
	
	/**
	 * The order matters: userInfo must be loaded before getIntentData reads its username, the
	 * intent data before initComponent sets the title and strGroup, and the views before initData
	 * attaches the adapter; uIhandler is built next and addListener comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends_chat);
		// Bound through the application context, so onDestroy must unbind through the same
		// context; BIND_AUTO_CREATE starts ChatService if it is not running.
		getApplicationContext().bindService(ChatService.createIntent(getApplicationContext()), mConnection, Context.BIND_AUTO_CREATE);
		mActivity = this;
		userInfo = DbHelper.queryUserInfoData(mActivity);
		hideAutoSoftInput(getWindow());
		// While this screen is in front, the hardware volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getIntentData();
		initComponent();
		initData();
		// Progress dialog shown while a voice message is uploaded; it is closed when the voice
		// result arrives.
		mLoadingDialog = new LoadingDialog(mActivity,"发送中……");
		
		uIhandler = new Handler(new Handler.Callback() {
			// Runs on the main thread and turns each result into a ChatBean that is appended to
			// chatList, after which the list scrolls to the last row.
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_MESSAGE_BACK:
					ChatBean sentMsg = new ChatBean();
					sentMsg.setSendTime(StringUtils.getCurrentTimeSS());
					sentMsg.setComeMsg(false);
					// The text is taken from the input box, not from msg.obj, and the box is
					// cleared right after.
					sentMsg.setChatContent(chatContent.getText().toString());
					sentMsg.setTextType(1);//1代表文本
					sentMsg.setMyUid(myAccountId);
					sentMsg.setUserUid(userId);
					sentMsg.setUserUrl(userInfo.getPic());
					sentMsg.setIsRead(1);//1代表已读 0代表未读
					if(userInfo.getLogintype().equals("1")){
						sentMsg.setUserType("1");
					}else{
						sentMsg.setUserType(userType);
					}
					chatList.add(sentMsg);
					chatContent.setText("");
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatList.size() - 1);
					// Only own messages are stored here; neither incoming branch below calls
					// ChatTools.addChatData.
					ChatTools.addChatData(mActivity,sentMsg);
					break;
				case BACK_MESSAGE_BACK:
					ChatBean chatMsg = new ChatBean();
					chatMsg.setSendTime(StringUtils.getCurrentTimeSS());
					chatMsg.setComeMsg(true);
					chatMsg.setChatContent(msg.obj.toString());
					chatMsg.setTextType(1);//1代表文本
					chatMsg.setUserUrl(userUrl);
					chatMsg.setMyUid(myAccountId);
					chatMsg.setUserUid(userId);
					chatMsg.setIsRead(1);//1代表已读 0代表未读
					chatList.add(chatMsg);
					chatContent.setText("");
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatList.size() - 1);
					break;
				case ENCODE_AND_SEND_VOICE_MSG_BACK:
					// Every ENCODE_AND_SEND_VOICE_MSG_BACK clears the busy flag and closes the
					// dialog. obj is a boxed Integer: 0 means our voice was uploaded and sent, 2
					// means a voice message was received, and 1 (upload failed or not connected) or
					// -2 (encode failed) shows the failure prompt.
					mIsVoiceMsgOnProcessing = false;
					mLoadingDialog.cancel();
					// For own voice the "msg" value is the {path, sec} JSON; for received voice it
					// is the sender's content, with its send time under "time".
					String voiceMsg = msg.getData().getString("msg");
					ChatBean voiceChatMsg = new ChatBean();
					voiceChatMsg.setChatContent(voiceMsg);
					voiceChatMsg.setTextType(2);//1代表文本 2代表语音
					voiceChatMsg.setIsRead(1);//1代表已读 0代表未读
					voiceChatMsg.setIsDownload(0);//1代表已经下载 0未下载
					// Random id for the new voice bubble; it can be any int, negative included.
					voiceChatMsg.setId(new Random().nextInt());
					voiceChatMsg.setMyUid(myAccountId);
					voiceChatMsg.setUserUid(userId);
					chatContent.setText("");
					if((Integer)msg.obj==0){//自己发送的语音
						voiceChatMsg.setIsPlayed(1);// 1已经播放 0未播放
						voiceChatMsg.setUserUrl(userInfo.getPic());
						if(userInfo.getLogintype().equals("1")){
							voiceChatMsg.setUserType("1");
						}else{
							voiceChatMsg.setUserType(userType);
						}
						voiceChatMsg.setSendTime(StringUtils.getCurrentTimeSS());
						voiceChatMsg.setComeMsg(false);
						chatList.add(voiceChatMsg);
						chatAdapter.notifyDataSetChanged();
						chatListView.setSelection(chatList.size() - 1);
						ChatTools.addChatData(mActivity,voiceChatMsg);
					}else if((Integer)msg.obj==2){//收到的语音
						voiceChatMsg.setIsPlayed(0);// 1已经播放 0未播放
						voiceChatMsg.setUserUrl(userUrl);
						String voiceTime = msg.getData().getString("time");
						voiceChatMsg.setSendTime(voiceTime);
						voiceChatMsg.setComeMsg(true);
						chatList.add(voiceChatMsg);
						chatAdapter.notifyDataSetChanged();
						chatListView.setSelection(chatList.size() - 1);
					}else{
						ToastUtils.showPromptFail(mActivity);
					}
					
					
					break;
				}

				// Returning false lets the Handler fall through to its own handleMessage, which
				// does nothing for this plain Handler.
				return false;
			}
		});

		addListener();
	}
	
	/**
	 * 实时获取最新的数据
	 */
	private void lanuchRealTimeTrackTime() {
		// Timer and task are built only when null; cancleTask nulls both in onPause, so every
		// onResume gets a fresh pair, as a cancelled TimerTask cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The Timer runs on its own thread, so the reload is posted to uIhandler; the
					// query, the swap of chatList and the adapter update then happen on the main
					// thread.
					uIhandler.post(new Runnable() {
						@Override
						public void run() {
							if(userInfo.getLogintype().equals("1")){
								chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, "1",mCurrentPage,mPageHandler);
							}else{
							chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, userType,mCurrentPage,mPageHandler);
							}
							chatAdapter.setChatData(chatList);
							chatAdapter.notifyDataSetChanged();
						}
					});
					}
			};
		}
		// First run at once, then every 1000 ms until cancleTask.
		timer.schedule(timerTask, 0, 1000);
	}

	private void getIntentData() {
		// Needs userInfo, so onCreate loads it first; getExtras() must return a bundle, and a
		// missing key leaves the field null.
		myAccountId = userInfo.getUsername();
		titleName = getIntent().getExtras().getString("name");
		userId = getIntent().getExtras().getString("aid");
		userType = getIntent().getExtras().getString("userType");
		isAppOpen = getIntent().getBooleanExtra("isAppOpen", false);
	}

	private void initData() {
		// Own login type "1" sends "1" as the type to the query; otherwise the friend's userType
		// is used. mPageHandler goes along so a message 0 on it can switch pull-to-refresh off.
		if(userInfo.getLogintype().equals("1")){
			chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, "1",mCurrentPage,mPageHandler);
		}else{
			chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, userType,mCurrentPage,mPageHandler);
		}
		chatAdapter = new ChatAdapter(mActivity);
		chatAdapter.setChatData(chatList);
		chatListView.setAdapter(chatAdapter);
		msgContent = new MsgContent();
		// The thread must be started before getLooper, which waits until the looper exists;
		// MyHandlerThread is also the callback, so its handleMessage runs on that thread.
		handlerThread = new MyHandlerThread("ChatHT");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper(), handlerThread);
	}

	private void initComponent() {
        mPullRefreshView =(PullToRefreshListView) findViewById(R.id.chat_lv);
		chatListView =mPullRefreshView.getRefreshableView();
		chatListView.setVerticalScrollBarEnabled(false);
		leftBack = (TextView) findViewById(R.id.custom_left_layout);
		chatTitle = (TextView) findViewById(R.id.custom_title);
		chatContent = (EditText) findViewById(R.id.message_send_tv);
		chatContent.requestFocus();
		popVoiceBtn = (Button)findViewById(R.id.chat_voice_btn);
		keyboardBigBtn = (Button) findViewById(R.id.chat_keyboard_big);
		sendBtn = (Button) findViewById(R.id.chat_send_btn);
		mRightBut=(ImageButton) findViewById(R.id.edit_btn);
		chatTitle.setText(titleName);
		strGroup = StringUtils.getUserNameToJid(userId,userType);
	}

	private void addListener() {
		sendBtn.setOnClickListener(this);
		leftBack.setOnClickListener(UIHelper.finish(this,isAppOpen));
		// Toggles between the text box and the hold-to-talk button, hiding the keyboard before the
		// voice button is shown.
		keyboardBigBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popVoiceBtn.getVisibility() == View.VISIBLE) {
					chatContent.setVisibility(View.VISIBLE);
					popVoiceBtn.setVisibility(View.GONE);
				} else {
					hideSoftInput(mActivity,chatContent.getWindowToken());
					chatContent.setVisibility(View.GONE);
					popVoiceBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		popVoiceBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP are handled and consumed; any other action
				// returns false. ACTION_UP stops recording only while the press flag is set, which
				// is false if the watchdog already stopped it.
				boolean isEventConsumed =false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					VoicePlayUtils.stop();
					startRecordVoice();
					isEventConsumed =true;
					break;
				case MotionEvent.ACTION_UP:
					if (mIsPopVoiceBtnPressed) {
						stopRecordVoice();
					}
				isEventConsumed =true;
					break;
				}
				return isEventConsumed;
			}
		});
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returns false so the list still scrolls after the keyboard is hidden.
				hideSoftInput(mActivity,chatContent.getWindowToken());
				return false;
			}
		});
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 4096 makes mPageHandler load the next page.
				mPageHandler.obtainMessage(4096).sendToTarget();  
			}
		});
		mRightBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BUTTON_NEGATIVE deletes the history and BUTTON_POSITIVE only closes the dialog;
				// which label ends up on which button is decided inside DialogUtils.
				DialogUtils.showAlertDialogChoose(mActivity,getString(R.string.tip), "确认删除"+titleName+"的聊天记录吗？",
						getString(R.string.cancle), getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									friendsChatData();
									dialog.dismiss();

									break;
								}
							}
						});
				
			}
		});
	}
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * runs there. Message 0 turns pull-to-refresh off; 4096 moves to the next page and reloads,
	 * e.g. after two pulls mCurrentPage is 2 and each timer tick then queries page 2 too.
	 */
	private Handler mPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullRefreshView.setPullToRefreshEnabled(false);
				mPullRefreshView.setPullToRefreshOverScrollEnabled(false);
				break;
			case 4096:
				mCurrentPage = mCurrentPage + 1;
				if(userInfo.getLogintype().equals("1")){
					chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, "1",mCurrentPage,mPageHandler);
				}else{
				chatList = ChatTools.getSingleChatData(mActivity,userInfo.getUsername(), userId, userType,mCurrentPage,mPageHandler);
				}
				chatAdapter.setChatData(chatList);
				chatAdapter.notifyDataSetChanged();
				mPullRefreshView.onRefreshComplete();
				break;
			}

		}
	};
	
	/**
	 * 删除聊天记录
	 */
	private void friendsChatData() {
		// The page goes back to 0 before the rows are deleted, and the adapter gets null; the next
		// timer tick reloads from page 0.
		mCurrentPage=0;
		ChatTools.deletFriendsChataData(mActivity,userInfo.getUsername(), userId, userInfo.getLogintype());
		chatAdapter.setChatData(null);
		chatAdapter.notifyDataSetChanged();
	}

	private void startRecordVoice() {
		// Worked case: a first press makes downCount 1 and queues a runnable holding 1; held past
		// 500 ms, 1 == 0 + 1 and recording starts. Released at 200 ms (upCount 1) and pressed
		// again at 300 ms (downCount 2, no new runnable since one is pending): at 500 ms 1 != 1 +
		// 1, so nothing records for that second press.
		mIsPopVoiceBtnPressed = true;
		addPopVoiceBtnDownCount();
		if (mIsVoiceMsgOnProcessing) {
			ToastUtils.showPromptAlertShort(this, "正在发送，请稍后");
		} else {
			if (!mIsStartRecordOnPending) {
				mIsStartRecordOnPending = true;
				uIhandler.postDelayed(new StartRecordRunnable(getPopVoiceBtnDownCount()), START_RECORD_DELAY_MILLIS);
			}
		}

		// The button looks pressed even when the press only shows the wait toast.
		changePopVoiceBtnStatus(true);
	}
	
	private void stopRecordVoice() {
		// The watchdog is removed first so it cannot stop a later recording.
		if (uIhandler != null) {
			uIhandler.removeCallbacks(mStartRecordWatchRunnable);
		}
		mIsPopVoiceBtnPressed = false;
		addPopVoiceBtnUpCount();
		
		// This flag is set only once startRecorder has actually begun recording, so a release
		// before the 500 ms delay skips stopping and sending; a release while the last voice is
		// still being sent (the recorder idle) does too.
		if (mIsVoiceMsgOnProcessing && mVoiceRecorder.isOnUsing()) {
			mVoiceRecorder.stop();			
			
			// elapsedRealtime is the same clock startRecorder used, so wall-clock changes do not
			// affect the length.
			long recordDurationMillis = SystemClock.elapsedRealtime() - getStartRecordTimeMillis();

			if (GetSystemInfo.getNetWorkType(mActivity) == 0) {
				ToastUtils.showPromptAlertShort(mActivity, "网络连接异常");
				mIsVoiceMsgOnProcessing = false;
			} else if (recordDurationMillis > RECORD_DURATION_MILLIS_MIN) {
				mLoadingDialog.show();			
				
				Message msg = myHandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG);
				Bundle data = new Bundle();
				data.putLong(BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS, recordDurationMillis);
				msg.setData(data);
				msg.sendToTarget();
			} else {
				ToastUtils.showPromptAlertShort(this, "录音时间太短");
				mIsVoiceMsgOnProcessing = false;
			}
		}	
		
		// Runs on every release, including ones where nothing was recorded.
		setStartRecordView(false);
		changePopVoiceBtnStatus(false);
	}
	
	private void changePopVoiceBtnStatus(boolean isPressed) {
		if (isPressed) {
			popVoiceBtn.setBackgroundResource(R.drawable.chat_voice_input_btn_down);
		} else {
			popVoiceBtn.setBackgroundResource(R.drawable.chat_voice_input_btn_on);
		}
	}
	
	private void setStartRecordView(boolean isShow) {
		// Looked up once and cached.
		if (mStartRecordView == null) {
			mStartRecordView = findViewById(R.id.view_start_record);
		}
		
		if (isShow) {
			mStartRecordView.setVisibility(View.VISIBLE);
			Drawable statusAnim = findViewById(R.id.voice_start_record_status_anim).getBackground();		
			// The instanceof test already rules out null; the status image animates only if its
			// background is an AnimationDrawable.
			if (statusAnim != null && statusAnim instanceof AnimationDrawable) {
				((AnimationDrawable) statusAnim).start();
			}
		} else {
			Drawable statusAnim = findViewById(R.id.voice_start_record_status_anim).getBackground();		
			if (statusAnim != null && statusAnim instanceof AnimationDrawable) {
				((AnimationDrawable) statusAnim).stop();
			}
			
			mStartRecordView.setVisibility(View.GONE);
		}
		
		mStartRecordView.invalidate();
	}
	
	private void startRecorder() {
		if (mVoiceRecorder.isOnUsing()) {
			showShortMsg("请稍等...");
		} else {
			// The flag and start time are set before start(), so the failure path can clear the
			// flag and a release can measure the length.
			mIsVoiceMsgOnProcessing = true;
			setStartRecordTimeMillis(SystemClock.elapsedRealtime());
			
			try {
				if (!mVoiceRecorder.start()) {
					onVoiceRecordingFailed();
				}		
			} catch (Throwable e) {
				onVoiceRecordingFailed();
			}
		}
	}
	
	private void onVoiceRecordingFailed() {
		mVoiceRecorder.stop();
		
		showShortMsg("发生错误，请重试...");
		
		// Clearing the flag lets the next press start a new recording.
		mIsVoiceMsgOnProcessing = false;
	}

	private void showShortMsg(String text) {
		ToastUtils.showPromptAlertShort(this, text);
	}
	
	public static void hideAutoSoftInput(Window window) {
		if (window != null) {
			// ALWAYS_HIDDEN keeps the keyboard closed when the window gets focus, even though
			// chatContent requests focus.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public static void hideSoftInput(Activity activity, IBinder token) {
		// Does nothing when either argument is null.
		if (activity != null && token != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
     			if(inputManager!=null){inputManager.hideSoftInputFromWindow(token, 0);}
		} 
	}
	
	private void uploadChatMsgVoiceFile(String localFileName, String remoteDirPath) {
		// Called on the MyHandlerThread looper after encoding. The static ChatService.connection
		// must be connected and the FTP upload must succeed; only then is the {path, sec} JSON
		// from msgContent wrapped in a ChatSend of type 2 and sent, and result 0 with that JSON
		// under "msg" goes to uIhandler. Either check failing posts result 1.
		if(ChatService.connection.isConnected()){
			if (FtpTools.uploadChatMsgVoiceFile(localFileName, remoteDirPath)) { 		
			//发送消息
			ChatSend mChatSend = new ChatSend();
			mChatSend.setContent(msgContent.getMsg());
			mChatSend.setImageUrl(userInfo.getPic());
			mChatSend.setNickName(userInfo.getName());
			mChatSend.setSendTime(StringUtils.getCurrentTimeSS());//发送时的时间
			mChatSend.setSendType(2);//类型 2 为语音
			mChatSend.setMyUid(userInfo.getUsername());
			if(userInfo.getLogintype().equals("1")){
				mChatSend.setUserType("1");
			}else{
				mChatSend.setUserType(userType);
			}
			// The anonymous TypeToken subclass captures ChatSend as the type Gson serializes.
			Type type = new TypeToken<ChatSend>() {
			}.getType();
			Gson gson = new Gson();
			String mjson = gson.toJson(mChatSend, type);
			mService.sendMessage(strGroup,mjson);
			Message message = uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK,0);
			Bundle bundle =new Bundle();
			bundle.putString("msg",msgContent.getMsg());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK,1).sendToTarget();
		}
		}else{
			uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK,1).sendToTarget();
		}
	}
	
	/**
	 * Only the send button is handled. Empty text does nothing, and no network or an unbound or
	 * disconnected service only shows a toast; otherwise the JSON is sent first and
	 * SEND_MESSAGE_BACK then draws and stores the bubble.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_send_btn:
			String content = chatContent.getText().toString();
			if (!StringUtils.isEmpty(content)) {
				if(GetSystemInfo.getNetWorkType(mActivity) == 0){
					 ToastUtils.showPromptAlertShort(mActivity,"网络连接异常");
				}else{
			if(mService != null && ChatService.connection.isConnected()){
			//发送消息
			ChatSend mChatSend = new ChatSend();
			mChatSend.setContent(content);
			mChatSend.setImageUrl(userInfo.getPic());
			mChatSend.setNickName(userInfo.getName());
			mChatSend.setSendTime(StringUtils.getCurrentTimeSS());//发送时的时间
			mChatSend.setSendType(1);//类型 1 为文本
			mChatSend.setMyUid(userInfo.getUsername());
			if(userInfo.getLogintype().equals("1")){
				mChatSend.setUserType("1");
			}else{
				mChatSend.setUserType(userType);
			}
			Type type = new TypeToken<ChatSend>() {
			}.getType();
			Gson gson = new Gson();
			String mjson = gson.toJson(mChatSend, type);
			mService.sendMessage(strGroup, mjson);
			uIhandler.obtainMessage(SEND_MESSAGE_BACK,content).sendToTarget();
			}else{
				  ToastUtils.showPromptAlertShort(mActivity,"服务器连接异常，请稍后");
			}
			}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		lanuchRealTimeTrackTime();
	}

	@Override
	protected void onPause() {
		if (uIhandler != null) {
			uIhandler.removeCallbacks(mStartRecordWatchRunnable);
		}
		
		VoicePlayUtils.stop();
		// Polling stops here until onResume starts a new timer.
		cancleTask();
		super.onPause();
	}
	
	/**
	 * 取消定时器任务
	 */
	private void cancleTask() {
		// Both are cancelled only when both exist, but both are always set to null, so
		// lanuchRealTimeTrackTime builds a new pair next time; purge drops cancelled tasks from
		// the queue.
		if (timer != null && timerTask != null) {
			timerTask.cancel();
			timer.cancel();
			timer.purge();
		}
		timer = null;
		timerTask = null;
	}

	@Override
	protected void onDestroy() {
		// Unbinds through the application context used for binding; quit() then stops the
		// background looper and drops messages still queued on it.
		getApplicationContext().unbindService(mConnection);
		handlerThread.quit();
		if (mVoiceRecorder != null) {
			mVoiceRecorder.stop();
		}
		// Marks the conversation read, passing userInfo.getTel() rather than the username used by
		// the queries.
		if (userInfo.getLogintype().equals("1")) {
			ChatTools.updataRead(mActivity,
					userInfo.getTel(), userId, "1", 1);
		}else{
		ChatTools.updataRead(mActivity,
				userInfo.getTel(), userId, userType, 1);
		}
		super.onDestroy();
	}
	
	/**
	 * 消息接收及语音编码线程
	 */
	private final class MyHandlerThread extends HandlerThread implements
			Handler.Callback {

		/**
		 * Background looper that parses incoming Smack messages (BACK_MESSAGE) and encodes,
		 * uploads and sends voice (ENCODE_AND_SEND_VOICE_MSG); results are posted to uIhandler,
		 * and returning true stops further dispatch.
		 */
		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_MESSAGE:
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) msg.obj;
				Gson gson = new Gson();
				Type type = new TypeToken<ChatSend>() {
                }.getType();
			    // The body must be ChatSend JSON; sendType 1 goes on as text and 2 as voice with
			    // its content and send time, and any other type is dropped.
			    ChatSend  mChatSend =gson.fromJson(message.getBody(), type);
			    userUrl = mChatSend.getImageUrl();
			    int sendType =mChatSend.getSendType();
			    if(sendType==1){
			    uIhandler.obtainMessage(BACK_MESSAGE_BACK,mChatSend.getContent()).sendToTarget();
			    }else if(sendType==2){
			    Message messages = uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK,2);
				Bundle bundle =new Bundle();
				bundle.putString("msg",mChatSend.getContent());
				bundle.putString("time",mChatSend.getSendTime());
				messages.setData(bundle);
				messages.sendToTarget();
			    }
				break;
			case ENCODE_AND_SEND_VOICE_MSG:
				// A random UUID gives the .spx file name, used both for the local file under
				// external storage and for the upload.
				String fileName = UUID.randomUUID().toString();
				String outFilePath = Environment.getExternalStorageDirectory()
						.getPath() + "/ftp_download/audio/" + (fileName + ".spx");
				if (mVoiceRecorder.encode(outFilePath)) {		
					long recordDurationMillis = msg.getData().getLong(BUNDLE_KEY_MSG_RECORD_DURATION_MILLIS);		
					// Rounds half up to whole seconds: 1499 ms gives 499 < 500, so 1 s; 1500 ms
					// gives 2 s; 2730 ms gives 3 s. Since only lengths over 1000 ms get here, the
					// result is at least 1.
					final int duration = (int)((recordDurationMillis % 1000 < 500) ? recordDurationMillis / 1000 : (recordDurationMillis / 1000 + 1));		
					
					String msgString = "";
					try {
						// Builds {"path":"<uuid>.spx","sec":duration}, which becomes the content
						// of the voice message.
						JSONStringer msgjson = new JSONStringer();
						msgjson.object();
						msgjson.key("path");
						msgjson.value(fileName + ".spx");
						msgjson.key("sec");
						msgjson.value(duration);
						msgjson.endObject();
						msgString = msgjson.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// msgContent is filled here and then read by uploadChatMsgVoiceFile on this
					// same thread.
					msgContent.setMsg(msgString);
					msgContent.setType(2);
					msgContent.setReceiveId(userId);
					msgContent.setuId(myAccountId);
					uploadChatMsgVoiceFile(fileName + ".spx", fileName + ".spx");//上传文件
				} else {
					uIhandler.obtainMessage(ENCODE_AND_SEND_VOICE_MSG_BACK,-2).sendToTarget();
				}
				break;
			}
			return true;
		}
	}

	/**
	 * 语音开启线程
	 */
	private final class StartRecordRunnable implements Runnable {
		/**
		 * Down count at the time of the press that queued this runnable.
		 */
		private final int mDownCount;

		public StartRecordRunnable(int downCount) {
			this.mDownCount = downCount;
		}

		@Override
		public void run() {
			// Records only if the button is still held and no release happened since that press;
			// otherwise the press was released early or a later press is in progress.
			if (mIsPopVoiceBtnPressed && mDownCount == getPopVoiceBtnUpCount() + 1) {
				// 显示录音框并开始动画
				setStartRecordView(true);			
			
				// 开启语音
				startRecorder();
				
				// Stops the recording automatically after CHAT_VOICE_RECORD_TIMEOUT of holding. The
				// release path and onPause remove this callback so it cannot fire for a finished
				// recording.
				uIhandler.postDelayed(mStartRecordWatchRunnable, Configs.CHAT_VOICE_RECORD_TIMEOUT);
				
				mIsStartRecordOnPending = false;
			} else {
				mIsStartRecordOnPending = false;
			}
		}
	}
	
	/**
	 * Watchdog for over-long holds: stopRecordVoice clears the press flag, so the later ACTION_UP
	 * does not stop a second time; removing callbacks drops any other queued copy of this
	 * runnable.
	 */
	private class StartRecordWatchRunnable implements Runnable {
		@Override
		public void run() {
			stopRecordVoice();
			
			if (uIhandler != null) {
				uIhandler.removeCallbacks(mStartRecordWatchRunnable);
			}
		}
	}

	/**
	 * Back key: when opened with isAppOpen and the static MainActivity.mainActivity is null,
	 * UIHelper.openActivity is called instead of finish(); every other case finishes. The key is
	 * consumed either way, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(isAppOpen){
				if(MainActivity.mainActivity==null){
					UIHelper.openActivity(this,isAppOpen);
				}else{
					finish();
				}
			 }else{
        		 finish();
        	 }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
