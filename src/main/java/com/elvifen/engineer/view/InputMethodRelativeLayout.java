/*
 * Turns changes in the layout's height into onSizeChange calls, for screens that resize when the
 * soft keyboard shows.
 */
package com.elvifen.engineer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when its height changes, as it does when the soft
 * keyboard opens (the layout shrinks: hide is true) or closes.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner mListener;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout has oldh 0 and is not reported, and changes to width alone are skipped.
		// A drop from 1200 to 700 reports hide as true.
		if (mListener != null && oldh != 0 && oldh != h) {
			mListener.onSizeChange(h < oldh, oldh, h);
		}
	}

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean hide, int oldh, int h);
	}
}
