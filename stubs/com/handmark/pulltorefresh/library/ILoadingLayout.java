/* Stand-in for PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library): the labels the app sets. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
