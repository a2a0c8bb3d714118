/*
 * Base list adapter that keeps its own row list and builds each row in three steps: getView gets a
 * view from cacheView, then calls setSkin, then setValueByViewCache to fill it. cacheView inflates
 * the layout and calls setViewCache for a new view, or reuses convertView and calls getViewCache,
 * so the three abstract hooks work as one protocol. The layout id must be set before the first
 * getView, either through the three-argument constructor or with setLayoutResoureId.
 */
package com.branetra.schoolyard.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.AdapterException;
import com.branetra.schoolyard.utils.ValidateUtils;

import java.util.List;

/**
 * @title: 基础Adapter
 */
public abstract class ABaseAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Starts as the same list handed to ArrayAdapter; after setDataSource the two can differ, and
	 * getCount and getItem read only this field.
	 */
	protected List<T> dataSource = null;

	protected LayoutInflater inflater = null;

	protected Integer layoutResoureId = null;

	public List<T> getDataSource() {
		return dataSource;
	}

	public void setDataSource(List<T> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// The rows are those of dataSource, which setDataSource may replace.
		return dataSource == null ? 0 : dataSource.size();
	}

	public void setLayoutResoureId(Integer layoutResoureId) {
		this.layoutResoureId = layoutResoureId;
	}

	@Override
	public T getItem(int position) {
		// A null or empty list, or a position at or past the end, yields null instead of an
		// exception.
		return !ValidateUtils.isEmpty(dataSource)
				&& (dataSource.size() > position) ? dataSource.get(position)
				: null;
	}

	public ABaseAdapter(Context context, List<T> objects) {
		this(null, context, objects);
	}

	public ABaseAdapter(Integer layoutResoureId, Context context,
			List<T> objects) {
		// Resource 0 goes to ArrayAdapter because getView inflates layoutResoureId itself.
		super(context, 0, objects);
		this.dataSource = objects;
		this.layoutResoureId = layoutResoureId;

		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = cacheView(position, convertView, parent);
		setSkin(view);
		setValueByViewCache(view, position);
		return view;
	}

	protected View cacheView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null or zero id stops here with an AdapterException whose message comes from string
		// resources.
		if (ValidateUtils.isNullOrZero(this.layoutResoureId)) {
			String layoutResIdNotNull = getContext().getString(
					R.string.common_layout_resourceid_not_null);
			throw new AdapterException(layoutResIdNotNull);
		}
		if (convertView == null) {
			view = this.inflater.inflate(this.layoutResoureId, null);
			// Runs once per newly inflated view; a recycled view goes through getViewCache
			// instead, so what setViewCache sets up is what getViewCache finds on reuse.
			setViewCache(view, position);
		} else {
			view = convertView;
			getViewCache(view, position);
		}
		return view;
	}

	/**
	 * Empty by default; it runs after the cache step and before values are set, so subclasses can
	 * override it.
	 */
	protected void setSkin(View view){
		
	}
	
	protected abstract void setViewCache(View convertView, int position);

	protected abstract void getViewCache(View convertView, int position);

	protected abstract void setValueByViewCache(View convertView, int position);

}
