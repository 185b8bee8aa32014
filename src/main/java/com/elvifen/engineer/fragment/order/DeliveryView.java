/*
 * Shows a paged, pull-to-refresh list of orders fetched with type 1, ten per page, and lets the
 * adapter report a finished delivery for an order. getOrderList requests the current pageNum, and
 * onResCallback and onResError then fill or extend the adapter, set the pull mode and undo page
 * changes on failure. Pull-down, refreshListView and the screen-on refresh each save pageNum in
 * copyPageNum, reset it to 1 and set a flag, so a failed reload can restore the earlier page.
 * finishDelivery stores the order in mCurOrder before sending its request, because the success
 * callback updates that stored order.
 */
package com.elvifen.engineer.fragment.order;

import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.DeliveryAdapter;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.FourOrderListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryView extends OrderBaseView implements ResCallbackListener,
		DeliveryAdapter.OnFinishDelivery {

	private DeliveryAdapter deliveryAdapter;// 待完成订单Adapter
	/**
	 * Total order count reported by the last list response. It is compared with the adapter's row
	 * count to decide whether another page can be loaded.
	 */
	private int dataSize = 0;
	/**
	 * One-based page to request next. It is raised before a load-more request and lowered again
	 * when that request fails.
	 */
	private int pageNum = 1;
	/**
	 * Value of pageNum before a page-1 reload started, put back if that reload fails.
	 */
	private int copyPageNum;
	private boolean isPullDownRefresh = false;
	/**
	 * Set during a reload started by refreshCountdownAfterScreenOn, so that a failure restores the
	 * page without showing the loading-failure text.
	 */
	private boolean isOpenScreen = false;

	/**
	 * Order whose finishDelivery request is in flight; onResCallback reads it on success.
	 */
	private FourOrderBean mCurOrder;

	public DeliveryView(OrderFragment mFragment, int layoutId) {
		super(mFragment, layoutId);

		initListView();

		
	}

	private void initListView() {
		deliveryAdapter = new DeliveryAdapter(mContext, new ArrayList<FourOrderBean>(), this);
		mPullListView.setAdapter(deliveryAdapter);

		ProjOnRefreshListener2 projOnRefreshListener2 = new ProjOnRefreshListener2();
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader
				.getImageLoader(mContext), true, true,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Acts only when scrolling stops with the last adapter row visible.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getAdapter().getCount() - 1) {

							// More rows exist on the server, so the view allows pulling from the
							// bottom only and enters the refreshing state to fetch the next page.
							// For example, with dataSize 25 and 10 rows loaded a load starts,
							// while with all 25 loaded only pull-down remains.
							if (deliveryAdapter.getDataSize() < dataSize) {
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

			// The flag and the saved page let onResCallback and onResError put pageNum back if
			// this page-1 reload fails.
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

			// Advanced before the request; every failure path for a later page decrements it
			// again.
			pageNum++;
			getOrderList();
		}
	}

	// 获取待完成订单列表
	private void getOrderList() {
		ParserBase parser = new FourOrderListParser(mContext);

		Map<String, String> params = new HashMap<String, String>();
		// Type 1 selects this list; OtherView sends 3 with the same parser and response type.
		params.put("type", "1");
		params.put("pageSize", "10");
		params.put("pageNum", pageNum + "");

		// The response arrives at onResCallback under key getOrderList, and network errors reach
		// onResError with the same key through ResErrorListener.
		RequestParamsUtils.setRequestParams(mContext, params, "getOrderList",
				true, parser, this, new ResErrorListener(mContext,
						"getOrderList", this));
	}

	// 完成派送请求
	private void requestDelivery(FourOrderBean order) {
		// A plain ParserBase is enough because only the result, code and message of this response
		// are read.
		ParserBase parser = new ParserBase(mContext);

		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.getOrderId());

		RequestParamsUtils.setRequestParams(mContext, params,
				"finishDelivery", true, parser, this, new ResErrorListener(
						mContext, "finishDelivery", this));
	}

	// 设置Listview数据
	private void setListviewData(List<FourOrderBean> list) {
		if (deliveryAdapter != null) {
			// Page 1 replaces the rows, for both a first load and a reload; later pages are
			// appended.
			if (pageNum == 1) {
				deliveryAdapter.resetList(list);
			} else {
				deliveryAdapter.addMore(list);
			}

			deliveryAdapter.notifyDataSetChanged();
			
			// Pull-up is hidden once every server row is shown: 20 rows loaded with dataSize 20
			// gives PULL_FROM_START, while 10 of 20 gives BOTH.
			if (deliveryAdapter.getDataSize() >= dataSize) {
				mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// Result 0 means the server rejected the request. The order of the checks below matters
		// because pull-down and screen-on reloads also run at pageNum 1.
		if (response.getResult() == 0) {// 数据获取失败
			if (key.equals("getOrderList")) {
				// pageNum is above 1 only for a load-more request, so the increment is undone
				// here.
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

				// A failed screen-on reload keeps the rows on screen. Only the initial load
				// replaces the list with failure text, and code -10001 selects loading_fail_net
				// for it.
				if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				} else {
					isLoadSucess = false;
					if (response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			} else if (key.equals("finishDelivery")) {
				mFragment.dismissProgressDialog();
			}
			
			// Reached by screen-on, initial-load and finishDelivery failures; the earlier branches
			// return after showing their own toast.
			Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {// 数据获取成功

			if (key.equals("getOrderList")) {

				GetFourOrderListRes res = (GetFourOrderListRes) response;
				// Stored before setListviewData runs, because that method compares it with the
				// adapter's size.
				dataSize = res.getDataSize();
				List<FourOrderBean> list = res.getOrderList();

				if (pageNum == 1) {
					// An empty first page leaves the adapter's rows untouched and only shows the
					// no-data text.
					if (list.size() > 0) {
						isLoadSucess = true;

						showHideLoadingView(0);
						mPullListView.onRefreshComplete();

						setListviewData(list);
						isPullDownRefresh = false;
						isOpenScreen = false;
					} else {
						if (isPullDownRefresh) {
							isLoadSucess = false;
							mPullListView.onRefreshComplete();
							showHideLoadingView(R.string.loading_no_data);
							isPullDownRefresh = false;
						} else {
							isLoadSucess = false;
							isOpenScreen = false;
							showHideLoadingView(R.string.loading_no_data);
						}
					}
				} else {
					if (list.size() > 0) {
						mPullListView.onRefreshComplete();

						setListviewData(list);
					} else {
						// An empty later page counts as a failed load-more, so the page goes back
						// and pull-up is enabled again.
						pageNum--;
						loadMoreDataFail(response);
						Toast.makeText(mContext, "加载更多失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (key.equals("finishDelivery")) {// 完成派送
				mFragment.dismissProgressDialog();

				// Stamps the stored order with the current time and sets it to status 4, the
				// status that refreshCountdown counts down. No list reload is requested.
				mCurOrder.setCheckFinishTime(DateTimeUtils.getFormatTime(
						System.currentTimeMillis(),
						DateTimeUtils.FORMAT_LONG));
				updateOrderState(mCurOrder, 4);
			}
		}
	}

	// 网络层错误回调
	@Override
	public void onResError(String key, VolleyError error) {
		// The base call dismisses the progress dialog, which also covers a failed finishDelivery.
		super.onResError(key, error);
		if (key.equals("getOrderList")) {
			// A failed load-more goes back one page and keeps both pull directions available.
			if (pageNum > 1) {
				pageNum--;
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullListView.onRefreshComplete();
			}

			// For a failed page-1 reload, the page saved before it is restored.
			if (pageNum == 1) {
				if (isPullDownRefresh) {
					pageNum = copyPageNum;
					isPullDownRefresh = false;
					
				} else if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				}
				
				mPullListView.onRefreshComplete();
			}
		}
	}

	// 更新订单状态
	private void updateOrderState(FourOrderBean curOrder, int state) {
		// Changes the order object in place and then redraws the list.
		curOrder.setStatus(state);
		deliveryAdapter.notifyDataSetChanged();
	}
	
	// 完成派发回调
	@Override
	public void finishDelivery(FourOrderBean order) {
		// Saved before the request because onResCallback reads it when finishDelivery succeeds.
		mCurOrder = order;
		requestDelivery(order);
	}
	
	/**
	 * 刷新待完成列表时间
	 */
	@Override
	public void refreshCountdown() {
		if (deliveryAdapter != null) {
			List<FourOrderBean> list = deliveryAdapter.getDataList();
			if (list == null || list.size() == 0) {
				return;
			}
			
			// 刷新订单
			for (FourOrderBean order : list) {
				if (order.getStatus() == 4) {
					// Each call subtracts one second from orders in status 4. For example, 2500
					// becomes 1500, but 1500 gives 500, which is below 1000, so 0 is stored.
					long countdown = order.getWaitCheckCountdown();
					// 刷新倒计时
					long reduce = countdown - 1000;
					if (reduce >= 1000) {
						order.setWaitCheckCountdown(reduce);
					} else {
						order.setWaitCheckCountdown(0);
					}
				}
			}			
			
			// 刷新界面
			if (mFragment.getCurPage() == 1) {
				deliveryAdapter.updateItemCountdown(mPullListView);
			}
			
		}
	}
	
	
	
	/**
	 * 刷新显示数据
	 */
	public void refreshListView(String orderId) {
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		// With no rows, a plain page-1 load runs, and its failure shows the loading text.
		// Otherwise it behaves like a pull-down refresh that can restore the page.
		if (list == null || list.size() == 0) {
			pageNum = 1;
		} else {
			mPullListView.setRefreshing(true);
			// 保存当前页
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
		}
		
		getOrderList();
	}
	
	
	/**
	 * 屏幕打开后，重新获取第一页数据
	 */
	@Override
	public void refreshCountdownAfterScreenOn() {
		if (deliveryAdapter == null) {
			return;
		}
		List<FourOrderBean> list = deliveryAdapter.getDataList();
		// Nothing is reloaded when the list is empty. Otherwise page 1 is reloaded quietly, and
		// copyPageNum is restored if the reload fails.
		if (list == null || list.size() == 0) {
			return;
		}
		
		copyPageNum = pageNum;
		isOpenScreen = true;
		pageNum = 1;
		getOrderList();
	}
	
	
}
