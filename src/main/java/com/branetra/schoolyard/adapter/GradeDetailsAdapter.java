/*
 * Lists grades, one item_grade_details row per Grade, showing subject, score and the getClasstop
 * and getGradetop values. It follows ABaseAdapter's holder steps. A new row gets a ViewCache built
 * and stored in its tag, a recycled row has it read back, and then the row is filled from the item
 * at its position.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.Grade;

import java.util.List;

/**
 * 
 * 成绩详情
 */
public class GradeDetailsAdapter extends ABaseAdapter<Grade> {
	/**
	 * Holder of the row currently being bound; setViewCache and getViewCache both replace it
	 * before each fill.
	 */
	private ViewCache viewCache;
	
	public GradeDetailsAdapter(Context context, List<Grade> objects) {
		super(R.layout.item_grade_details, context, objects);
	}

	@Override
	protected void setViewCache(View contentView, int position) {
		viewCache = new ViewCache();
		viewCache.tvSubject = (TextView) contentView.findViewById(R.id.tv_subject);
		viewCache.tvScore = (TextView) contentView.findViewById(R.id.tv_score);
		viewCache.tvClass = (TextView) contentView.findViewById(R.id.tv_class);
		viewCache.tvGrade = (TextView) contentView.findViewById(R.id.tv_grade);
		contentView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {
		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {
		Grade grade = getItem(position);
		viewCache.tvSubject.setText(grade.getSubject());
		viewCache.tvScore.setText(grade.getScore());
		viewCache.tvClass.setText(grade.getClasstop());
		viewCache.tvGrade.setText(grade.getGradetop());
	}

	@Override
	protected View cacheView(int position, View contentView, ViewGroup parent) {
		return super.cacheView(position, contentView, parent);
	}

	public final class ViewCache {
		public TextView tvSubject, tvScore, tvClass, tvGrade;
	}
	
}
