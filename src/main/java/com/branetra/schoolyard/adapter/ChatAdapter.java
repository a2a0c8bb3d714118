/*
 * Binds chat messages to list rows, using one of two row layouts depending on whether a message
 * was received or sent. Each row shows the sender's picture and a time label, which is hidden when
 * TimeUtils says the previous message is less than a minute older. The row then shows either a
 * text body or a voice clip with its length and unread mark. Long-pressing text opens a shared
 * popup, and its copy action puts the pressed text on the clipboard. setChatData replaces the list
 * and refreshes the view.
 */
package com.branetra.schoolyard.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.ui.EditPopupWindow;
import com.branetra.schoolyard.ui.IPopupItemClick;
import com.branetra.schoolyard.ui.VoicePlayViewBase;
import com.branetra.schoolyard.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter implements IPopupItemClick {
	private Context context = null;
	private List<ChatBean> chatList = null;
	private LayoutInflater inflater = null;
	private EditPopupWindow mPopupWindow;
	private ClipboardManager mClipboardManager;
	/**
	 * Text of the last long-pressed message. The long-click listener stores it and onCopy reads
	 * it, so only the latest press counts.
	 */
	private String copyTxt;
	/**
	 * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
	 * 1, which is 1.
	 */
	private int COME_MSG = 0;
	private int TO_MSG = 1;

	public ChatAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		initEditPop();
	}

	public void setChatData(List<ChatBean> chatList) {
		this.chatList = chatList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An unset list counts as empty, so the list can be shown before setChatData is called.
		return chatList != null ? chatList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = COME_MSG;
		// An empty or unset list gives type 0 without reading the list.
		if (chatList != null && chatList.size() > 0) {
			ChatBean entity = chatList.get(position);
			if (entity.isComeMsg()) {
				type = COME_MSG;
			} else {
				type = TO_MSG;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is chosen only when inflating. This works because recycled views come back
		// with the same view type, and getItemViewType makes the same received-or-sent test.
		if (convertView == null) {
			if (chatList.get(position).isComeMsg()) {
				convertView = inflater.inflate(R.layout.chat_from_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_to_item, null);
			}
		}
		// The holder is kept in the view's tag, so each inflated row looks up its views only once.
		ChatHolder chatHolder = (ChatHolder) convertView.getTag();
		if (chatHolder == null) {
			chatHolder = new ChatHolder();
			chatHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);
			chatHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.tv_content);
			chatHolder.voiceSec = (TextView) convertView
					.findViewById(R.id.voice_sec);
			chatHolder.userImageView = (ImageView) convertView
					.findViewById(R.id.iv_user_image);
			chatHolder.voiceBtn = (VoicePlayViewBase) convertView.findViewById(R.id.voice_image);
			chatHolder.voiceFail = (Button) convertView.findViewById(R.id.voice_fail_bg);
			chatHolder.voiceUnRead = (Button) convertView.findViewById(R.id.voice_unread_bg);
			convertView.setTag(chatHolder);
		}
		// Removes the voice click listener left from the message this recycled view showed before.
		chatHolder.clearView();
		final ChatBean bean = chatList.get(position);
		// Send times are stored as strings; a value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException here.
		int msgTime = Integer.valueOf(bean.getSendTime());
		ImageLoader.getInstance().displayImage(bean.getUserUrl(),
				chatHolder.userImageView);
		// The first row always shows its time; each later row is compared only with the message
		// just before it.
		if (position == 0) {
			chatHolder.timeTextView.setVisibility(View.VISIBLE);
			chatHolder.timeTextView.setText(TimeUtils
					.getDisplayTime(msgTime));
		} else {
			int timeBefore = Integer.valueOf(chatList.get(position - 1).getSendTime());
			boolean isLessOneMin = TimeUtils.isLessOneMinutes(timeBefore,
					msgTime);
			if (isLessOneMin) {
				chatHolder.timeTextView.setVisibility(View.GONE);
			} else {
				chatHolder.timeTextView.setVisibility(View.VISIBLE);
				chatHolder.timeTextView.setText(TimeUtils
						.getDisplayTime(msgTime));
			}
		}

		int type = bean.getTextType();
		// Every optional part is hidden first, so a recycled row shows only what this message's
		// type turns back on.
		chatHolder.voiceFail.setVisibility(View.GONE);
		chatHolder.contentTextView.setVisibility(View.GONE);
		chatHolder.voiceSec.setVisibility(View.GONE);
		chatHolder.voiceBtn.setVisibility(View.GONE);
		chatHolder.voiceUnRead.setVisibility(View.GONE);
		chatHolder.contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyTxt = v.getTag().toString();
				// 在长按的文本上方弹出复制菜单
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Places the popup 50 pixels left of the text's left edge and one popup height
				// above its top, in screen coordinates.
				mPopupWindow.showAtLocation(
						v, 
						Gravity.NO_GRAVITY,
						location[0]-50, 
						location[1]-mPopupWindow.getHeight());
				return false;
			}
		});
		// Type 1 fills the text body and type 2 the voice views; any other type leaves only the
		// picture and the time.
		if (type == 1) {
			chatHolder.contentTextView.setVisibility(View.VISIBLE);
			String msg = bean.getChatContent();
			chatHolder.contentTextView.setText(msg);
			// The tag carries the text that the long-click listener copies.
			chatHolder.contentTextView.setTag(msg);
		} else if (type == 2) {
			// Resets the recycled voice view before this message's clip is set.
			chatHolder.voiceBtn.clearVoiceFile();
			chatHolder.voiceBtn.setOnClickListener(null);
			final int id = bean.getId();
			final int isDownload = bean.getIsDownload();
			final int isPlayed = bean.getIsPlayed(); 
			if (isPlayed == 1) {
				chatHolder.voiceUnRead.setVisibility(View.GONE);
			} else {
				chatHolder.voiceUnRead.setVisibility(View.VISIBLE);
			}
			
			// When isDownload is 1, the row shows the failure mark, hides the unread mark set just
			// above, and gets no click listener.
			if (isDownload == 1) {
				chatHolder.voiceBtn.setVisibility(View.VISIBLE);
				chatHolder.voiceFail.setVisibility(View.VISIBLE);
				chatHolder.voiceUnRead.setVisibility(View.GONE);
				chatHolder.voiceBtn.setVoiceCantPlay();
			} else {
				chatHolder.voiceBtn.setVisibility(View.VISIBLE);
				chatHolder.voiceSec.setVisibility(View.VISIBLE);
				final String voiceMsgStr = bean.getChatContent();
				try {
					// The content is JSON holding a path, which is appended to
					// CHAT_MSG_VOICE_PATH, and a length in seconds; sec 5 is shown as 5". Bad JSON
					// or a missing key goes to the catch, which leaves the row without a click
					// listener.
					JSONObject jsonObj = new JSONObject(voiceMsgStr);
					String voiceFtpPath = jsonObj.getString("path");
					final int sec = jsonObj.getInt("sec");
					chatHolder.voiceSec.setText(sec+"\"");
					chatHolder.voiceBtn.setVoiceFile(Constants.CHAT_MSG_VOICE_PATH + voiceFtpPath, sec ,id);
					final VoicePlayViewBase voiceBtn = chatHolder.voiceBtn;
					final Button voiceState = chatHolder.voiceUnRead;
					voiceBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							voiceBtn.playOrStop();
							// Playing an unread clip marks it as played in storage and on the
							// bean, so the unread mark stays hidden after rebinding. isPlayed is
							// the value captured at bind time, so further clicks before a rebind
							// repeat the update.
							if (isPlayed == 0 && isDownload == 0) {
								ChatTools.updataVoiceState(context, bean.getSendTime(), bean.getUserUid(), 1);
								bean.setIsPlayed(1);
								voiceState.setVisibility(View.GONE);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	private class ChatHolder {
		private TextView timeTextView;
		private ImageView userImageView;
		private TextView contentTextView;
		private TextView voiceSec;
		private VoicePlayViewBase voiceBtn;
		private Button voiceFail;
		private Button voiceUnRead;

		public void clearView() {
			// Only the click listener is cleared here; getView resets visibility separately.
			voiceBtn.setOnClickListener(null);
		}
	}

	private void initEditPop() {
		// One popup is created per adapter and reused by every row's long-press listener, and this
		// adapter receives its item clicks.
		mPopupWindow = new EditPopupWindow(context, 100, 48);
		mPopupWindow.setOnPopupItemClickListner(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCopy(View v) {
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		// The toast is shown before the clipboard is written, and the copied text is whatever the
		// last long press stored.
		mClipboardManager = (ClipboardManager) context.getSystemService(
				Context.CLIPBOARD_SERVICE);
		mClipboardManager.setText(copyTxt);
	}

	@Override
	public void onDelete(View v) {

	}
}
