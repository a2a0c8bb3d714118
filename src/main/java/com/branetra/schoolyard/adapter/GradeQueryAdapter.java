/*
 * Lists grade query entries as item_grade_query rows showing each GradeType's name and add time.
 * ABaseAdapter's hooks build and tag a holder for each new row, read it back on reuse, and then
 * fill it for the position.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.GradeType;

import java.util.List;

/**
 * 
 * 成绩查询
 */
public class GradeQueryAdapter extends ABaseAdapter<GradeType> {
	/**
	 * Holder of the row being bound; it is replaced on every setViewCache or getViewCache call,
	 * and that call must come before the fill.
	 */
	private ViewCache viewCache;
	
	public GradeQueryAdapter(Context context, List<GradeType> objects) {
		super(R.layout.item_grade_query, context, objects);
	}

	@Override
	protected void setViewCache(View contentView, int position) {
		viewCache = new ViewCache();
		viewCache.gqTitle = (TextView) contentView.findViewById(R.id.gq_title);
		viewCache.gqTime = (TextView) contentView.findViewById(R.id.gq_time);
		contentView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		GradeType gradeType = getItem(position);
		// Both values are set on every bind, so a recycled row keeps nothing from its earlier
		// item.
		viewCache.gqTitle.setText(gradeType.getName());
		viewCache.gqTime.setText(gradeType.getAddtime());
	}

	@Override
	protected View cacheView(int position, View contentView, ViewGroup parent) {
		return super.cacheView(position, contentView, parent);
	}

	public final class ViewCache {
		public TextView gqTitle, gqTime;
	}
	
}
