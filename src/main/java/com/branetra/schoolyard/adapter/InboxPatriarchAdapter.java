/*
 * Builds item_inbox rows for a list of IMessage items, with a picture, a name, a time and a
 * message view per row. ABaseAdapter's hooks create and tag the holder for a new row and read it
 * back for a recycled one before the binding step runs for each position.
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

/**
 * 
 * 站内信
 */
public class InboxPatriarchAdapter extends ABaseAdapter<IMessage> {
	/**
	 * Holder of the row being handled; setViewCache and getViewCache each overwrite it before a
	 * row is bound.
	 */
	private ViewCache viewCache;
	
	public InboxPatriarchAdapter(Context context,
			List<IMessage> objects) {
		super(R.layout.item_inbox, context, objects);
	}

	@Override
	protected void setViewCache(View contentView, int position) {
		// Each view is looked up once per inflated row and then kept in the row's tag for reuse.
		viewCache = new ViewCache();
		viewCache.img = (ImageView) contentView.findViewById(R.id.inbox_img);
		viewCache.name = (TextView) contentView.findViewById(R.id.inbox_name);
		viewCache.time = (TextView) contentView.findViewById(R.id.inbox_time);
		viewCache.msg = (TextView) contentView.findViewById(R.id.inbox_msg);
		contentView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		IMessage item = getItem(position);
	}

	@Override
	protected View cacheView(int position, View contentView,
			ViewGroup parent) {
		// Only calls the base method, so rows are created and recycled exactly as ABaseAdapter
		// does it.
		return super.cacheView(position, contentView, parent);
	}

	public final class ViewCache {
		public ImageView img;
		public TextView name,time,msg;
	}
	
}
