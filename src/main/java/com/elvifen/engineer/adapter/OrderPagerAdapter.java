/*
 * Adapter for the order tabs. Page views and titles are both fixed at construction and matched by
 * index, so the titles array must be at least as long as the views list. The view itself is the
 * page key: it is added when the pager creates the page and removed when the pager drops it.
 */
package com.elvifen.engineer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 订单页的标签页适配器：每页一个视图，标题供TabPageIndicator显示
 */
public class OrderPagerAdapter extends PagerAdapter {

	private String[] mTitles;
	private List<View> mViews;

	public OrderPagerAdapter(String[] titles, List<View> views) {
		this.mTitles = titles;
		this.mViews = views;
	}

	@Override
	public int getCount() {
		// The page count comes from the views, not the titles, and the views list must not be
		// null.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
