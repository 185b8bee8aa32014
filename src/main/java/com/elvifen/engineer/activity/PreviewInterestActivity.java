/*
 * Lists orders of the type given by the typeId intent extra in a paged pull-to-refresh list and
 * counts each order's countdown down once a second. getPreviewOrderList requests page pageNum, and
 * onResCallback and onResError feed or roll back the paging. setListViewData fills the adapter and
 * starts the countdown loop, which setCountdown keeps alive through the handler while any order
 * still has time left.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.CompeteAdapter;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PreviewOrderParser;
import com.elvifen.engineer.response.GetPreviewOrderListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预览感兴趣
 * 
 */
public class PreviewInterestActivity extends BaseActivity implements ResCallbackListener {

	private CompeteAdapter mAdapter;
	private int pageNum = 1;
	/**
	 * Server-reported total, replaced by each successful reply and compared with the adapter count
	 * to stop paging.
	 */
	private int dataSize = 10;
	private String typeId;

	/**
	 * Created on the activity's thread and drives the countdown loop; onDestroy removes its
	 * pending ticks and drops it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// countdown tick, sent once per second
			case 11009:
				setCountdown();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeId = getIntent().getStringExtra("typeId");
		initView();
		getPreviewOrderList();
	}

	private void initView() {
		mTxtTitle.setText("预览");
		mBackView.setVisibility(View.VISIBLE);
		mAdapter = new CompeteAdapter(this, new ArrayList<OrderBean>(), true);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				getPreviewOrderList();
			}
		});
	}

	/**
	 * Requests ten orders of typeId for the current pageNum; the reply returns through
	 * onResCallback with the tag attentionIndex.
	 */
	private void getPreviewOrderList() {
		ParserBase parser = new PreviewOrderParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", typeId);
		map.put("pageSize", "10");
		map.put("pageNum", pageNum + "");
		RequestParamsUtils.setRequestParams(this, map, "attentionIndex", true,
				parser, this, new ResErrorListener(this, "attentionIndex", this));
	}

	/**
	 * Page 1 replaces rows, later pages append; pull-up is disabled once the count reaches
	 * dataSize, e.g. dataSize 15 stops after page 2 brings 20 rows.
	 */
	private void setListViewData(List<OrderBean> list) {
		if (pageNum == 1) {
			mAdapter.resetList(list);
		} else {
			mAdapter.addMore(list);
		}
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() >= dataSize) {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		if (list.size() > 0) {
			// keep a single countdown loop running
			handler.removeMessages(11009);
			handler.sendEmptyMessageDelayed(11009, 1000);
		}
	}

	@Override
	public void onResError(String tag, VolleyError error) {
		super.onResError(tag, error);
		if (tag.equals("attentionIndex")) {
			if (pageNum > 1) {
				pageNum--;
				mListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onResCallback(String tag, ResponseBase response) {
		// A result of 0 is failure: page 1 shows the network text for code -10001 or the generic
		// one, later pages undo the pull's increment; either way the server message is toasted.
		if (response.getResult() == 0) {
			if (tag.equals("attentionIndex")) {
				if (pageNum == 1) {
					if (response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				} else {
					pageNum--;
					mListView.onRefreshComplete();
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (tag.equals("attentionIndex")) {
				GetPreviewOrderListRes res = (GetPreviewOrderListRes) response;
				List<OrderBean> list = res.getOrderList();
				// dataSize is updated before setListViewData, which compares the adapter count
				// against it.
				dataSize = res.getDataSize();
				if (pageNum == 1) {
					if (list.size() > 0) {
						showHideLoadingView(0);
						setListViewData(list);
					} else {
						showHideLoadingView(R.string.loading_no_data);
					}
				} else {
					mListView.onRefreshComplete();
					if (list.size() > 0) {
						setListViewData(list);
					} else {
						pageNum--;
						Toast.makeText(PreviewInterestActivity.this,
								"加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops setCountdown from running once the activity is destroyed.
		handler.removeMessages(11009);
		handler = null;
	}

	/**
	 * Subtracts 1000 from every order's countdown; a result below 1000 is stored as 0, and a new
	 * tick is scheduled only if some order still has 1000 or more. E.g. 2500 becomes 1500 and
	 * keeps the loop going; the next tick stores 0 and, if no other order remains, the loop stops.
	 */
	private void setCountdown() {
		boolean isNeedCountTime = false;
		List<OrderBean> list = mAdapter.getDataList();
		for (OrderBean orderBean : list) {
			long time = orderBean.getCountdown() - 1000;
			if(time >= 1000){
				isNeedCountTime = true;
				orderBean.setCountdown(time);
			} else {
				orderBean.setCountdown(0);
			}
		}
		mAdapter.notifyDataSetChanged();
		if(isNeedCountTime){
			handler.sendEmptyMessageDelayed(11009, 1000);
		}
	}
}
