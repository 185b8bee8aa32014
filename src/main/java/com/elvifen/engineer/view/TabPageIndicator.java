/*
 * Sets itself as the pager's page listener, so both a page swipe and a tab click, which only moves
 * the pager, end in selectTab. selectTab records the index, recolours the tab texts and triggers a
 * redraw in which dispatchDraw paints the bars. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, because both read the pager.
 */
package com.elvifen.engineer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.engineer.R;

/**
 * 标签页指示器：每页一个标签（标题取自PagerAdapter.getPageTitle），选中的标签下画一条选中色的线，
 * 其余画未选中色的线；页面切换事件转给setOnPageChangeListener设置的监听器
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the tab that gets the selected bar, kept so that dispatchDraw can repaint without
	 * asking the pager.
	 */
	private int mSelectedIndex;

	/**
	 * Text colour for unselected tabs; the selected tab's text takes mSelectedColor, the same
	 * colour as its bar.
	 */
	private int mTextColor;
	private float mTextSize;
	private int mSelectedColor;
	private int mSelectedHeight;
	private int mUnselectedHeight;
	private int mUnselectedColor;
	private int mPaddingLeft, mPaddingRight, mPaddingTop, mPaddingBottom;
	/**
	 * One Paint is reused for every bar, with its colour changed per tab.
	 */
	private Paint mPaint = new Paint();

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Each attribute falls back to a resource default when the XML leaves it out, and the
		// TypedArray is recycled once all are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
		mTextColor = a.getColor(R.styleable.TabPageIndicator_tabTextColor,
				getResources().getColor(R.color.default_tab_indicator_txt_unselected_color));
		mTextSize = a.getDimension(R.styleable.TabPageIndicator_tabTextSize,
				getResources().getDimension(R.dimen.default_tab_indicator_textsize));
		mSelectedColor = a.getColor(R.styleable.TabPageIndicator_selectedColor,
				getResources().getColor(R.color.default_tab_indicator_selected_color));
		mSelectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_selectedHeight,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_selected_height));
		mUnselectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_unSelectedHeight,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_unselected_height));
		mUnselectedColor = a.getColor(R.styleable.TabPageIndicator_unselectedColor,
				getResources().getColor(R.color.default_tab_indicator_unselected_color));
		mPaddingLeft = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingLeft,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_paddingleft));
		mPaddingRight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingRight,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_paddingright));
		mPaddingTop = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingTop,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_paddingtop));
		mPaddingBottom = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabPaddingBottom,
				getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_paddingbottom));
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Takes over the pager's single page listener. A listener meant for the pager goes in
		// through setOnPageChangeListener and receives forwarded events.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int currentItem) {
		// Also calls selectTab directly, so the tabs update even when the pager is already on that
		// page and fires no onPageSelected.
		mViewPager.setCurrentItem(currentItem);
		selectTab(currentItem);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from the adapter, so it must run again after the page count or the
		// titles change.
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the pager; the highlight then follows through onPageSelected.
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so four pages in a 1080-pixel row give
			// 270-pixel tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			// setSelected exposes the selected state to any drawable selectors, while the text
			// colour is set explicitly on the next line.
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? mSelectedColor : mTextColor);
		}
		// The bars are painted in dispatchDraw, not by the children, so the view must be
		// invalidated to show the change.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Bars are drawn after the children, on top of the tabs' lower edge. Each bar spans its
		// tab from left to right and rises from the bottom: in a 150-pixel row, a 6-pixel selected
		// bar covers 144 to 150 and a 2-pixel bar covers 148 to 150.
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			boolean selected = i == mSelectedIndex;
			mPaint.setColor(selected ? mSelectedColor : mUnselectedColor);
			canvas.drawRect(tab.getLeft(), getHeight() - (selected ? mSelectedHeight : mUnselectedHeight),
					tab.getRight(), getHeight(), mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll events are only passed on; the highlight moves once a page is selected, not while
		// the user drags.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
