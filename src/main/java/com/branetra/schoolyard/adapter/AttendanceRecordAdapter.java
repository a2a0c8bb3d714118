/*
 * Shows attendance records as list rows built from item_aar, using ABaseAdapter's holder steps.
 * setViewCache builds a holder for a new row and stores it in the row's tag, getViewCache reads it
 * back for a recycled row, and setValueByViewCache then fills it for the row's position.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.Attendance;

import java.util.List;

/**
 * 
 * 考勤记录
 */
public class AttendanceRecordAdapter extends ABaseAdapter<Attendance> {
	/**
	 * Holds the row being bound. setViewCache and getViewCache both replace it, so binding uses
	 * the holder of whichever ran last.
	 */
	private ViewCache viewCache;
	
	public AttendanceRecordAdapter(Context context,
			List<Attendance> objects) {
		super(R.layout.item_aar, context, objects);
	}

	@Override
	protected void setViewCache(View contentView, int position) {
		viewCache = new ViewCache();
		viewCache.tvDate = (TextView) contentView.findViewById(R.id.arr_time);
		viewCache.tvTime = (TextView) contentView.findViewById(R.id.arr_in_time);
		contentView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		Attendance attendance = getItem(position);
		String name = MainApp.getLoginUser().getName();
		// The child's name comes from the logged-in user rather than from the record, so every row
		// shows the same name with its own add time.
		viewCache.tvDate.setText("家长您好！您的孩子"+name+"已于"+attendance.getAddtime()+"成功刷卡");
	}

	@Override
	protected View cacheView(int position, View contentView,
			ViewGroup parent) {
		return super.cacheView(position, contentView, parent);
	}

	public final class ViewCache {
		public TextView tvDate,tvTime;
	}
	
}
