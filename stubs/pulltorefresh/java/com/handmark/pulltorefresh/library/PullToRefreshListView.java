/*
 * Small replacement for the pull-to-refresh library's list (com.handmark.pulltorefresh.library),
 * which no package registry serves: a PullToRefreshBase around a ListView, usable from XML. The
 * element's attributes (divider, selector, ...) go to the ListView too.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		return first == null
				|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}
}
