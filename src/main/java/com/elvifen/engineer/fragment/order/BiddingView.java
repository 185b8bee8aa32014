/*
 * Shows a paged list of orders requested with type "0", ten per page, with the same pull-down and
 * pull-up page bookkeeping, and opens a chat when certain orders are tapped. refreshCountdown
 * lowers each order's countdown by one second per call and redraws visible rows. refreshListView
 * and notifyKicked change or remove single orders and keep dataSize in step with the list.
 * refreshCountdownAfterScreenOn reloads page 1 and sets isOpenScreen, which the reply handlers use
 * to put the old page back if that reload fails.
 */
package com.elvifen.engineer.fragment.order;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.BinddingAdaper;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.FourOrderListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.PushMsgManager;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 竞标页面
 */
public class BiddingView extends OrderBaseView implements ResCallbackListener, OnItemClickListener {

	/**
	 * Total reported by the server, also lowered when orders are removed locally, so the load-more
	 * check still compares like with like.
	 */
	private int dataSize = 0;
	private int pageNum = 1;
	private BinddingAdaper biddingAdapter;
	private boolean isPullDownRefresh = false;
	private int copyPageNum;
	/**
	 * Set while a page-1 reload started by refreshCountdownAfterScreenOn is in flight.
	 */
	private boolean isOpenScreen = false;

	public BiddingView(OrderFragment orderFragment, int layoutId) {
		super(orderFragment, layoutId);
		initListView();
	}

	private void initListView() {
		biddingAdapter = new BinddingAdaper(mContext, new ArrayList<FourOrderBean>());
		mPullListView.setAdapter(biddingAdapter);
		mPullListView.setOnItemClickListener(this);

		OnRefreshListener2<ListView> listener = new ProjOnRefreshListener2();
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mContext), true, true,
				new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
							if (biddingAdapter.getDataSize() < dataSize) {
								mPullListView.setMode(Mode.PULL_FROM_END);
								mPullListView.setRefreshing();
							} else {
								mPullListView.setMode(Mode.PULL_FROM_START);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					}
				}));
		mPullListView.setOnRefreshListener(listener);
	}

	@Override
	public void onCreate() {
		// The counters are reset and the loading view shown, so each onCreate starts again from
		// page 1.
		dataSize = 0;
		pageNum = 1;
		showHideLoadingView(R.string.loading_data);
		getOrderList();
	}

	class ProjOnRefreshListener2 implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(mFragment.getBaseFragmentActivity(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

			// pageNum is saved before it is reset, so a failed refresh can put it back.
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("");// 刚下拉时，显示的提示
			endLabels.setRefreshingLabel("正在载入中...");// 刷新时
			endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示

			// getOrderList reads pageNum, so raising it first makes the request ask for the next
			// page.
			++pageNum;
			getOrderList();
		}
	}

	/**
	 * 竞标列表页面数据
	 */
	private void getOrderList() {
		ParserBase mParserBase = new FourOrderListParser(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		map.put("pageSize", "10");
		map.put("pageNum", String.valueOf(pageNum));

		RequestParamsUtils.setRequestParams(mContext, map, "getOrderList", true, mParserBase, this, new ResErrorListener(mContext, "getOrderList", this));
	}

	private void setListviewData(List<FourOrderBean> list) {
		if (biddingAdapter != null) {
			if (pageNum == 1) {
				biddingAdapter.resetList(list);
			} else {
				biddingAdapter.addMore(list);
			}
			biddingAdapter.notifyDataSourceChanged();

			// 已加载全部数据时只允许下拉刷新
			if (biddingAdapter.getDataSize() >= dataSize) {
				mPullListView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(Mode.BOTH);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through parent's adapter, whose positions count any list header, so the
		// position maps to the right order.
		FourOrderBean bean = (FourOrderBean) parent.getAdapter().getItem(position);
		int orderState = bean.getStatus();
		// 只有在竞标中和流拍中的订单才可以聊天
		if (orderState == 0 || orderState == 1) {// 0:竞标中；1:流拍中；
			// 若进入聊天，从推送订单队列中删除此订单
			if (orderState == 0) {
				// Only status 0 orders are removed from the map that PushMsgManager keeps keyed by
				// order id.
				PushMsgManager.getInstance().getMsgMap().remove(bean.getOrderId());
			}

			// The chat user id is HX_USER_PREFIX followed by the customer's phone number.
			String userId = PackageUtil.HX_USER_PREFIX + bean.getUserPhone();
			Intent mIntent = new Intent(mFragment.getBaseFragmentActivity(), ChatActivity.class);
			mIntent.putExtra("orderId", bean.getOrderId());
			mIntent.putExtra("userId", userId);
			mIntent.putExtra("userHeadPic", bean.getHeadImage());
			mContext.startActivity(mIntent);
		}
	}

	@Override
	public void onResCallback(String cmdId, ResponseBase res) {
		if (res.getResult() == 0) {// 操作失败
			if (cmdId.equals("getOrderList")) {
				if (pageNum != 1) {// 加载更多
					// A failed load-more steps the page back, so the next pull-up asks for the
					// same page again.
					pageNum = pageNum - 1;
					loadMoreDataFail(res);
					Toast.makeText(mContext, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (isPullDownRefresh) {// 下拉刷新
					pageNum = copyPageNum;
					pullToRefreshFail(res);
					Toast.makeText(mContext, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				}
				// A failed reload after the screen comes on keeps the list already shown and only
				// restores the page number.
				if (isOpenScreen) {// 亮屏后重新获取失败，恢复原页码
					pageNum = copyPageNum;
					isOpenScreen = false;
				} else {
					isLoadSucess = false;// 首次加载失败
					// A code of -10001 picks the network message, any other code the generic one.
					if (res.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			}
			Toast.makeText(mContext, res.getMsg(), Toast.LENGTH_SHORT).show();
		} else {// 操作成功
			if (cmdId.equals("getOrderList")) {
				GetFourOrderListRes mGetFourOrderListRes = (GetFourOrderListRes) res;
				// dataSize is updated from each reply before setListviewData compares against it.
				dataSize = mGetFourOrderListRes.getDataSize();
				List<FourOrderBean> mOrderList = mGetFourOrderListRes.getOrderList();
				if (pageNum == 1) {// 下拉刷新或进入页面初始化加载
					if (mOrderList.size() > 0) {
						isLoadSucess = true;
						showHideLoadingView(0);
						mPullListView.onRefreshComplete();

						setListviewData(mOrderList);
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
				} else {// 加载更多数据
					if (mOrderList.size() > 0) {
						mPullListView.onRefreshComplete();
						setListviewData(mOrderList);
					} else {
						// An empty later page is handled like a failed load-more, so the page
						// number steps back.
						pageNum = pageNum - 1;
						loadMoreDataFail(res);
						Toast.makeText(mContext, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void refreshCountdown() {
		if (biddingAdapter != null) {
			List<FourOrderBean> orderList = biddingAdapter.getDataList();
			if (orderList == null || orderList.size() == 0) {
				return;
			}

			for (FourOrderBean bean : orderList) {
				int status = bean.getStatus();
				if (status == 2) {// 待付款
					long time = bean.getPayCountdown();
					time = time - 1000;
					if (time >= 1000) {
						bean.setPayCountdown(time);
					} else {
						bean.setPayCountdown(0);
					}
				} else if (status == 0 || status == 1) {// 竞标、流拍倒计时
					long time = bean.getCountdown();
					time = time - 1000;
					if (time >= 1000) {
						bean.setCountdown(time);
					} else {
						bean.setCountdown(0);
					}
				}
			}

			// The values change on every call, but rows are redrawn only while the fragment's
			// current page is 0.
			if (mFragment.getCurPage() == 0) {
				biddingAdapter.updateItemCountdown(mPullListView);
			}
		}
	}

	/**
	 * 订单由排队转为竞标时更新其状态，否则从列表删除该条订单
	 */
	public void refreshListView(String orderId, boolean queue2bid) {
		LogUtil.e("BiddingView", "---orderId = " + orderId);
		if (biddingAdapter != null) {
			// 排队转为竞标，状态改为竞标中并清除排队位置
			if (queue2bid) {
				List<FourOrderBean> orderList = biddingAdapter.getDataList();
				FourOrderBean curOrderBean = null;
				for (FourOrderBean bean : orderList) {
					if (bean.getOrderId().equals(orderId)) {
						curOrderBean = bean;
						break;
					}
				}
				if (curOrderBean != null) {
					curOrderBean.setStatus(0);
					curOrderBean.setQueuePosition(0);
					biddingAdapter.notifyDataSetChanged();
				}
				return;
			}

			List<FourOrderBean> orderList = biddingAdapter.getDataList();
			FourOrderBean curOrderBean = null;
			for (FourOrderBean bean : orderList) {
				if (bean.getOrderId().equals(orderId)) {
					curOrderBean = bean;
					break;
				}
			}
			if (curOrderBean != null) {
				orderList.remove(curOrderBean);
				// dataSize drops with the list, so 20 loaded out of 20 becomes 19 out of 19 and
				// the load-more check does not ask for an extra page.
				dataSize--;
				biddingAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 在队列中被踢出，从列表删除该条订单
	 */
	public void notifyKicked(String orderId) {
		// Removes the order with this id in the same way as refreshListView does when queue2bid is
		// false.
		List<FourOrderBean> orderList = biddingAdapter.getDataList();
		FourOrderBean curOrderBean = null;
		for (FourOrderBean bean : orderList) {
			if (bean.getOrderId().equals(orderId)) {
				curOrderBean = bean;
				break;
			}
		}
		if (curOrderBean != null) {
			orderList.remove(curOrderBean);
			dataSize--;
			biddingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshCountdownAfterScreenOn() {
		if (biddingAdapter != null) {
			List<FourOrderBean> orderList = biddingAdapter.getDataList();
			if (orderList != null && orderList.size() > 0) {
				copyPageNum = pageNum;
				isOpenScreen = true;
				pageNum = 1;
				getOrderList();
			}
		}
	}

	/**
	 * Redraws the rows from the adapter's current data without a request.
	 */
	public void refreshBiddingList() {
		if (biddingAdapter != null) {
			biddingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResError(String cmdId, VolleyError error) {
		super.onResError(cmdId, error);
		if (cmdId.equals("getOrderList")) {
			// A failed load-more steps the page back, enables both pull directions and stops the
			// refresh indicator.
			if (pageNum > 1) {
				pageNum = pageNum - 1;
				mPullListView.setMode(Mode.BOTH);
				mPullListView.onRefreshComplete();
			}
			if (pageNum == 1) {// 下拉刷新或进入页面初始化加载
				// A failed pull-down or screen-on reload restores the page saved in copyPageNum
				// and clears its flag.
				if (isPullDownRefresh) {
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				} else if (isOpenScreen) {// 亮屏后重新获取失败，恢复原页码
					pageNum = copyPageNum;
					isOpenScreen = false;
				}
				mPullListView.onRefreshComplete();
			}
		}
	}
}
