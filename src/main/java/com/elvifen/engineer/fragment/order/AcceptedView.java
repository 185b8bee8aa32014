/*
 * Shows a paged list of orders requested with type "2", ten per page, and lets the user rate the
 * customer of an order. The constructor wires the adapter and the scroll and refresh listeners,
 * and onCreate makes the first request. A pull-down saves the page in copyPageNum and reloads page
 * 1, while a pull-up or reaching the list end asks for the next page. Every reply comes back
 * through onResCallback or onResError by command id, which either fills the adapter through
 * setListviewData or rolls pageNum back. onEvaluate stores the order in mCurOrder, which the later
 * reply updates in place.
 */
package com.elvifen.engineer.fragment.order;

import android.app.Dialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.AcceptedAdapter;
import com.elvifen.engineer.adapter.AcceptedAdapter.OnEvaluateListener;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.FourOrderListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.RequestParamsUtils;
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
 * 待回访
 */
public class AcceptedView extends OrderBaseView implements ResCallbackListener, OnEvaluateListener {

	/**
	 * Total item count from the last successful list reply, compared with the adapter's count to
	 * decide whether more pages exist.
	 */
	private int dataSize = 0;
	/**
	 * Page, starting at 1, of the request in flight or last loaded; raised before a load-more
	 * request and lowered again when that load fails.
	 */
	private int pageNum = 1;
	private AcceptedAdapter acceptedAdapter;

	/**
	 * Page held before a pull-down forced pageNum to 1, restored if that refresh fails.
	 */
	private int copyPageNum;
	/**
	 * Set only by onPullDownToRefresh, so the reply handlers can tell a pull from the initial load
	 * when page 1 comes back.
	 */
	private boolean isPullDownRefresh = false;
	/**
	 * Order from the last onEvaluate; the evaluationSubmit and finishDelivery replies change this
	 * object, so it must be set before they arrive.
	 */
	private FourOrderBean mCurOrder;
	/**
	 * Rating picked in the dialog: 0 while none is picked, otherwise 1 to 3 in the order of the
	 * three choices.
	 */
	private int commentState = 0;

	public AcceptedView(OrderFragment orderFragment, int layoutId) {
		super(orderFragment, layoutId);
		// Nothing is fetched here; onCreate makes the first request.
		initListView();
	}

	private void initListView() {
		// The adapter starts empty, and this view is its evaluate listener, so a row's evaluate
		// action calls onEvaluate.
		acceptedAdapter = new AcceptedAdapter(mContext, new ArrayList<FourOrderBean>(), AcceptedView.this);
		mPullListView.setAdapter(acceptedAdapter);

		OnRefreshListener2<ListView> listener = new ProjOnRefreshListener2();
		// With both flags true, image loading pauses while the list scrolls or flings; scroll
		// events are still passed on to the inner listener.
		mPullListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mContext), true, true,
				new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When scrolling stops with the last row visible, more is fetched only if
						// the adapter holds fewer than dataSize items: with 10 of 25 loaded the
						// mode becomes PULL_FROM_END and the end refresh starts as if pulled up.
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
							if (acceptedAdapter.getDataSize() < dataSize) {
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
	 * Requests page pageNum with ten items; replies reach onResCallback under "getOrderList", and
	 * transport errors reach onResError through ResErrorListener.
	 */
	private void getOrderList() {
		ParserBase mParserBase = new FourOrderListParser(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("pageSize", "10");
		map.put("pageNum", String.valueOf(pageNum));

		RequestParamsUtils.setRequestParams(mContext, map, "getOrderList", true, mParserBase, this, new ResErrorListener(mContext, "getOrderList", this));
	}

	/**
	 * Page 1 replaces the list and later pages are appended; then, if the adapter holds all
	 * dataSize items (20 of 20), only pull-down stays on, otherwise both directions are allowed.
	 */
	private void setListviewData(List<FourOrderBean> list) {
		if (acceptedAdapter != null) {
			if (pageNum == 1) {
				acceptedAdapter.resetList(list);
			} else {
				acceptedAdapter.addMore(list);
			}
			acceptedAdapter.notifyDataSourceChanged();

			// 已加载全部数据时只允许下拉刷新
			if (acceptedAdapter.getDataSize() >= dataSize) {
				mPullListView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullListView.setMode(Mode.BOTH);
			}
		}
	}

	@Override
	public void onResCallback(String cmdId, ResponseBase res) {
		// A result of 0 means the server rejected the request.
		if (res.getResult() == 0) {// 操作失败
			if (cmdId.equals("getOrderList")) {
				// A failed load-more steps the page back, so page 3 failing leaves pageNum at 2
				// and the next pull-up asks for page 3 again.
				if (pageNum != 1) {// 加载更多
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
				// Reached only when the first load fails; a code of -10001 picks the network
				// message, any other code the generic one.
				isLoadSucess = false;// 首次加载失败
				if (res.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			} else if (cmdId.equals("finishDelivery")) {// 确认配送
				mFragment.dismissProgressDialog();
			} else if (cmdId.equals("evaluationSubmit")) {// 评价客户
				mFragment.dismissProgressDialog();
			}
			// The server's message is shown for every failure case that did not return above.
			Toast.makeText(mContext, res.getMsg(), Toast.LENGTH_SHORT).show();
		} else {// 操作成功
			if (cmdId.equals("getOrderList")) {
				GetFourOrderListRes mGetFourOrderListRes = (GetFourOrderListRes) res;
				// dataSize is updated from each reply before setListviewData compares against it.
				dataSize = mGetFourOrderListRes.getDataSize();
				List<FourOrderBean> mOrderList = mGetFourOrderListRes.getOrderList();
				if (pageNum == 1) {// 下拉刷新或进入页面初始化加载
					// An empty first page shows the no-data view instead of the list.
					if (mOrderList.size() > 0) {
						isLoadSucess = true;
						showHideLoadingView(0);
						mPullListView.onRefreshComplete();

						setListviewData(mOrderList);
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
			} else if (cmdId.equals("finishDelivery")) {// 确认配送
				mFragment.dismissProgressDialog();

				// 修改订单状态
				mCurOrder.setCheckFinishTime(DateTimeUtils.getFormatTime(System.currentTimeMillis(), DateTimeUtils.FORMAT_LONG));
				updateOrderState(mCurOrder, 4);
			} else if (cmdId.equals("evaluationSubmit")) {// 评价客户
				mFragment.dismissProgressDialog();
				// The order is flagged as evaluated and set to status 6.
				mCurOrder.setIsEvaluation(1);
				updateOrderState(mCurOrder, 6);
			}
		}
	}

	@Override
	public void onResError(String cmdId, VolleyError error) {
		// The base handling runs first; the page bookkeeping below applies only to list requests.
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
				// A failed pull-down restores the page held before the refresh.
				if (isPullDownRefresh) {
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				}
				mPullListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onEvaluate(FourOrderBean bean) {
		mCurOrder = bean;
		commentState = 0;
		final Dialog dialog = new Dialog(mContext, R.style.engineer_NoFullScreenDialog);
		View lay = LayoutInflater.from(mContext).inflate(R.layout.engineer_evaluate_dialog, null);
		((TextView) lay.findViewById(R.id.proj_des)).setText(bean.getDescription());
		((TextView) lay.findViewById(R.id.user_nick)).setText("To:" + bean.getNickname());
		final EditText edtComment = (EditText) lay.findViewById(R.id.edt_comment);
		// radios and choices share indexes: tapping choice i sets commentState to i + 1 and
		// selects only radios[i], so tapping lay_general gives 2 and selects only radio_general.
		final View[] radios = { lay.findViewById(R.id.radio_good), lay.findViewById(R.id.radio_general),
				lay.findViewById(R.id.radio_bad) };
		int[] choices = { R.id.lay_good, R.id.lay_general, R.id.lay_bad };
		for (int i = 0; i < choices.length; i++) {
			// A final copy is needed so the anonymous listener can capture the value.
			final int state = i + 1;
			lay.findViewById(choices[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commentState = state;
					for (int j = 0; j < radios.length; j++) {
						radios[j].setSelected(j == state - 1);
					}
				}
			});
		}
		lay.findViewById(R.id.btn_sub_comment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until a rating is picked, and the dialog stays open for it. The comment text
				// may be empty.
				if (commentState == 0) {
					Toast.makeText(mContext, "请对用户评分", Toast.LENGTH_SHORT).show();
					return;
				}
				// The rating dialog closes before the request; the progress dialog shown next is
				// dismissed by the evaluationSubmit branches of onResCallback.
				dialog.cancel();
				mFragment.showProgressDialog("正在处理···");
				Map<String, String> map = new HashMap<String, String>();
				// The order id comes from mCurOrder, which this call of onEvaluate set.
				map.put("orderId", mCurOrder.getOrderId());
				map.put("evaluation", String.valueOf(commentState));
				map.put("comment", edtComment.getText().toString().trim());
				RequestParamsUtils.setRequestParams(mContext, map, "evaluationSubmit", true, new ParserBase(mContext),
						AcceptedView.this, new ResErrorListener(mContext, "evaluationSubmit", AcceptedView.this));
			}
		});
		dialog.setContentView(lay);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog is 80% of the screen's width.
		p.width = (int) (CommonUtil.getScreenWH(mContext)[0] * 0.8);
		// The content is set again, now with the adjusted params, so the new width is used.
		dialog.setContentView(lay, p);
		dialog.show();
	}

	/**
	 * The order is changed in place and the adapter is told to redraw, so the row shows the new
	 * status without a reload.
	 */
	private void updateOrderState(FourOrderBean curOrder, int status) {
		curOrder.setStatus(status);
		acceptedAdapter.notifyDataSetChanged();
	}
}
