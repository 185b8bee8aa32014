/*
 * Stand-in for PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a LinearLayout around a
 * refreshable view. setRefreshing() calls the OnRefreshListener2 for the current mode (BOTH counts as PULL_FROM_START),
 * and so does a drag past the start or end of the refreshable view; onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener2<T> mListener;
	private float mDownY;
	private final Labels mStartLabels = new Labels();
	private final Labels mEndLabels = new Labels();

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			refresh(mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? mStartLabels : mEndLabels;
	}

	private void refresh(Mode from) {
		if (mListener == null || from == Mode.DISABLED) {
			return;
		}
		mRefreshing = true;
		if (from == Mode.PULL_FROM_END) {
			mListener.onPullUpToRefresh(this);
		} else {
			mListener.onPullDownToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > slop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
				refresh(Mode.PULL_FROM_START);
			} else if (-dy > slop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
				refresh(Mode.PULL_FROM_END);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class Labels implements ILoadingLayout {
		CharSequence lastUpdated, pull, refreshing, release;

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
		}

		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}
	}
}
