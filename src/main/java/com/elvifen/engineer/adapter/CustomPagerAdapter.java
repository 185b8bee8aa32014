/*
 * Serves pages from a list of views that the caller holds. Each view is added to the pager when
 * its page is created and removed when the page is dropped, and the view itself is the page key.
 */
package com.elvifen.engineer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of page views, one page per view, handed in with setmListViews.
 */
public class CustomPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	/**
	 * Replacing a list that is already shown needs notifyDataSetChanged from the caller, because
	 * nothing here tells the pager.
	 */
	public void setmListViews(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		// A list that is not yet set counts as zero pages, so the pager can be bound before
		// setmListViews.
		return mListViews != null ? mListViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view is its own key, because instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
