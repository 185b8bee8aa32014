/*
 * Shows an engineer's profile header above two paged lists, cases (type 0) and trade records (type
 * 1), fed by one "seeEngineerDetail" request. The request sends the engineer id, curType and that
 * tab's own page number. Replies come back to onResCallback: a first page of either tab redraws
 * the header and list through setViewData, and a later page only appends through setListViewData.
 * Each tab keeps its own adapter, page number and server total. The pull-up mode is recomputed
 * from those after every load or tab switch. Failed or errored later pages step the page number
 * back, so the next pull asks for the same page again.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.EngineerProjectAdapter;
import com.elvifen.engineer.adapter.TradeRecordAdapter;
import com.elvifen.engineer.bean.EngineerBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.EngineerParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetEngineerDetailRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 工程师信息
 * @ClassName: EngineerInfoActivity
 */
public class EngineerInfoActivity extends BaseActivity implements OnClickListener, ResCallbackListener {
	
	/**
	 * Read once from the intent extra "engineerId"; while it is empty, getEngineerDetail only
	 * shows a toast and sends nothing.
	 */
	private String engineerId;
	// 头像、是否实名认证、是否能力认证、是否交保证金
	private ImageView mImageHeader, mImageId, mImageCertificate, mImageDeposit;
	private TextView mTxtNick, mTxtTradeNum, mTxtGoodCommentNum, mTxtGeneralCommentNum, 
		mTxtBadCommentNum, mTxtIntroduce, mViewProject, mViewRecord, mEmptyView;
	private LinearLayout mll_project_select;
	private PullToRefreshListView mPullRefreshListView;
	private EngineerProjectAdapter mProjectAdapter;
	private TradeRecordAdapter mTradeAdapter;
	
	private int curType = 0;// 0：案例，1：交易记录
	private int projDataSize = 0;// 服务端返回的结果个数
	private int tradeDataSize = 0;// 服务端返回的结果个数
	/**
	 * One-based page indices kept per tab, so paging through one list does not disturb the other
	 * list's position.
	 */
	private int projPageNum = 1;
	private int tradePageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engineerId = getIntent().getStringExtra("engineerId");
		initView();
		// The first request uses curType 0 and page 1, so a successful reply fills both the header
		// and the case list.
		getEngineerDetail();
	}
	
	private void initView() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.engineer_info_layout, null);
		setActivityContent(v);
		
		mImageHeader = (ImageView) v.findViewById(R.id.engineer_head_pic);
		mTxtNick = (TextView) v.findViewById(R.id.txt_nick);
		mImageId = (ImageView) v.findViewById(R.id.image_id);
		mImageCertificate = (ImageView) v.findViewById(R.id.image_certificate);
		mImageDeposit = (ImageView) v.findViewById(R.id.image_deposit);
		mTxtTradeNum = (TextView) v.findViewById(R.id.txt_trade_num);
		mTxtGoodCommentNum = (TextView) v.findViewById(R.id.txt_good_comment_num);
		mTxtGeneralCommentNum = (TextView) v.findViewById(R.id.txt_general_comment_num);
		mTxtBadCommentNum = (TextView) v.findViewById(R.id.txt_bad_comment_num);
		mTxtIntroduce = (TextView) v.findViewById(R.id.txt_engineer_intro);
		mViewProject = (TextView) v.findViewById(R.id.txt_project);
		mViewRecord = (TextView) v.findViewById(R.id.txt_trade_record);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_listview);
		mEmptyView = (TextView) v.findViewById(R.id.empty_view);
		mll_project_select = (LinearLayout) v.findViewById(R.id.ll_project_select);
		

		mTxtTitle.setText("工程师展示");
		mBackView.setVisibility(View.VISIBLE);
		initPullRefreshListView();
		
		mViewProject.setOnClickListener(this);
		mViewRecord.setOnClickListener(this);
		
		// 默认选中案例
		mViewProject.setSelected(true);
		mViewRecord.setSelected(false);
		mViewRecord.setTextColor(getResources().getColor(R.color.anli_selector_color_tianlan));
	}
	
	private void initPullRefreshListView() {
		// Both adapters start empty; setPullRefreshAdapter reads a count of 0 as "this tab has not
		// loaded yet".
		mProjectAdapter = new EngineerProjectAdapter(this, new ArrayList<>());
		mTradeAdapter = new TradeRecordAdapter(this, new ArrayList<>());
		// Pulling stays off until a loaded page shows that the server has more rows than the
		// adapter holds.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener (new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 不支持下拉刷新
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the visible tab's page is advanced before the request; every failure path
				// in onResCallback and onResError decrements it again.
				if (curType == 0) {
					projPageNum++;
				} else {
					tradePageNum++;
				}
				getEngineerDetail();
			}
		});
	}
	
	/** 获取工程师信息*/
	private void getEngineerDetail() {
		if (TextUtils.isEmpty(engineerId)) {
			Toast.makeText(this, "请求参数错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		ParserBase parser = new EngineerParser(this);
		Map<String, String> params = new HashMap<String, String>();
		// The type tells the server which list to return, and the page number comes from the
		// matching tab counter.
		params.put("type", curType + "");
		params.put("engineerId", engineerId);
		params.put("pageSize", "10");
		String pageNum = curType == 0 ? String.valueOf(projPageNum) : String.valueOf(tradePageNum);
		params.put("pageNum", pageNum);
		// The tag string is how onResCallback and onResError recognise this reply, so it must
		// match the checks there; this activity receives both the result and the error.
		RequestParamsUtils.setRequestParams(this, params, "seeEngineerDetail",
				true, parser, this,
				new ResErrorListener(this, "seeEngineerDetail", this));
	}
	
	private void setPullRefreshAdapter(int type) {
		// curType is set before any fetch, so a request made below carries the newly chosen tab's
		// type and page.
		curType = type;
		if (type == 0) {
			// An empty adapter triggers a network fetch. A filled one is simply reattached to the
			// list, which is why switching back to a loaded tab costs no request.
			if (mProjectAdapter.getCount() == 0) {
				getEngineerDetail();
			} else {
				mEmptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setAdapter(mProjectAdapter);
				// With 25 rows reported by the server and 10 per page, 10 or 20 loaded rows keep
				// pull-from-end on, and at 25 pulling is disabled.
				if (mProjectAdapter.getCount() >= projDataSize) {
					mPullRefreshListView.setMode(Mode.DISABLED);
				} else {
					mPullRefreshListView.setMode(Mode.PULL_FROM_END);
				}
			}
		} else if (type == 1) {
			if (mTradeAdapter.getCount() == 0) {
				getEngineerDetail();
			} else {
				mEmptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setAdapter(mTradeAdapter);
				if (mTradeAdapter.getCount() >= tradeDataSize) {
					mPullRefreshListView.setMode(Mode.DISABLED);
				} else {
					mPullRefreshListView.setMode(Mode.PULL_FROM_END);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Each tab click swaps selection state, the tab strip background and the text colours,
		// then hands the list over to that tab.
		switch(view.getId()) {
		case R.id.txt_project:
			// 点击案例
			mViewProject.setSelected(true);
			mViewRecord.setSelected(false);
			mll_project_select.setBackgroundResource(R.drawable.engineer_tab_left);
			mViewProject.setTextColor(getResources().getColor(R.color.e_white));
			mViewRecord.setTextColor(getResources().getColor(R.color.anli_selector_color_tianlan));
			setPullRefreshAdapter(0);
			break;
		case R.id.txt_trade_record:
			// 点击交易记录
			mViewProject.setSelected(false);
			mViewRecord.setSelected(true);
			mll_project_select.setBackgroundResource(R.drawable.engineer_tab_right);
			mViewProject.setTextColor(getResources().getColor(R.color.anli_selector_color_tianlan));
			mViewRecord.setTextColor(getResources().getColor(R.color.e_white));
			setPullRefreshAdapter(1);
			break;
		}
	}
	
	private void setViewData(GetEngineerDetailRes response) {
		EngineerBean engineerBean = response.getEngineer();
		// The default picture is set first, so an engineer without a head image never shows a
		// picture left over from an earlier load.
		mImageHeader.setImageResource(R.drawable.engineer_default_logo);
		if (!TextUtils.isEmpty(engineerBean.getHeadImage())) {
			EImageLoader.getImageLoader(this).displayImage(
					engineerBean.getHeadImage(), mImageHeader);
		}
		mTxtNick.setText("");
		if (!TextUtils.isEmpty(engineerBean.getNickname())) {
			mTxtNick.setText(engineerBean.getNickname());
		}
		// A value of 0 picks one drawable and any other value picks the second; the skill and
		// deposit badges below follow the same rule.
		if (engineerBean.getNameAuth() == 0) {
			mImageId.setImageResource(R.drawable.engineer_center_on_shiming);
		} else {
			mImageId.setImageResource(R.drawable.engineer_center_shiming);
		}
		if (engineerBean.getSkillAuth() == 0) {
			mImageCertificate.setImageResource(R.drawable.engineer_center_unjineng);
		} else {
			mImageCertificate.setImageResource(R.drawable.engineer_center_jineng);
		}
		if (engineerBean.getMoneyAuth() == 0) {
			mImageDeposit.setImageResource(R.drawable.engineer_center_unbaoz);
		} else {
			mImageDeposit.setImageResource(R.drawable.engineer_center_baoz);
		}
		// Concatenating with "" passes a String. TextView.setText(int) would treat the number as a
		// resource id.
		mTxtTradeNum.setText("" + engineerBean.getVolume());
		mTxtGoodCommentNum.setText("" + engineerBean.getPraise());
		mTxtGeneralCommentNum.setText("" + engineerBean.getGeneral());
		mTxtBadCommentNum.setText("" + engineerBean.getPoor());
		// The introduction is only shown and updated when it is non-empty; otherwise its
		// visibility stays as the layout sets it.
		if (!TextUtils.isEmpty(engineerBean.getIntroduction())) {
			mTxtIntroduce.setVisibility(View.VISIBLE);
			mTxtIntroduce.setText(engineerBean.getIntroduction());
		}
		setListViewData(response);
	}
	
	private void setListViewData(GetEngineerDetailRes response) {
		if (curType == 0) {
			// An empty case list shows the empty text and hides the list, but leaves the adapter
			// and projDataSize unchanged. The count stays 0, so the next tab switch fetches again.
			if (response.getProjectList().size() == 0) {
				mEmptyView.setText("没有案例数据");
				mEmptyView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setAdapter(mProjectAdapter);
				projDataSize = response.getDataSize();
				// Page 1 replaces the adapter contents and later pages append, so a repeated
				// first-page load never duplicates rows.
				if (projPageNum == 1) {
					mProjectAdapter.resetList(response.getProjectList());
				} else {
					mProjectAdapter.addMore(response.getProjectList());
				}
				mProjectAdapter.notifyDataSetChanged();
				// The count is compared against the total just stored from this response, so the
				// last page turns pulling off.
				if (mProjectAdapter.getCount() >= projDataSize) {
					mPullRefreshListView.setMode(Mode.DISABLED);
				} else {
					mPullRefreshListView.setMode(Mode.PULL_FROM_END);
				}
			}
		} else {
			if (response.getDealList().size() == 0) {
				mEmptyView.setText("没有成交数据");
				mEmptyView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setAdapter(mTradeAdapter);
				tradeDataSize = response.getDataSize();
				if (tradePageNum == 1) {
					mTradeAdapter.resetList(response.getDealList());
				} else {
					mTradeAdapter.addMore(response.getDealList());
				}
				mTradeAdapter.notifyDataSetChanged();
				// Same rule for trade records: with a total of 12, the first page of 10 keeps
				// pulling on, and the second page reaching 12 turns it off.
				if (mTradeAdapter.getCount() >= tradeDataSize) {
					mPullRefreshListView.setMode(Mode.DISABLED);
				} else {
					mPullRefreshListView.setMode(Mode.PULL_FROM_END);
				}
			}
		}
	}
	
	@Override
	public void onResCallback(String tag, ResponseBase response) {
		// A result of 0 is the failure case, and the server message is toasted whatever the tab or
		// page.
		if (response.getResult() == 0) {
			if (tag.equals("seeEngineerDetail")) {
				// A failed first case page replaces the screen with a loading message: code -10001
				// selects loading_fail_net, any other code loading_data_fail. Later pages instead
				// roll back their page number and stop the pull indicator.
				if (projPageNum == 1 && curType == 0) {
					if (response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				} else if (projPageNum > 1 && curType == 0) {
					projPageNum--;
					mPullRefreshListView.onRefreshComplete();
				} else if (tradePageNum > 1 && curType == 1) {
					tradePageNum--;
					mPullRefreshListView.onRefreshComplete();
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (tag.equals("seeEngineerDetail")) {
				GetEngineerDetailRes res = (GetEngineerDetailRes)response;
				// Success on the first page of the current tab goes through setViewData, which
				// redraws the header as well. Later pages only end the pull and append rows.
				if (projPageNum == 1 && curType == 0 ) {
					showHideLoadingView(0);
					setViewData(res);
				} else if (tradePageNum == 1 && curType == 1) {
					showHideLoadingView(0);
					setViewData(res);
				} else if (projPageNum > 1 && curType == 0) {
					mPullRefreshListView.onRefreshComplete();
					setListViewData(res);
				} else if (tradePageNum > 1 && curType == 1) {
					mPullRefreshListView.onRefreshComplete();
					setListViewData(res);
				}
			}
		}
	}

	@Override
	public void onResError(String tag, VolleyError error) {
		// Base handling runs first; afterwards only a later-page request is rolled back, so a
		// retry pulls the same page.
		super.onResError(tag, error);
		if (tag.equals("seeEngineerDetail")) {
			if (projPageNum > 1 && curType == 0) {
				projPageNum--;
				mPullRefreshListView.onRefreshComplete();
			} else if (tradePageNum > 1 && curType == 1) {
				tradePageNum--;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
}
