/*
 * Shows a paged, pull-to-refresh list of orders fetched with type 3, and sends an agree-refund
 * request when the adapter reports one through onAgree. getOrderList requests pageNum, and
 * onResCallback fills or appends rows and sets the pull mode. Failures move pageNum back or
 * restore the copyPageNum saved by a pull-down. onAgree stores the order in mCurOrder before the
 * request because both the request and its success path read it. There is no screen-on reload or
 * countdown here, so those hooks keep their empty base versions.
 */
package com.elvifen.engineer.fragment.order;

import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.OthersAdapter;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.FourOrderListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherView extends OrderBaseView implements ResCallbackListener,
		OthersAdapter.OnAgreeUserListener {

	private OthersAdapter othersAdapter;
	/**
	 * Total order count from the last list response; it decides whether pull-up stays enabled.
	 */
	private int dataSize = 0;
	/**
	 * One-based page of the next list request.
	 */
	private int pageNum = 1;
	/**
	 * pageNum saved by a pull-down refresh and put back if that refresh fails.
	 */
	private int copyPageNum;
	private boolean isPullDownRefresh = false;

	/**
	 * Order whose agreeRefund request is in flight.
	 */
	private FourOrderBean mCurOrder;

	public OtherView(OrderFragment mFragment, int layoutId) {
		super(mFragment, layoutId);
		
		initListView();
	}
	
	private void initListView() {
		othersAdapter = new OthersAdapter(mContext, new ArrayList<FourOrderBean>());
		othersAdapter.setAgreeUserListener(this);
		mPullListView.setAdapter(othersAdapter);

		ProjOnRefreshListener2 projOnRefreshListener2 = new ProjOnRefreshListener2();
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader
				.getImageLoader(mContext), true, true,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When scrolling stops at the last row and the server has more rows, a
						// bottom refresh starts to load the next page; otherwise only pull-down is
						// allowed.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getAdapter().getCount() - 1) {

							if (othersAdapter.getDataSize() < dataSize) {
								mPullListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								mPullListView.setRefreshing();
							} else {
								mPullListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}

				}));

		mPullListView.setOnRefreshListener(projOnRefreshListener2);
	}

	@Override
	public void onCreate() {
		getOrderList();
	}

	class ProjOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					mFragment.getBaseFragmentActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
					label);

			// Resets to page 1 but remembers the old page so a failed refresh can put it back.
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false,
					true);
			endLabels.setPullLabel(""); // 刚下拉时，显示的提示
			endLabels.setRefreshingLabel("正在载入中...");// 刷新时
			endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

			// Incremented first; every failure path for a later page decrements it again.
			pageNum++;
			getOrderList();
		}
	}

	// 获取其他订单列表
	private void getOrderList() {
		ParserBase parser = new FourOrderListParser(mContext);

		Map<String, String> params = new HashMap<String, String>();
		// Same request as the delivery list except for type 3.
		params.put("type", "3");
		params.put("pageSize", "10");
		params.put("pageNum", pageNum + "");

		RequestParamsUtils.setRequestParams(mContext, params, "getOrderList",
				true, parser, this, new ResErrorListener(mContext,
						"getOrderList", this));
	}
	
	// 同意退款请求
	private void requestAgreeRefund() {
		ParserBase parser = new ParserBase(mContext);

		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", mCurOrder.getOrderId());

		// Network errors for agreeRefund go to the fragment's listener rather than this view's
		// onResError. Server-side failures still arrive at onResCallback.
		RequestParamsUtils.setRequestParams(mContext, params,
				"agreeRefund", true, parser, this, new ResErrorListener(
						mContext, "agreeRefund", mFragment));
	}

	// 设置Listview数据
	private void setListviewData(List<FourOrderBean> list) {
		if (othersAdapter != null) {
			// Page 1 replaces the rows, and later pages are appended to them.
			if (pageNum == 1) {
				othersAdapter.resetList(list);
			} else {
				othersAdapter.addMore(list);
			}

			othersAdapter.notifyDataSourceChanged();

			// For example, with dataSize 25 the adapter holds 20 rows after pages 1 and 2, so the
			// mode is BOTH; after page 3 it holds 25 and only pull-down stays.
			if (othersAdapter.getDataSize() >= dataSize) {
				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		if (response.getResult() == 0) {// 数据获取失败
			if (key.equals("getOrderList")) {
				// Only a load-more runs with pageNum above 1, since pull-down resets it to 1
				// first.
				if (pageNum != 1) {
					pageNum--;
					loadMoreDataFail(response);
					Toast.makeText(mContext, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}

				if (isPullDownRefresh) {// 下拉刷新
					pageNum = copyPageNum;
					pullToRefreshFail(response);
					Toast.makeText(mContext, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				}

				// The initial load failed, so the failure text is shown; code -10001 selects
				// loading_fail_net.
				isLoadSucess = false;
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			} else if (key.equals("agreeRefund")) {
				mFragment.dismissProgressDialog();
			}
						
			// Shown for initial-load and agreeRefund failures; the load-more and pull-down
			// branches return after showing their own toast.
			Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {// 数据获取成功

			if (key.equals("getOrderList")) {

				GetFourOrderListRes res = (GetFourOrderListRes) response;
				dataSize = res.getDataSize();
				List<FourOrderBean> list = res.getOrderList();

				// Page 1 with rows hides the loading text and replaces the list. An empty page 1
				// shows the no-data text and leaves the adapter's rows unchanged.
				if (pageNum == 1) {
					if (list.size() > 0) {
						isLoadSucess = true;

						showHideLoadingView(0);
						mPullListView.onRefreshComplete();

						setListviewData(list);
						isPullDownRefresh = false;

					} else {
						if (isPullDownRefresh) {
							isLoadSucess = false;
							mPullListView.onRefreshComplete();
							showHideLoadingView(R.string.loading_no_data);
							isPullDownRefresh = false;
						} else {
							isLoadSucess = false;
							showHideLoadingView(R.string.loading_no_data);
						}
					}
				} else {
					if (list.size() > 0) {
						mPullListView.onRefreshComplete();

						setListviewData(list);
					} else {
						// An empty later page is treated like a failed load-more.
						pageNum--;
						loadMoreDataFail(response);
						Toast.makeText(mContext, "加载更多失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (key.equals("agreeRefund")) {// 同意退款
				mFragment.dismissProgressDialog();

				// Passes the stored order's id and true to the adapter to update that row in the
				// list view; no reload is requested.
				othersAdapter.updateReimburseState(mPullListView, mCurOrder.getOrderId(), true);
			}
		}
	}

	// 网络层错误回调
	@Override
	public void onResError(String key, VolleyError error) {
		// The base call dismisses the progress dialog.
		super.onResError(key, error);

		if (key.equals("getOrderList")) {
			// A failed load-more returns to the previous page and enables both pull directions
			// again.
			if (pageNum > 1) {
				pageNum--;
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullListView.onRefreshComplete();
			}

			// A failed pull-down restores the page saved before it.
			if (pageNum == 1) {
				if (isPullDownRefresh) {
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				}

				mPullListView.onRefreshComplete();
			}
		}
	}
	
	
	// 同意退款回调
	@Override
	public void onAgree(FourOrderBean bean) {
		// Stored first because requestAgreeRefund and the success branch both read mCurOrder.
		mCurOrder = bean;
		requestAgreeRefund();
	}

}
