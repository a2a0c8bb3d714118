/*
 * Lists the teachers linked to a parent's child, on ABaseAdapter with the item_jxp_conn layout.
 * setViewCache looks up the row's child views and stores the holder as the row tag, and
 * getViewCache reads it back for a reused row. setValueByViewCache then fills the row through the
 * viewCache field, so one of the first two must run for that row before it. Clicks go to an
 * OnDoneListeners callback: type 1 with tel and nickname for the row or chat icon, and type 2 with
 * tel only for the dial icon.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.JXConn;
import com.branetra.schoolyard.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**   
 * @Description:角色是家长：的教学关联
 */
public class JXConnPatriarchAdapter extends ABaseAdapter<JXConn> {

	private ViewCache viewCache;
	/**
	 * Must be set through setOnDoneListeners before any row is clicked, since the click handlers
	 * call it directly.
	 */
	private OnDoneListeners onDoneListeners;
	
	public void setOnDoneListeners(OnDoneListeners onDoneListeners){
		this.onDoneListeners = onDoneListeners;
	}
	
	public JXConnPatriarchAdapter(Context context, List<JXConn> objects) {
		super(R.layout.item_jxp_conn, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {

		viewCache = new ViewCache();

		viewCache.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
		viewCache.jxImg = (ImageView) convertView.findViewById(R.id.jxp_head_icon);
		viewCache.jxClass = (TextView) convertView.findViewById(R.id.jxp_class);
		viewCache.jxNumber = (TextView) convertView.findViewById(R.id.jxp_number);
		viewCache.jxpChat = (ImageView) convertView.findViewById(R.id.teacher_chat_img);
		viewCache.jxpTel = (ImageView) convertView.findViewById(R.id.teacher_dial_tel);
		convertView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {

		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		
		// Final so the anonymous listeners capture this row's item; every bind installs fresh
		// listeners, so a recycled row reports its new item.
		final JXConn jxpc = getItem(position);
		ImageLoader.getInstance().displayImage(jxpc.getPic(), viewCache.jxImg);
		// master is compared with equals below, so it must not be null; subject, by contrast, is
		// normalised to an empty string.
		String master = jxpc.getMaster();
		//下面字符串值因为有可能为null，若为null换位空字符
		String subject = jxpc.getSubject()==null?"":jxpc.getSubject();
		viewCache.jxNumber.setText(jxpc.getTel());
		// This produces four label shapes. Master "1" gives the nickname with a head-teacher tag,
		// alone or joined to the subject by "--". Any other master value gives the bare nickname,
		// or the nickname with the subject in parentheses. For example, a non-master with subject
		// Math shows "Name(Math)".
		if(master.equals("1")){
			if(StringUtils.isEmpty(subject)){
				viewCache.jxClass.setText(jxpc.getNickname()+"(班主任)");
			}else{
				viewCache.jxClass.setText(jxpc.getNickname()+"(班主任"+"--"+subject+")");
			}
		}else{
			if(StringUtils.isEmpty(subject)){
				viewCache.jxClass.setText(jxpc.getNickname());
			}else{
				viewCache.jxClass.setText(jxpc.getNickname()+"("+subject+")");
			}
		}
		viewCache.mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the whole row and tapping the chat icon report the same type 1 action.
				onDoneListeners.onDones(1,jxpc.getTel(),jxpc.getNickname());
			}
		});
		viewCache.jxpChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDoneListeners.onDones(1,jxpc.getTel(),jxpc.getNickname());
			}
		});
		viewCache.jxpTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dial icon reports type 2 and passes null as the second string.
				onDoneListeners.onDones(2,jxpc.getTel(),null);
			}
		});
	}
	
	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		// Defers entirely to the base implementation.
		return super.cacheView(position, convertView, parent);
	}

	public final class ViewCache {
		
		public TextView jxClass,jxNumber;
		public ImageView jxImg,jxpChat,jxpTel;
		public LinearLayout  mLinearLayout;
	}
	/**
	 * Receives click actions: type selects the action, str1 carries the phone number and str2 the
	 * nickname or null.
	 */
	public interface OnDoneListeners{
		public void onDones(int type,String str1,String str2);
	}
}
