/*
 * Shows the engineer's orders in one pull-to-refresh list that can switch between four order
 * types, with paging, countdown ticking and per-order actions. A popup menu opened from the title
 * picks the type, and each type has its own adapter, which is swapped into the list. Every request
 * goes through RequestParamsUtils with this fragment as the callback, and onResCallback and
 * onResError branch on the request key string. Paging state (pageNum, copyPageNum, dataSize and
 * the two reload flags) is shared between the request starters and those handlers, so any failure
 * can step the page back. The delivery, accepted and others adapters call back into this fragment
 * to finish a delivery, evaluate a user or agree to a refund.
 */
package com.elvifen.engineer.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.AcceptedAdapter;
import com.elvifen.engineer.adapter.AcceptedAdapter.OnEvaluateListener;
import com.elvifen.engineer.adapter.BinddingAdaper;
import com.elvifen.engineer.adapter.DeliveryAdapter;
import com.elvifen.engineer.adapter.DeliveryAdapter.OnFinishDelivery;
import com.elvifen.engineer.adapter.OthersAdapter;
import com.elvifen.engineer.adapter.OthersAdapter.OnAgreeUserListener;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.bean.PopMenuItem;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.listener.UpdateAdapterInterface;
import com.elvifen.engineer.parse.FourOrderListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.NetWorkingUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.view.CustomPopMenu;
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

public class ProjectFragment extends BaseFragment implements OnItemClickListener, ICallback, ResCallbackListener, OnDismissListener,
		OnFinishDelivery, OnEvaluateListener,OnAgreeUserListener {

	private static final String TAG = "ProjectFragment";

	/**
	 * Total order count reported by the last successful list response. Comparing it with the
	 * adapter's row count decides whether pull-up loading is offered.
	 */
	private int dataSize = 0;

	/**
	 * Selected order type, 0 to 3. It equals the popup menu position, is sent as the "type"
	 * parameter and picks which adapter is shown.
	 */
	private int mCurType = 0;
	private CustomPopMenu mPopMenu;
	private BinddingAdaper biddingAdapter;
	private DeliveryAdapter deliveryAdapter;
	private AcceptedAdapter acceptedAdapter;
	private OthersAdapter othersAdapter;

	/**
	 * Page most recently requested, starting at 1, with 10 orders per page. Load-more increments
	 * it first and a failed load steps it back.
	 */
	private int pageNum = 1;
	/**
	 * Page number saved before a pull-down or refreshData reset to page 1. It is restored when
	 * that reload fails.
	 */
	private int copyPageNum;
	
	/**
	 * Rating picked in the evaluate dialog: 0 means none, and 1, 2 or 3 mean the good, general or
	 * bad row. It is sent as "evaluation".
	 */
	private int commentState = 0;
	private EditText edtComment;

	/**
	 * Order whose delivery or evaluation request is in flight. The success handler updates this
	 * bean, so starting another action before the response arrives changes which order gets
	 * updated.
	 */
	private FourOrderBean mCurOrder;

	/**
	 * Set only while a pull-down page-1 reload is in flight, so the response handlers know to
	 * restore copyPageNum.
	 */
	private boolean isPullDownRefresh = false;
	
	/**
	 * Set only while a refreshData reload is in flight. Its failure restores the page quietly,
	 * without showing the loading-failure view.
	 */
	private boolean isOpenScreen = false;
	
	/**
	 * Selection indicators of the three rating rows. clickListener keeps exactly one of them
	 * selected.
	 */
	private View viewGood, viewGeneral, viewBad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Builds the views and fetches only when no list has loaded yet. loadSuccess becomes true once
	 * page 1 returns at least one order.
	 */
	private void init() {
		if(!loadSuccess) {
			initView();
			getOrderList();
		}
	}

	private void initView() {
		mPopMenu = new CustomPopMenu(mActivity, getMenuItems());
		mPopMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doItemClick(parent, view, position, id);
			}
		});
		mPopMenu.setDismissListener(this);
		
		initPullRefreshListView();
	}

	/**
	 * The "getOrderList" key passed here is the key the response and error handlers match. The
	 * result arrives asynchronously, and paging fields are read again at that time, not captured
	 * now.
	 */
	private void getOrderList() {
		LogUtil.e(TAG, "---mCurType = " + mCurType);
		ParserBase parser = new FourOrderListParser(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(mCurType));
		map.put("pageSize", "10");
		map.put("pageNum", String.valueOf(pageNum));
		RequestParamsUtils.setRequestParams(mActivity, map, "getOrderList", true, parser, this, new ResErrorListener(mActivity, "getOrderList", this));
	}

	/**
	 * Resets the rating so a choice from an earlier dialog is not resent. The width is 80% of the
	 * screen, e.g. 1080 px gives 864 px.
	 */
	private void showEvaluateDialog() {
		commentState = 0;
		final Dialog dialog = new Dialog(mActivity, R.style.engineer_NoFullScreenDialog);
		View lay = initEvaluateDialog(dialog);
		dialog.setContentView(lay);
		int[] wh = CommonUtil.getScreenWH(mActivity);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (wh[0] * 0.8);
		dialog.setContentView(lay, p);
		dialog.show();
	}

	/**
	 * Stores the comment box and indicators in fields so clickListener and requestEvaluate can
	 * read them. mCurOrder must already be set, which onEvaluate does before showing the dialog.
	 */
	private View initEvaluateDialog(final Dialog dialog) {
		View lay = LayoutInflater.from(mActivity).inflate(R.layout.engineer_evaluate_dialog, null);
		TextView txtDes = (TextView) lay.findViewById(R.id.proj_des);
		TextView txtUserNick = (TextView) lay.findViewById(R.id.user_nick);
		Button btnSubmit = (Button) lay.findViewById(R.id.btn_sub_comment);
		lay.findViewById(R.id.lay_good).setOnClickListener(clickListener);
		lay.findViewById(R.id.lay_general).setOnClickListener(clickListener);
		lay.findViewById(R.id.lay_bad).setOnClickListener(clickListener);
		edtComment = (EditText) lay.findViewById(R.id.edt_comment);
		this.viewGood = lay.findViewById(R.id.radio_good);
		this.viewGeneral = lay.findViewById(R.id.radio_general);
		this.viewBad = lay.findViewById(R.id.radio_bad);

		txtDes.setText(mCurOrder.getDescription());
		txtUserNick.setText("To:" + mCurOrder.getNickname());
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a rating the dialog stays open, so one can still be picked.
				if (commentState != 0)
					dialog.cancel();
				requestEvaluate(mCurOrder);
			}
		});
		return lay;
	}
	
	/**
	 * Maps the tapped row to rating 1, 2 or 3 and selects only that row's indicator. Other view
	 * ids leave the rating unchanged.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay_good:
				commentState = 1;
				viewGood.setSelected(true);
				viewGeneral.setSelected(false);
				viewBad.setSelected(false);
				break;
			case R.id.lay_general:
				commentState = 2;
				viewGood.setSelected(false);
				viewGeneral.setSelected(true);
				viewBad.setSelected(false);
				break;
			case R.id.lay_bad:
				commentState = 3;
				viewGood.setSelected(false);
				viewGeneral.setSelected(false);
				viewBad.setSelected(true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With no rating it only shows a toast and sends nothing. Otherwise it shows a progress
	 * dialog, which the response or error handler dismisses, and posts the order id, rating and
	 * trimmed comment.
	 */
	private void requestEvaluate(FourOrderBean bean) {
		if(commentState == 0) {
			Toast.makeText(mActivity, "请对用户评分", Toast.LENGTH_SHORT).show();
		}else {
			showProgressDialog("正在处理···");
			ParserBase parser = new ParserBase(mActivity);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", bean.getOrderId());
			map.put("evaluation", String.valueOf(commentState));
			map.put("comment", edtComment.getText().toString().trim());
			RequestParamsUtils.setRequestParams(mActivity, map, "evaluationSubmit", true, parser, this, new ResErrorListener(mActivity, "evaluationSubmit", this));
		}
	}
	
	/**
	 * Sends only the order id. On success, the handler stamps mCurOrder with the current time and
	 * moves it to status 4.
	 */
	private void requestDelivery(FourOrderBean bean) {
		ParserBase parser = new ParserBase(mActivity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", bean.getOrderId());
		RequestParamsUtils.setRequestParams(mActivity, map, "finishDelivery", true, parser, this, new ResErrorListener(mActivity, "finishDelivery", this));
	}
	
	/**
	 * Picking the current type only retries the load when nothing has loaded yet, showing either a
	 * loading view or a no-network view. Picking another type resets paging and the total count,
	 * swaps in that type's adapter and fetches page 1. For example, choosing position 2 from type
	 * 0 shows acceptedAdapter and requests type=2, pageNum=1.
	 */
	private void doItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPopMenu.dismiss();
		if(mCurType == position) {
			if(!loadSuccess) {
				if(NetWorkingUtil.isNetworkAvailable(mActivity)) {
					showHideLoadingView(R.string.loading_data);
					getOrderList();
				}else {
					showHideLoadingView(R.string.loading_fail_net);
				}
			}
		}else {
			loadSuccess = false;
			pageNum = 1;
			dataSize = 0;
			if(position == 0) {
				mCurType = 0;
				mActivity.setHeaderTitle("竞价中");
			}else if(position == 1) {
				mCurType = 1;
				mActivity.setHeaderTitle("交付中");
			}else if(position == 2) {
				mCurType = 2;
				mActivity.setHeaderTitle("已验收");
			}else if(position == 3) {
				mCurType = 3;
				mActivity.setHeaderTitle("其他");
			}

			setPullRefreshAdapter(mCurType);
			getOrderList();
		}
	}

	/**
	 * Each adapter starts with an empty list. The delivery and accepted adapters get this fragment
	 * as their action listener, and the others adapter gets it through setAgreeUserListener.
	 */
	private void initPullRefreshListView() {
		biddingAdapter = new BinddingAdaper(mActivity, new ArrayList<FourOrderBean>());
		deliveryAdapter = new DeliveryAdapter(mActivity, new ArrayList<FourOrderBean>(), this);
		acceptedAdapter = new AcceptedAdapter(mActivity, new ArrayList<FourOrderBean>(), this);
		othersAdapter = new OthersAdapter(mActivity,new ArrayList<FourOrderBean>());
		othersAdapter.setAgreeUserListener(this);
		setPullRefreshAdapter(mCurType);
		mListView.setOnItemClickListener(this);
		
		ProjOnRefreshListener2 listener = new ProjOnRefreshListener2();
		// PauseOnScrollListener pauses image loading while the list scrolls or flings and forwards
		// events to the inner listener.
		mListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mActivity), true, true, new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// When scrolling stops on the last row and fewer rows than dataSize are loaded,
				// the list switches to pull-from-end and starts refreshing, which calls
				// onPullUpToRefresh for the next page. For example, 20 of 25 rows loaded requests
				// page 3.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    int  lastvisibleItem=view.getLastVisiblePosition();
                    if(lastvisibleItem==view.getAdapter().getCount()-1){
                    	
                    	UpdateAdapterInterface<FourOrderBean> mAdapter=null;
                    	switch (mCurType) {
                    	
    					case 0:
    						mAdapter=biddingAdapter;
    						break;
    					case 1:
    						mAdapter=deliveryAdapter;
    						break;
    					case 2:
    						mAdapter=acceptedAdapter;
    						break;
    					case 3:
    						mAdapter=othersAdapter;
    						break;
    				
    					}
                    	
                    	if (mAdapter.getDataSize()<dataSize) {
                    		mListView.setMode(Mode.PULL_FROM_END);
                    		mListView.setRefreshing();
						}else {
							mListView.setMode(Mode.PULL_FROM_START);
						}
                    }     
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
		}
		}));
		mListView.setOnRefreshListener(listener);
	}

	/**
	 * One menu item per entry of the order_type array. Each item's position is what doItemClick
	 * compares with mCurType.
	 */
	private List<PopMenuItem> getMenuItems() {
		List<PopMenuItem> list = new ArrayList<PopMenuItem>();
		String[] strs = getResources().getStringArray(R.array.order_type);
		for (int i = 0; i < strs.length; i++) {
			PopMenuItem popMenuItem = new PopMenuItem();
			popMenuItem.setItemName(strs[i]);
			list.add(popMenuItem);
		}
		return list;
	}

	/**
	 * Types outside 0 to 3 leave the current adapter in place.
	 */
	private void setPullRefreshAdapter(int type) {
		if (type == 0) {
			mListView.setAdapter(biddingAdapter);
		} else if (type == 1) {
			mListView.setAdapter(deliveryAdapter);
		} else if (type == 2) {
			mListView.setAdapter(acceptedAdapter);
		} else if (type == 3) {
			mListView.setAdapter(othersAdapter);
		}
	}

	/**
	 * Registers this fragment as the title's click callback, so a title tap reaches onCallback. It
	 * also restores the header text for the current type and lets updateCountdown redraw rows
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mActivity.setTitleOnClickListener(this);
		mActivity.setTitleArrow(R.drawable.icon_arrow_down);
		switch (mCurType) {
		case 0:
			mActivity.setHeaderTitle("竞价中");
			break;
		case 1:
			mActivity.setHeaderTitle("交付中");
			break;
		case 2:
			mActivity.setHeaderTitle("已验收");
			break;
		case 3:
			mActivity.setHeaderTitle("其他");
			break;
		}
		
		isForeground = true;
	}

	/**
	 * Cleared in onStop. While false, updateCountdown still decrements the stored times but does
	 * not redraw rows.
	 */
	private boolean isForeground;
	@Override
	public void onStop() {
		super.onStop();
		isForeground = false;
	}

	/**
	 * params[1] is used as the anchor view. The menu drops down offset by a quarter of the screen
	 * width, e.g. 270 px on a 1080 px screen, and onDismiss turns the arrow back down.
	 */
	@Override
	public void onCallback(Object... params) {
		mActivity.setTitleArrow(R.drawable.icon_arrow_up);
		View v = (View) params[1];
		int[] size = CommonUtil.getScreenWH(mActivity);
		int xoff = size[0] / 4;
		mPopMenu.showAsDropDown(v, xoff, 0);
	}

	/**
	 * Only in the bidding list, and only for orders with status 0 or 1, a tap opens chat with that
	 * user. Request code 10017 is the one onActivityResult handles.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mCurType == 0) {
			FourOrderBean bean = (FourOrderBean) parent.getAdapter().getItem(position);
			int state =bean.getStatus();
			if(state==0||state==1) {
				String hxId = PackageUtil.HX_USER_PREFIX + bean.getUserPhone();
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("orderId", bean.getOrderId());
				intent.putExtra("userId", hxId);
				intent.putExtra("userHeadPic", bean.getHeadImage());
				startActivityForResult(intent, 10017);
			}
		}
	}

	@Override
	public void onDismiss() {
		mActivity.setTitleArrow(R.drawable.icon_arrow_down);
	}
	
	/**
	 * Page 1 replaces the adapter's rows, and later pages are appended. The mode then allows
	 * pull-up only while rows remain unloaded. For example, with dataSize 12, page 1 brings 10
	 * rows and gives BOTH, and page 2 adds 2 rows, reaching 12 and giving PULL_FROM_START.
	 */
	private void setListviewData(List<FourOrderBean> list) {
		
		UpdateAdapterInterface<FourOrderBean> mAdapter=null;
		switch (this.mCurType) {
		case 0:
			mAdapter=this.biddingAdapter;
			break;
		case 1:
			mAdapter=this.deliveryAdapter;
			break;
		case 2:
			mAdapter=this.acceptedAdapter;
			break;
		case 3:
			mAdapter=this.othersAdapter;
			break;
		
		}
		if (mAdapter!=null) {
			
			if (this.pageNum == 1) {
				mAdapter.resetList(list);
				
			} else {
				mAdapter.addMore(list);
				
			}
			mAdapter.notifyDataSourceChanged();
			
			if (mAdapter.getDataSize() >= dataSize) {
				mListView.setMode(Mode.PULL_FROM_START);
			} else {
				mListView.setMode(Mode.BOTH);
			}
			
		}

	}
	
	/**
	 * The bean is the adapter's own row object, so setting its status and notifying the visible
	 * adapter redraws the row. No other type's list is notified.
	 */
	private void updateOrderState(FourOrderBean bean, int state) {
		bean.setStatus(state);
		if(mCurType == 1) {
			deliveryAdapter.notifyDataSetChanged();
		}else if(mCurType == 2) {
			acceptedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A result of 0 takes the failure path, and anything else is treated as success.
	 */
	@Override
	public void onResCallback(String key, ResponseBase response) {
		if(response.getResult() == 0) {

			if(key.equals("getOrderList")) {

				// A failed load-more steps back one page so the next pull-up asks for the same
				// page again.
				if(pageNum != 1) {
					pageNum--;
					loadMoreDataFail(response);
					Toast.makeText(mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A failed pull-down restores the page reached before the reset, so later
				// load-more continues from there.
				if(isPullDownRefresh) {
					pageNum = copyPageNum;
					pullToRefreshFail(response);
					Toast.makeText(mActivity, "下拉刷新失败", Toast.LENGTH_SHORT).show();
					isPullDownRefresh = false;
					return;
				}
				
				// A failed refreshData reload only restores the page. Otherwise the first load
				// failed, and the loading view shows either the network message, for code -10001,
				// or the generic failure message.
				if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				}else {
					loadSuccess = false;
					if(response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					}else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				}
			}else if(key.equals("finishDelivery")) {
				dismissProgressDialog();
			}else if(key.equals("evaluationSubmit")) { 
				dismissProgressDialog();
			}else if(key.equals("agreeRefund")) {
				dismissProgressDialog();
			}
			// The server's message is shown for every failure that did not return early above.
			Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
			
		}else {
			
			if(key.equals("getOrderList")) {

				GetFourOrderListRes res = (GetFourOrderListRes) response;
				// The total is refreshed from every page response, so later comparisons use the
				// latest count.
				dataSize = res.getDataSize();
				List<FourOrderBean> list = res.getOrderList();
				if(pageNum == 1) {
					
					if(list.size() > 0) {
						loadSuccess = true;
						showHideLoadingView(0);
						mListView.onRefreshComplete();
						setListviewData(list);
						
						isPullDownRefresh = false;
						isOpenScreen = false;
						
					}else {
						// An empty page 1 shows the no-data view. After a pull-down, the refresh
						// spinner is also stopped.
						if(isPullDownRefresh) {
							loadSuccess = false;
							mListView.onRefreshComplete();
							showHideLoadingView(R.string.loading_no_data);
							isPullDownRefresh = false;
						}else {
							loadSuccess = false;	
							isOpenScreen = false;
							showHideLoadingView(R.string.loading_no_data);
						}
					}
					
				}else {
					
					if(list.size() > 0) {
						mListView.onRefreshComplete();
						setListviewData(list);
					}else {
						// An empty later page counts as a failed load-more and steps the page
						// back.
						pageNum--;
						loadMoreDataFail(response);
						Toast.makeText(mActivity, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}else if(key.equals("finishDelivery")) {
				dismissProgressDialog();
				// Status 4 is the state whose wait-check countdown updateCountdown ticks in the
				// delivery list.
				mCurOrder.setCheckFinishTime(DateTimeUtils.getFormatTime(System.currentTimeMillis(), DateTimeUtils.FORMAT_LONG));
				updateOrderState(mCurOrder, 4);
			}else if(key.equals("evaluationSubmit")) {
				dismissProgressDialog();
				mCurOrder.setIsEvaluation(1);
				updateOrderState(mCurOrder, 6);
			}else if(key.equals("agreeRefund")) {
				// Uses the bean saved by onAgree to update that order's refund row in the others
				// list.
				othersAdapter.updateReimburseState(mListView,mAgreeBean.getOrderId(),true);
			}
			
		}
	}

	/**
	 * Handles request-level errors from Volley. A failed load-more steps back a page and keeps
	 * both modes so the user can pull up again. If the page was 2, stepping back makes it 1, so
	 * the page-1 block also runs. A failed page-1 reload restores the saved page when it was a
	 * pull-down or a refreshData reload. Error responses for agreeRefund get only the base
	 * handling.
	 */
	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		if(key.equals("getOrderList")) {
			
			if(pageNum > 1) {
				pageNum--;
				mListView.setMode(Mode.BOTH);
				mListView.onRefreshComplete();
			}
			
			if(pageNum == 1) {
				if(isPullDownRefresh) {
					pageNum = copyPageNum;
					isPullDownRefresh = false;
				}else if (isOpenScreen) {
					pageNum = copyPageNum;
					isOpenScreen = false;
				}
				mListView.onRefreshComplete();
			}
			
		}else if(key.equals("finishDelivery")) {
			dismissProgressDialog();
		}else if(key.equals("evaluationSubmit")) {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Called by DeliveryAdapter. The bean is kept so the success handler can update it.
	 */
	@Override
	public void finishDelivery(FourOrderBean fourOrderBean) {
		mCurOrder = fourOrderBean;
		requestDelivery(fourOrderBean);
	}

	/**
	 * Called by AcceptedAdapter. The dialog and requestEvaluate read the order from mCurOrder.
	 */
	@Override
	public void onEvaluate(FourOrderBean fourOrderBean) {
		mCurOrder = fourOrderBean;
		showEvaluateDialog();
	}
	
	/**
	 * When queue2bid is true and the bidding list is shown, the matching order is reset to status
	 * 0 and queue position 0. Otherwise, in the bidding list the order is removed. In the delivery
	 * list, the order is looked up in the bidding adapter's list: if found, it is moved into
	 * deliveryAdapter with status 3, and if not, page 1 is reloaded.
	 */
	public void refreshListView(String orderId, boolean queue2bid) {

		LogUtil.e(TAG, "---orderId = " + orderId);
		
		if(queue2bid) {
			if(mCurType == 0) {
				List<FourOrderBean> list = biddingAdapter.getDataList();
				FourOrderBean orderBean = null;
				for(FourOrderBean bean : list) {
					if(bean.getOrderId().equals(orderId)) {
						orderBean = bean;
						break;
					}
				}
				
				if(orderBean != null) {
					
					orderBean.setStatus(0);
					orderBean.setQueuePosition(0);
					biddingAdapter.notifyDataSetChanged();
				}
			}
		}else {
			if(mCurType == 0) {
				List<FourOrderBean> list = biddingAdapter.getDataList();
				FourOrderBean orderBean = null;
				for(FourOrderBean bean : list) {
					if(bean.getOrderId().equals(orderId)) {
						orderBean = bean;
						break;
					}
				}
				
				if(orderBean != null) {
					list.remove(orderBean);
					biddingAdapter.notifyDataSetChanged();
				}
			}else if(mCurType == 1) {
				List<FourOrderBean> list = biddingAdapter.getDataList();
				FourOrderBean orderBean = null;
				for(FourOrderBean bean : list) {
					if(bean.getOrderId().equals(orderId)) {
						orderBean = bean;
						break;
					}
				}
				
				if(orderBean != null) {
					list.remove(orderBean);
					orderBean.setStatus(3);
					deliveryAdapter.insertData(orderBean);
					deliveryAdapter.notifyDataSetChanged();
				}else {
					pageNum = 1;
					getOrderList();
				}
			}
		}
	}
	
	/**
	 * Redraws only while the bidding list is shown.
	 */
	public void refreshBiddingList() {
		if(mCurType == 0) {
			biddingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the matching order from the bidding list only while that list is shown. Unknown ids
	 * change nothing.
	 */
	public void notifyKicked(String orderId) {
		if(mCurType == 0) {
			List<FourOrderBean> list = biddingAdapter.getDataList();
			FourOrderBean orderBean = null;
			for(FourOrderBean bean : list) {
				if(bean.getOrderId().equals(orderId)) {
					orderBean = bean;
					break;
				}
			}
			
			if(orderBean != null) {
				list.remove(orderBean);
				biddingAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each call subtracts 1000 ms from each counting order's countdown. In the bidding list this
	 * is the pay countdown for status 2 and the bidding countdown for status 0 or 1. In the
	 * delivery list it is the wait-check countdown for status 4. A result below 1000 is clamped to
	 * 0, e.g. 2500 becomes 1500, then 0. An empty list returns before any redraw.
	 */
	@Override
	public void updateCountdown() {
		super.updateCountdown();

		if(mCurType == 0) {
			if(biddingAdapter != null) {
				List<FourOrderBean> list = biddingAdapter.getDataList();
				if(list == null || list.size() == 0) return;
				long time;
				for(FourOrderBean fourOrderBean : list) {
					if(fourOrderBean.getStatus() == 2) {
						time = fourOrderBean.getPayCountdown() - 1000;
						if(time >= 1000) {
							fourOrderBean.setPayCountdown(time);
						}else {
							fourOrderBean.setPayCountdown(0);
						}
					}else if(fourOrderBean.getStatus() == 0 || fourOrderBean.getStatus() == 1) {
						time = fourOrderBean.getCountdown() - 1000;
						if(time >= 1000) {
							fourOrderBean.setCountdown(time);
						}else {
							fourOrderBean.setCountdown(0);
						}
					}
				}
				
				if(isForeground) {
					biddingAdapter.updateItemCountdown(mListView);
				}
			}
		}else if(mCurType == 1) {
			if(deliveryAdapter != null) {
				List<FourOrderBean> list = deliveryAdapter.getDataList();
				if(list == null || list.size() == 0) return;
				long time;
				for(FourOrderBean fourOrderBean : list) {
					if(fourOrderBean.getStatus() == 4) {
						time = fourOrderBean.getWaitCheckCountdown() -1000;
						if(time >= 1000) {
							fourOrderBean.setWaitCheckCountdown(time);
						}else {
							fourOrderBean.setWaitCheckCountdown(0);
						}
					}
				}
				if(isForeground) {
					deliveryAdapter.updateItemCountdown(mListView);
				}
			}
		}
	}
	
	/**
	 * Reloads page 1 and marks the reload as a refreshData one, so a failure restores the saved
	 * page without showing an error view.
	 */
	@Override
	public void refreshData() {
		super.refreshData();
		copyPageNum = pageNum;
		
		isOpenScreen = true;
		
		pageNum = 1;
		getOrderList();
	}
	/**
	 * Results without data are ignored. For the chat request, the returned order is removed from
	 * the bidding list and dataSize is lowered by one for it, so the load-more comparison keeps
	 * matching the rows left.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data==null) {
			return;
		}
		
		switch (requestCode) {
		case 10017:

			String orderId = data.getStringExtra("orderId");
			List<FourOrderBean> dataList = biddingAdapter.getDataList();
			if(dataList!=null&&dataList.size()>0) {
				for(int i=0;i<dataList.size();i++) {
					FourOrderBean fourOrderBean=dataList.get(i);
					if(fourOrderBean.getOrderId().equals(orderId))  {
						dataSize--;
						dataList.remove(fourOrderBean);
						biddingAdapter.notifyDataSetChanged();
					}
				}
			}
			
			break;
		}
	}
	
	/**
	 * A pull-down sets the last-updated label to the current date and time, saves the page, flags
	 * the reload and fetches page 1. A pull-up advances the page before fetching, and the handlers
	 * step it back if that page fails.
	 */
	class ProjOnRefreshListener2 implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			isPullDownRefresh = true;
			copyPageNum = pageNum;
			pageNum = 1;
			getOrderList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("");
			endLabels.setRefreshingLabel("正在载入中...");
			endLabels.setReleaseLabel("");
			pageNum++;
			getOrderList(); 
		}
	}


	/**
	 * Saves the bean for the agreeRefund success handler, then posts the order id.
	 */
	@Override
	public void onAgree(FourOrderBean bean) {
		mAgreeBean =bean;
		ParserBase parser = new ParserBase(mActivity);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", bean.getOrderId());
		RequestParamsUtils.setRequestParams(mActivity, map, "agreeRefund", true, parser, this, new ResErrorListener(mActivity, "agreeRefund", this));


	}
	/**
	 * Order whose refund agreement request is in flight. It is read when the agreeRefund success
	 * response arrives.
	 */
	private FourOrderBean mAgreeBean;
}
