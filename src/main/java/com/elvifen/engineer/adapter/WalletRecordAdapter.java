/*
 * Shows wallet transactions as a list that mixes group title rows with record rows, chosen per
 * item by the AccountRecordType's type field. Title rows are disabled and show only a heading.
 * Record rows show the time, a formatted amount, a description and, for withdrawals, a status
 * label. resetList, insertData and addMore change the caller's list in place, and the caller must
 * notify the view afterwards.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.AccountRecordInfo;
import com.elvifen.engineer.bean.AccountRecordType;
import com.elvifen.engineer.util.CommonUtil;

import java.util.List;

public class WalletRecordAdapter extends BaseAdapter {
	/**
	 * These values double as view type ids, so every item's type must be 0 or 1 to stay below
	 * getViewTypeCount.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_DATA = 1;

	private Context mContext;
	private List<AccountRecordType> mDataList;
	private LayoutInflater mInflater;

	public WalletRecordAdapter(Context ctx, List<AccountRecordType> list) {
		mContext = ctx;
		mDataList = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void resetList(List<AccountRecordType> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}
	
	public void insertData(AccountRecordType bean) {
		// Puts the new entry at index 0, shifting every existing row down by one.
		mDataList.add(0, bean);
	}
	
	public void addMore(List<AccountRecordType> list) {
		mDataList.addAll(list);
	}


	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return mDataList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows return false so they cannot be clicked or selected as records.
		return mDataList.get(position).getType() == TYPE_TITLE ? false
				: super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HodlerView1 hodlerView1 = null;
		HodlerView2 hodlerView2 = null;
		// The type decides both which layout to inflate and which holder to read from a recycled
		// view. The list view hands back only a convertView built for the same type, so the cast
		// matches.
		final int curType = getItemViewType(position);
		if (convertView == null) {

			switch (curType) {
			case TYPE_TITLE:
				hodlerView1 = new HodlerView1();
				convertView = mInflater.inflate(R.layout.wallet_record_title_item, parent, false);
				hodlerView1.title = (TextView) convertView.findViewById(R.id.group_title);
				convertView.setTag(hodlerView1);

				break;
			case TYPE_DATA:
				hodlerView2 = new HodlerView2();
				convertView = mInflater.inflate(R.layout.wallet_record_item,parent, false);
				hodlerView2.line = convertView.findViewById(R.id.item_line);
				hodlerView2.orderTime = (TextView) convertView.findViewById(R.id.place_the_order_time);
				hodlerView2.orderAmount = (TextView) convertView.findViewById(R.id.order_amount);
				hodlerView2.description = (TextView) convertView.findViewById(R.id.order_description);
				hodlerView2.withdrawState = (TextView) convertView.findViewById(R.id.txt_withdraw_state);

				convertView.setTag(hodlerView2);
				break;
			}

		} else {
			switch (curType) {
			case TYPE_TITLE:
				hodlerView1 = (HodlerView1) convertView.getTag();
				break;
			case TYPE_DATA:
				hodlerView2 = (HodlerView2) convertView.getTag();
				break;
			}
		}

		final AccountRecordType bean = mDataList.get(position);
		if(curType == TYPE_TITLE){
			hodlerView1.title.setText(bean.getTitle());
		}else if(curType == TYPE_DATA){
			
			// A record whose id is 0 hides its divider with INVISIBLE, which keeps the space so
			// the row height stays the same.
			if(bean.getId()==0){
				hodlerView2.line.setVisibility(View.INVISIBLE);
			}else{
				hodlerView2.line.setVisibility(View.VISIBLE);
			}
			
			AccountRecordInfo dataBean = bean.getRecordIfo();
			hodlerView2.orderTime.setText(dataBean.getCreateTime());
			hodlerView2.withdrawState.setText("");
			// Type 0 shows the amount as given, with the record's info text, and hides the status
			// label. Types 1 and 2 show the amount negated, a status label and the fee in the
			// description.
			if (dataBean.getType() == 0) {
				hodlerView2.orderAmount.setText(CommonUtil.getFormatMoney(dataBean.getMoney()));
				hodlerView2.description.setText(dataBean.getInfo());
				hodlerView2.withdrawState.setVisibility(View.GONE);
			} else if (dataBean.getType() == 1) {
				hodlerView2.orderAmount.setText(CommonUtil .getFormatMoney(-dataBean.getMoney()));
				hodlerView2.withdrawState.setVisibility(View.VISIBLE);
				hodlerView2.withdrawState.setText("提现中");
				// The fee is divided by 100 and truncated to an int for display, so 250 gives 2.
				int poundage = (int) (dataBean.getPoundage() / 100);
				hodlerView2.description.setText("提现(手续费" + poundage + "元)");
			} else if (dataBean.getType() == 2) {
				hodlerView2.orderAmount.setText(CommonUtil .getFormatMoney(-dataBean.getMoney()));
				hodlerView2.withdrawState.setVisibility(View.VISIBLE);
				hodlerView2.withdrawState.setText("已转款");
				int poundage = (int) (dataBean.getPoundage() / 100);
				hodlerView2.description.setText("提现(手续费" + poundage + "元)");
			}
		}

		return convertView;
	}

	class HodlerView1 {
		TextView title;
	}

	class HodlerView2 {

		View line;

		TextView orderTime;
		TextView orderAmount;

		TextView description;
		TextView withdrawState;
	}
}
