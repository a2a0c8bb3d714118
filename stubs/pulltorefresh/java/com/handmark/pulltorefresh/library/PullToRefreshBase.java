/*
 * Small replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * package registry serves. Own code with only the members the app calls: dragging the wrapped view
 * down while it is at its top and letting go calls OnRefreshListener.onRefresh; onRefreshComplete
 * ends the refresh; the two setters switch pulling off and on.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Distance (dp) a pull must reach before letting go refreshes. */
	private static final int PULL_DISTANCE_DP = 50;

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mPullDistance;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mPullEnabled = true;
	private boolean mOverScrollEnabled = true;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the wrapped view, given the attributes of this view's XML element. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view is scrolled to its top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mPullEnabled = enable;
	}

	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	/**
	 * Only clears the flag: this stub has no loading header, unlike the library, which shows one
	 * while refreshing and hides it here.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean canPull() {
		// Unlike the library, where turning over-scroll off only stops over-scrolling from
		// triggering a refresh, false here switches pulling off entirely.
		return mPullEnabled && mOverScrollEnabled && !mRefreshing && isReadyForPull();
	}

	/** Takes the touch from the wrapped view once a drag at its top goes down past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && canPull()
				&& event.getY() - mDownY > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return canPull();
		case MotionEvent.ACTION_UP:
			if (canPull() && event.getY() - mDownY >= mPullDistance && mOnRefreshListener != null) {
				mRefreshing = true;
				mOnRefreshListener.onRefresh(this);
			}
			break;
		}
		return true;
	}
}
