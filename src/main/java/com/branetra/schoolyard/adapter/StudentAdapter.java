/*
 * Shows students as rows of name and code on ABaseAdapter with the item_student layout.
 * setViewCache finds the two text views and tags the row, getViewCache reads the tag back, and
 * setValueByViewCache writes the Student's name and code through the shared viewCache field.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.Student;

import java.util.List;

public class StudentAdapter extends ABaseAdapter<Student> {

	private ViewCache viewCache;

	public StudentAdapter(Context context, List<Student> objects) {
		super(R.layout.item_student, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {

		viewCache = new ViewCache();

		viewCache.gtqName = (TextView) convertView.findViewById(R.id.student_name);
		viewCache.gtqCode = (TextView) convertView.findViewById(R.id.student_code);
		convertView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {

		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {

		// Relies on viewCache having already been set by setViewCache or getViewCache for this
		// same row.
		final Student student = getItem(position);


		viewCache.gtqName.setText(student.getName());
		viewCache.gtqCode.setText(student.getCode());

	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		// Defers entirely to the base implementation.
		return super.cacheView(position, convertView, parent);
	}

	public final class ViewCache {

		public TextView gtqCode,gtqName;
	}
}
