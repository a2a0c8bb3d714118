/*
 * Builds friend_item rows for a list of IMessage items. Each new row gets a holder for its
 * picture, name and message views, stored in the row's tag; ABaseAdapter reads the holder back
 * when a row is recycled.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.IMessage;

import java.util.List;

public class InboxAdapter extends ABaseAdapter<IMessage> {
	/**
	 * Holder of the row being handled, replaced on each setViewCache or getViewCache call.
	 */
	private ViewCache viewCache;
	
	public InboxAdapter(Context context,
			List<IMessage> objects) {
		super(R.layout.friend_item, context, objects);
	}

	@Override
	protected void setViewCache(View contentView, int position) {
		// The views are found once per inflated row; the tag lets recycled rows skip the lookups.
		viewCache = new ViewCache();
		viewCache.img = (ImageView) contentView.findViewById(R.id.user_head_icon);
		viewCache.name = (TextView) contentView.findViewById(R.id.friend_name);
		viewCache.msg = (TextView) contentView.findViewById(R.id.inbox_msg);
		contentView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
	}

	@Override
	protected View cacheView(int position, View contentView,
			ViewGroup parent) {
		return super.cacheView(position, contentView, parent);
	}

	public final class ViewCache {
		public ImageView img;
		public TextView name,msg;
	}
	
}
