/*
 * Feeds a list view with chat summaries, one row per ChatBean from the list given at construction
 * or by setData. getView inflates friend_item only when no recycled row is offered and keeps its
 * child views in a ViewCache stored as the row's tag. It then fills in the sender name, display
 * time, a text preview, the avatar and an unread badge. The holder field is rewritten on every
 * getView call, so it only refers to the row currently being bound.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InboxTeacherAdapters extends BaseAdapter{

	private Context mContext;
	private List<ChatBean> mChatBeans;
	/**
	 * Holds the cached views of whichever row getView bound last; it is not tied to any particular
	 * position.
	 */
	private ViewCache holder;
	
	public InboxTeacherAdapters(Context context, List<ChatBean> objects) {
		mContext = context;
		mChatBeans = objects;
	}
	@Override
	public int getCount() {
		return mChatBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(mContext,R.layout.friend_item, null);
			holder=new ViewCache();
			holder.head = (ImageView) convertView.findViewById(R.id.user_head_icon);
			holder.name=(TextView) convertView.findViewById(R.id.friend_name);
			holder.account=(TextView) convertView.findViewById(R.id.pending_icon_small);
			holder.accountLarge=(TextView) convertView.findViewById(R.id.pending_icon_large);
			holder.time = (TextView) convertView.findViewById(R.id.friend_time);
			holder.content = (TextView) convertView.findViewById(R.id.friend_content);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewCache) convertView.getTag();
		}
		ChatBean msg = (ChatBean) getItem(position);
		// The send time arrives as a string and must parse as a decimal int, or Integer.valueOf
		// throws NumberFormatException; the parsed value is passed to TimeUtils for formatting.
		int msgTime = Integer.valueOf(msg.getSendTime());

		holder.time.setText(TimeUtils.getDisplayTime(msgTime));
		holder.name.setText(msg.getUserName());
		int type = msg.getTextType();
		// Text type 1 shows the message text, and type 2 shows a fixed voice placeholder in place
		// of the content.
		if (type == 1) {
			holder.content.setText(msg.getChatContent());
		} else if (type == 2) {
			holder.content.setText("[语音]");
		}
		//显示头像
		ImageLoader.getInstance().displayImage(msg.getUserUrl(), holder.head);
		int unRead = msg.getIsReadNumber();

		// Two badge views are used: the small one for 1 to 9 unread, the large one for 10 and up,
		// capped at "99+". For example, 7 shows "7" in the small badge, 42 shows "42" in the large
		// one, and 150 shows "99+". Zero or a negative count hides both. Each branch sets both
		// visibilities because a recycled row keeps its previous badge state.
		if (unRead > 0) {
			if(unRead>9){
				holder.account.setVisibility(View.GONE);
				holder.accountLarge.setVisibility(View.VISIBLE);
				if (unRead > 99) {
					holder.accountLarge.setText("99+");
				} else {
					holder.accountLarge.setText(unRead + "");
				}
			}else{
				holder.account.setVisibility(View.VISIBLE);
				holder.accountLarge.setVisibility(View.GONE);
				holder.account.setText(unRead + "");
			}
			
		} else {
			holder.account.setVisibility(View.GONE);
			holder.accountLarge.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Only swaps the backing list reference; the list redraws once notifyDataSetChanged is called.
	 */
	public void setData(List<ChatBean> objects) {

		mChatBeans = objects;
		
	}
	public final class ViewCache{
		
		ImageView head;
		TextView name,time,content,account,accountLarge;
	}
}
