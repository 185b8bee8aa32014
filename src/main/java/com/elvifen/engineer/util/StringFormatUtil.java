/*
 * Builds a spannable copy of the whole string with at most one foreground-colour span. Call
 * fillColor before getResult, which returns null until then.
 */
package com.elvifen.engineer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of highlightStr within wholeStr.
 */
public class StringFormatUtil {

	private Context mContext;
	private String mWholeStr;
	private String mHighlightStr;
	private int mColorResId;
	private SpannableStringBuilder mResult;

	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorResId) {
		mContext = context;
		mWholeStr = wholeStr;
		mHighlightStr = highlightStr;
		mColorResId = colorResId;
	}

	public StringFormatUtil fillColor() {
		mResult = new SpannableStringBuilder(mWholeStr);
		// Only the first match gets the colour, and absent text leaves the copy plain. For
		// "ab-cd-cd" and "cd", characters 3 and 4 are coloured.
		int start = mWholeStr.indexOf(mHighlightStr);
		if (start >= 0) {
			mResult.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(mColorResId)),
					start, start + mHighlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return mResult;
	}
}
