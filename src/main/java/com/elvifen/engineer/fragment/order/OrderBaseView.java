/*
 * Base for the order list pages: the constructor inflates the given layout and finds its
 * pull-to-refresh list and loading text view, which subclasses then drive. The lifecycle and
 * countdown hooks are empty here and are overridden where a page needs them. The helpers end a
 * pull-down or load-more after a failed response. onResError dismisses the fragment's progress
 * dialog, so subclasses call super first.
 */
package com.elvifen.engineer.fragment.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.OnResErrorListener;
import com.elvifen.engineer.response.ResponseBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class OrderBaseView implements OnResErrorListener {
	/**
	 * Read through isLoadSuccess; subclasses set it to true only when page 1 returns rows.
	 */
	protected boolean isLoadSucess = false;

	protected OrderFragment mFragment;
	protected Context mContext;
	protected View mView;

	protected PullToRefreshListView mPullListView;

	protected TextView mTxtLoading;

	public OrderBaseView(OrderFragment mFragment, int layoutId) {
		this.mFragment = mFragment;
		mContext = this.mFragment.getBaseFragmentActivity();

		// Inflated without a parent; the caller gets the view through getView and attaches it.
		mView = LayoutInflater.from(mContext).inflate(layoutId, null);

		mPullListView = (PullToRefreshListView) mView.findViewById(R.id.pullToRefreshListView);

		mTxtLoading = (TextView) mView.findViewById(R.id.loading);
	}

	public View getView() {
		return mView;
	}

	public boolean isLoadSuccess() {
		return isLoadSucess;
	}

	public void onCreate() {
	}

	public void onDestory() {

	}

	public void refreshCountdown() {

	}

	public void refreshCountdownAfterScreenOn() {

	}

	// 显示或隐藏加载页面
	protected void showHideLoadingView(int resId) {
		// A resId of 0 hides the text so the list beneath shows; any other value shows that
		// string.
		if (resId != 0) {
			mTxtLoading.setText(resId);
			mTxtLoading.setVisibility(View.VISIBLE);
		} else {
			mTxtLoading.setVisibility(View.GONE);
		}
	}

	protected void pullToRefreshFail(ResponseBase response) {
		// Code -10001 ends the refresh animation after a 1000 ms delay; any other code ends it at
		// once.
		if (response.getCode() == -10001) {
			mPullListView.postDelayed(new Runnable() {
				public void run() {
					mPullListView.onRefreshComplete();
				}
			}, 1000);
		} else {
			mPullListView.onRefreshComplete();
		}
	}

	// 加载更多失败
	protected void loadMoreDataFail(ResponseBase response) {
		if (response.getCode() == -10001) {
			mPullListView.postDelayed(new Runnable() {
				public void run() {
					mPullListView.onRefreshComplete();
					// Both pull directions are enabled again so the user can pull up once more for
					// the page that failed.
					mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}, 1000);
		} else {
			mPullListView.onRefreshComplete();
			mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		mFragment.dismissProgressDialog();
	}

}
