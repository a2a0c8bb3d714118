/*
 * Binds OAlist contacts to item_oa rows through ABaseAdapter. setViewCache caches the avatar,
 * name, phone and call icon and tags the row, getViewCache restores that holder, and
 * setValueByViewCache fills it in. The call icon starts a phone call to the entry's number, using
 * the Context kept from construction.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.OAlist;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OAAdapter extends ABaseAdapter<OAlist> {

	private ViewCache viewCache;
	/**
	 * Kept for starting the call activity. ACTION_CALL needs the CALL_PHONE permission to be
	 * granted, or startActivity throws SecurityException.
	 */
	private Context context;
	
	public OAAdapter(Context context, List<OAlist> objects) {
		super(R.layout.item_oa, context, objects);
		this.context=context;
	}

	@Override
	protected void setViewCache(View convertView, int position) {
		
		viewCache = new ViewCache();
		
		viewCache.img = (ImageView) convertView.findViewById(R.id.img_oa_avatar);
		viewCache.name = (TextView) convertView.findViewById(R.id.tv_oa_name);
		viewCache.phone = (TextView) convertView.findViewById(R.id.tv_oa_phone);
		viewCache.call = (ImageView) convertView.findViewById(R.id.tv_oa_call_phone);
		
		convertView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {

		// Final so the click listener captures this row's entry; each bind replaces the listener,
		// so a recycled row calls its new number.
		final OAlist user = getItem(position);

		ImageLoader.getInstance().displayImage(user.getPic(), viewCache.img);
		
		viewCache.name.setText(user.getNickname());
		// The number is shown after a fixed phone label.
		viewCache.phone.setText("电话："+user.getTel());
		viewCache.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tel: URI with ACTION_CALL places the call directly instead of opening the
				// dialer; for example, number 12345 becomes tel:12345.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+user.getTel()));
		        context.startActivity(intent);
			}
		});
	}
	
	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		// Defers entirely to the base implementation.
		return super.cacheView(position, convertView, parent);
	}
	
	public final class ViewCache {
		
		public TextView name,phone;
		public ImageView img,call;
	}
}
