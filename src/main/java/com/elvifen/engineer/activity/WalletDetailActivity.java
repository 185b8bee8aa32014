/*
 * Shows the wallet balance and a paged list of account records grouped under month title rows, and
 * opens the withdrawal screen when the balance is above zero. onCreate asks for page 1. A pull-up
 * from the end of the list raises pageNum and asks for the next page. onResCallback then either
 * resets the adapter through setViewData or appends to it through setListViewData. pageNum,
 * copyNum and isRefresh are shared by the request, callback and error paths, which lower pageNum
 * again when a page fails. A returned withdrawal reloads page 1 while keeping the number of pages
 * loaded so far.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.WalletRecordAdapter;
import com.elvifen.engineer.bean.AccountRecordInfo;
import com.elvifen.engineer.bean.AccountRecordType;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.AccountRecordParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetAccountRecordRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName WalletDetailActivity
 * @Description 关于钱包的界面
 *
 */
public class WalletDetailActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {

	private PullToRefreshListView mPullListView;
	private WalletRecordAdapter mAdapter;

	private TextView mTxtWallet;
	private Button mBtnWithdraw;

	/**
	 * Page the current request asks for; the callbacks read it to choose reset or append, so it
	 * changes only just before a request or when a failure rolls it back.
	 */
	private int pageNum = 1;
	private int copyNum;  //刷新前已拉取的页数
	/**
	 * Total record count reported by the server, compared with the shown data rows to decide
	 * whether pull-up stays enabled.
	 */
	private int dataSize = 0;

	/**
	 * True only while the reload started by addWalletRecord is in flight.
	 */
	private boolean isRefresh;

	/**
	 * Set only on a page-1 success; onClick reads its money, so it holds nothing until the first
	 * page arrives.
	 */
	private GetAccountRecordRes mAccountRecord;  //服务器返回的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		getAccountRecordInfo();
	}

	private void initView() {
		// wallet_detail_layout
		View view = LayoutInflater.from(this)
				.inflate(R.layout.wallet_detail_layout, null);
		setActivityContent(view);
		mTxtWallet = (TextView) view.findViewById(R.id.txt_wallet_money);//钱包
		mBtnWithdraw = (Button) view.findViewById(R.id.btn_withdraw);//提现按钮
		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.record_listview);//定义listView
		// Pull stays off until setListViewData finds more records on the server than are shown.
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mAdapter = new WalletRecordAdapter(this, new ArrayList<AccountRecordType>());//定义适配器
		mPullListView.setAdapter(mAdapter);//给listVIew设置适配器
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() { //刷新监听器

			// Pull-down does nothing; the list is reloaded only through addWalletRecord.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Raised before the request; a failed result or a network error lowers it again.
				pageNum++;//加载下一页
				getAccountRecordInfo();//继续获取信息
			}
		});

		mTxtTitle.setText("钱包流水");
		mBackView.setVisibility(View.VISIBLE);
		mBtnWithdraw.setOnClickListener(this);//设置点击事件
	}

	/**
	 * 获取账单信息
	 */
	private void getAccountRecordInfo() {
		ParserBase parser = new AccountRecordParser(this);
		Map<String, String> map = new HashMap<String, String>();
		// Each page holds 10 records, so reaching page 3 means 30 records have been asked for.
		map.put("pageSize", "10");
		map.put("pageNum", ""+pageNum);
		RequestParamsUtils.setRequestParams(this, map, "getAccountRecordList", true, parser, this,
				new ResErrorListener(this, "getAccountRecordList", this));
	}
	/**
	 * Ignores recordInfo and reloads page 1 instead; copyNum keeps the loaded page count so a
	 * failed reload can restore pageNum.
	 */
	private void addWalletRecord(AccountRecordInfo recordInfo) {
		copyNum = pageNum;
		pageNum = 1;
		isRefresh = true;
		getAccountRecordInfo();
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10018) {
			AccountRecordInfo recordInfo = (AccountRecordInfo) data.getSerializableExtra("recordInfo");
			addWalletRecord(recordInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdraw:
			// A zero or negative balance from the last page-1 response stops here with a toast.
			if(mAccountRecord.getMoney()<=0){
				Toast.makeText(this, "您的余额不足！", Toast.LENGTH_SHORT).show();
				return;
			}
			IntentUtil.gotoWithdrawalActivity(this);//跳转提现界面
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置界面数据
	 * @param response
	 */
	private void setViewData(GetAccountRecordRes response) {
		mAccountRecord = response;
		mTxtWallet.setText("余额："+CommonUtil.getFormatMoney(response.getMoney()));
		
		setListViewData(response);
	}
	/**
	 * 设置ListView数据
	 * @param response
	 */
	private void setListViewData(GetAccountRecordRes response) {
		dataSize = response.getDataSize();
		if(pageNum==1){ //第一页
			mAdapter.resetList(getFormatList(response.getAccountRecordList(), false));//getFormatList转换成list
		}else{
			mAdapter.addMore(getFormatList(response.getAccountRecordList(), true));
		}
		mAdapter.notifyDataSetChanged();

		// Title rows are left out so curSize can be compared with dataSize: 10 records under 2
		// titles give 12 adapter rows but curSize 10, and with dataSize 25 pull-up stays on.
		int curSize = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItemViewType(i) == WalletRecordAdapter.TYPE_DATA) {
				curSize++;
			}
		}

		if(curSize>=dataSize){
			mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
	
	/**
	 * 按月分组，每月前插入一条标题项（type 0），记录项为 type 1
	 */
	private List<AccountRecordType> getFormatList(List<AccountRecordInfo> list,boolean setAdapter) {
		List<AccountRecordType> groupList = new ArrayList<AccountRecordType>();
		
		Calendar curCalender = Calendar.getInstance();//用于取当前时间
		
		int curMonth = 0;
		String mothTitle = "本月";
		int count = 0;
		// When appending, grouping continues from the last adapter row: its month, title and next
		// index, so this month's records on the new page join that group without a new title row.
		if(setAdapter){
			int size = mAdapter.getCount();
			 AccountRecordType recordType = (AccountRecordType) mAdapter.getItem(size - 1);
			curCalender.setTimeInMillis(recordType.getRecordIfo().getCreateTimeLong());
			// Year and month form one key: year Y with Calendar.MONTH 2 gives Y*12+2.
			curMonth = curCalender.get(Calendar.YEAR) * 12 + curCalender.get(Calendar.MONTH);
			mothTitle = recordType.getTitle();
			count = recordType.getId() + 1;
		}else{
			// A fresh list starts from the current month, so its records are titled 本月 and older
			// months get their number.
			curMonth = curCalender.get(Calendar.YEAR) * 12 + curCalender.get(Calendar.MONTH);
		}

		for (AccountRecordInfo accountRecordInfo : list) {
			curCalender.clear();
			curCalender.setTimeInMillis(accountRecordInfo.getCreateTimeLong());
			int month = curCalender.get(Calendar.YEAR) * 12 + curCalender.get(Calendar.MONTH);
			// Year and month are compared as one number, so a group holds one month of one year.
			if (curMonth == month) {
				// A title row is added only for the first record of the starting month; when
				// appending, count is already above zero.
				if (count == 0) {
					groupList.add(getAccountRecordType(WalletRecordAdapter.TYPE_TITLE, -1, mothTitle, null));
				}
				groupList.add(getAccountRecordType(WalletRecordAdapter.TYPE_DATA, count, mothTitle, accountRecordInfo));
				count++;
			} else {
				curMonth = month;
				// Key Y*12+2 gives 2 % 12 + 1 = 3, so the title is "3月".
				mothTitle = (curMonth % 12 + 1) + "月";
				count = 0;
				groupList.add(getAccountRecordType(WalletRecordAdapter.TYPE_TITLE, -1, mothTitle, null));
				groupList.add(getAccountRecordType(WalletRecordAdapter.TYPE_DATA, count, mothTitle, accountRecordInfo));
				count++;
			}
		}
		return groupList;
	}
	
	private AccountRecordType getAccountRecordType(int type,int id,String title,AccountRecordInfo bean){
		AccountRecordType recordType = new AccountRecordType();
		recordType.setId(id);
		recordType.setType(type);
		recordType.setTitle(title);
		recordType.setRecordIfo(bean);
		return recordType;
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 is handled as a failed request: the page state is rolled back and its
		// message is shown. Any other result is read as data.
		if (response.getResult() == 0) {
			if (key.equals("getAccountRecordList")) {
				if (pageNum == 1) {

					// A failed reload after a withdrawal keeps the old rows and restores the saved
					// page count. A failed first load shows an error view instead, with code
					// -10001 choosing the network message.
					if (isRefresh) {
						pageNum = copyNum;
						isRefresh = false;
					} else {
						if (response.getCode() == -10001) {
							showHideLoadingView(R.string.loading_fail_net);
						} else {
							showHideLoadingView(R.string.loading_data_fail);
						}
					}
				}else{
					pageNum--;
					mPullListView.onRefreshComplete();
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("getAccountRecordList")) {
				GetAccountRecordRes res = (GetAccountRecordRes) response;
				// Page 1 replaces the balance and all rows; later pages only append rows.
				if (pageNum == 1) {
					showHideLoadingView(0);
					setViewData(res);
					isRefresh = false;
				} else {
					mPullListView.onRefreshComplete();
					setListViewData(res);//实时显示数据
				}
			}
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// Network errors roll back the same way as failed results: a later page returns to the
		// previous number, and a failed reload restores copyNum.
		super.onResError(key, error);
		if (key.equals("getAccountRecordList")) {
			if(pageNum>1){
				pageNum--;
				mPullListView.onRefreshComplete();
			}
			if(pageNum==1 && isRefresh){
				pageNum = copyNum;
				isRefresh = false;
			}
		}
	}
}
