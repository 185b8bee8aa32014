/*
 * Lists deal records in a shorter row than the trade record list: creation time, description,
 * rating icon and tags only. The caller's list is held by reference, so resetList replaces its
 * contents and addMore appends to it. Refreshing the list view afterwards is left to the caller.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.DealRecordBean;

import java.util.List;

public class UserRecordAdapter extends BaseAdapter {
	
	private int imageMargin;

	private Context mContext;
	private List<DealRecordBean> mDataList;
	private LayoutInflater mInflater;

	public UserRecordAdapter(Context ctx, List<DealRecordBean> list) {
		mContext = ctx;
		mDataList = list;
		// Pixel margin placed to the left of every tag view; it is read once here rather than on
		// each bind.
		imageMargin = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void resetList(List<DealRecordBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}
	
	public void addMore(List<DealRecordBean> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.user_trade_item,
					parent, false);
			hodlerView.orderTime = (TextView) convertView.findViewById(R.id.time);
			hodlerView.comment = (ImageView) convertView.findViewById(R.id.comment);
			hodlerView.description = (TextView) convertView.findViewById(R.id.description);
			hodlerView.layTag = (LinearLayout) convertView.findViewById(R.id.lay_tags);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final DealRecordBean bean = mDataList.get(position);

		// Cleared first so a recycled row with an empty time or description doesn't keep the
		// previous record's text.
		hodlerView.orderTime.setText("");
		if (!TextUtils.isEmpty(bean.getCreateTime())) {
			hodlerView.orderTime.setText(bean.getCreateTime());
		}
		
		setCommentState(hodlerView.comment,bean);

		hodlerView.description.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.description.setText(bean.getDescription());
		}
		
		setTradeTag(hodlerView.layTag, bean);

		return convertView;
	}


	/**
	 * Codes 1 to 3 choose the icon. For any other code the method hides the view and returns
	 * early, so the shared visibility and image calls at the end run only for a known code.
	 */
	private void setCommentState(ImageView imgView,DealRecordBean bean) {
		// 评价类型 1好评 2一般 3差
		int commentState = bean.getEvaluation();
		
		int resID;
		if(commentState==1){
			resID = R.drawable.faxian_icon_good;
		}else if(commentState==2){
			resID = R.drawable.fanxian_icon_pingjia_yiban;
		}else if(commentState==3){
			resID = R.drawable.faxian_icon_negative;
		}else{
			imgView.setVisibility(View.GONE);
			return;
		}
		
		imgView.setVisibility(View.VISIBLE);
		imgView.setImageResource(resID);
	}

	class HodlerView {
		TextView orderTime;
		ImageView comment;

		TextView description;
		LinearLayout layTag;
	}
	
	/**
	 * A blank tag string hides the row; otherwise the row is trimmed back to its first child and
	 * each comma-separated piece becomes one view with the shared left margin.
	 */
	private void setTradeTag(LinearLayout layTag, DealRecordBean bean) {
		String[] tags = bean.getTags().split(",");
		boolean emptyTag = true;
		for (int j = 0; j < tags.length; j++) {
			if (!TextUtils.isEmpty(tags[j])) {
				emptyTag = false;
				break;
			}
		}
		if (!emptyTag) {
			layTag.setVisibility(View.VISIBLE);
			// keep the first child, drop previously added tag views
			int count = layTag.getChildCount();
			// Removing index 1 every pass works because later children shift down, so three extra
			// children mean three passes.
			for (int i = 1; i < count; i++) {
				layTag.removeViewAt(1);
			}

			for (String name : tags) {
				TextView view = (TextView) mInflater.inflate(R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = imageMargin;
				view.setLayoutParams(params);
				view.setText(name);
				layTag.addView(view);
			}
		} else {
			layTag.setVisibility(View.GONE);
		}
	}
}
