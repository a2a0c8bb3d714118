/*
 * Shows teacher notices as rows of sender, time and a read icon. getView inflates
 * item_notice_right only when no recycled row is supplied, caches its views in a ViewCache tag,
 * then binds the TeacherNotice at that position.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.entity.TeacherNotice;

import java.util.List;

public class RightNoticeAdapter extends BaseAdapter{

	private Context mContext;
	private List<TeacherNotice> mainLists;
	private ViewCache viewCache;

	public RightNoticeAdapter(Context context, List<TeacherNotice> mTeacherNotices) {
		mContext = context;
		mainLists = mTeacherNotices;
	}

	@Override
	public int getCount() {
		return mainLists.size();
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
			convertView=View.inflate(mContext,R.layout.item_notice_right, null);
			viewCache=new ViewCache();
			viewCache.noticeImg = (ImageView) convertView.findViewById(R.id.message_item_type);
			viewCache.noticeTitle=(TextView) convertView.findViewById(R.id.message_item_title);
			viewCache.noticeTime=(TextView) convertView.findViewById(R.id.message_item_time);
			convertView.setTag(viewCache);
		}
		else{
			viewCache = (ViewCache) convertView.getTag();
		}
		final TeacherNotice mNotice = (TeacherNotice) getItem(position);

		// The title view is filled with the sender from getSend.
		viewCache.noticeTitle.setText(mNotice.getSend());
		viewCache.noticeTime.setText(mNotice.getAddtime());
		//判断消息图标是红色还是黑色
		if(mNotice.getStatus().equals("1")){
			// Status "1" picks the black icon and "0" the red one; any other value leaves the
			// background unchanged. A null status throws at the equals check.
			viewCache.noticeImg.setBackgroundResource(R.drawable.message_logo_black1);
		}else if(mNotice.getStatus().equals("0")){
			viewCache.noticeImg.setBackgroundResource(R.drawable.message_logo_red1);
		}

		return convertView;
	}

	public final class ViewCache{

		public TextView noticeTitle,noticeTime;
		public ImageView noticeImg;
	}

}
