/*
 * Shows notice summaries as rows of title, time and an icon whose colour marks read state. getView
 * inflates item_notice_left only when no recycled row is given, keeps the child views in a
 * ViewCache tag, and binds the MainInfoList at the position. Read state is looked up for each row
 * through MsgNotificationUtils, keyed by the logged-in user's login type, the username and the
 * notice id.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.db.MsgNotificationUtils;
import com.branetra.schoolyard.entity.MainInfoList;

import java.util.List;

public class LefNoticeAdapter extends BaseAdapter{

	private Context mContext;
	private List<MainInfoList> mainLists;
	/**
	 * Refers to the holder of the row bound most recently by getView.
	 */
	private ViewCache viewCache;

	@Override
	public int getCount() {
		return mainLists.size();
	}
	public LefNoticeAdapter(Context context, List<MainInfoList> mNotifications) {
		mContext = context;
		mainLists = mNotifications;
	}
	@Override
	public Object getItem(int position) {
		return mainLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(mContext,R.layout.item_notice_left, null);
			viewCache=new ViewCache();
			viewCache.noticeImg = (ImageView) convertView.findViewById(R.id.message_item_type);
			viewCache.noticeTitle=(TextView) convertView.findViewById(R.id.message_item_title);
			viewCache.noticeTime=(TextView) convertView.findViewById(R.id.message_item_time);
			convertView.setTag(viewCache);
		}
		else{
			viewCache = (ViewCache) convertView.getTag();
		}
		final MainInfoList msgNft = (MainInfoList) getItem(position);


		viewCache.noticeTitle.setText(msgNft.getTitle());
		viewCache.noticeTime.setText(msgNft.getAddtime());
		//判断消息图标是红色还是黑色
		String isRead = MsgNotificationUtils.getMsgNft(
				mContext, 
				MainApp.getLoginUser().getLogintype(),
				MainApp.getLoginUser().getUsername(), 
				msgNft.getNid());
		// A stored value of "2" picks the black icon, and any other value picks red. The lookup
		// result must not be null, because equals is called on it.
		if(isRead.equals("2")){
			viewCache.noticeImg.setBackgroundResource(R.drawable.message_logo_black);
		}else{
			viewCache.noticeImg.setBackgroundResource(R.drawable.message_logo_red);
		}

		return convertView;
	}

	public final class ViewCache{
		
		public TextView noticeTitle,noticeTime;
		public ImageView noticeImg;
	}

}
