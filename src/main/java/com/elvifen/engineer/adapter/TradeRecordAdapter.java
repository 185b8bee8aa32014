/*
 * Shows a list of deal records where each row gets the order and finish times, description, price,
 * a rating icon, the customer's name and remark, and a row of tags. The adapter keeps the list
 * object passed to its constructor, so resetList and addMore change the caller's list in place.
 * None of these methods notifies the list view, so callers must do that after changing the data.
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

public class TradeRecordAdapter extends BaseAdapter {
	
	/**
	 * Left margin in pixels for each tag view, read once from the dimension resource.
	 */
	private int imageMargin;

	private Context mContext;
	private List<DealRecordBean> mDataList;

	private LayoutInflater mInflater;

	public TradeRecordAdapter(Context ctx, List<DealRecordBean> list) {
		mContext = ctx;
		mDataList = list;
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
			convertView = mInflater.inflate(R.layout.engineer_trade_record_item,
					parent, false);
			hodlerView.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			hodlerView.comment = (ImageView) convertView.findViewById(R.id.user_comment);
			hodlerView.description = (TextView) convertView.findViewById(R.id.txt_order_des);
			hodlerView.layTag = (LinearLayout) convertView.findViewById(R.id.lay_tags);
			hodlerView.tradePrice = (TextView) convertView.findViewById(R.id.trade_price);
			hodlerView.completeTime = (TextView) convertView.findViewById(R.id.complete_time);
			hodlerView.userNicke = (TextView) convertView.findViewById(R.id.user_nick);
			hodlerView.userRemark = (TextView) convertView.findViewById(R.id.user_remark);
			hodlerView.userComment = convertView.findViewById(R.id.lay_usercomment);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final DealRecordBean bean = mDataList.get(position);

		// Each text field is cleared before it is set because rows are recycled; without this an
		// empty value would leave the previous record's text showing.
		hodlerView.orderTime.setText("");
		if (!TextUtils.isEmpty(bean.getCreateTime())) {
			hodlerView.orderTime.setText(bean.getCreateTime());
		}
		
		setCommentState(hodlerView,bean);

		hodlerView.description.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.description.setText(bean.getDescription());
		}
		
		setTradeTag(hodlerView.layTag, bean);

		// The price goes into the view as the bean returns it, with a currency sign prefixed and
		// no formatting.
		hodlerView.tradePrice.setText("￥" + bean.getPrice());

		hodlerView.completeTime.setText("");
		if (!TextUtils.isEmpty(bean.getFinishTime())) {
			hodlerView.completeTime.setText(bean.getFinishTime());
		}
		return convertView;
	}


	/**
	 * Maps the evaluation code to an icon: 1, 2 and 3 pick the good, middling and negative
	 * drawables, and any other value, such as 0, hides the icon. It also fills the customer name
	 * with a trailing colon and shows the remark block only when a remark exists.
	 */
	private void setCommentState(HodlerView hodlerView, DealRecordBean bean) {
		// 评价类型 1好评 2一般 3差
		int commentState = bean.getEvaluation();
		if(commentState==1){
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment.setImageResource(R.drawable.faxian_icon_good);
		}else if(commentState==2){
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment.setImageResource(R.drawable.fanxian_icon_pingjia_yiban);
		}else if(commentState==3){
			hodlerView.comment.setVisibility(View.VISIBLE);
			hodlerView.comment.setImageResource(R.drawable.faxian_icon_negative);
		}else{
			hodlerView.comment.setVisibility(View.GONE);
		}
		
		hodlerView.userNicke.setText("");
		if(!TextUtils.isEmpty(bean.getUserName())){
			hodlerView.userNicke.setText(bean.getUserName()+": ");
		}
		
		hodlerView.userRemark.setText("");
		if(!TextUtils.isEmpty(bean.getUserComment())){
			hodlerView.userComment.setVisibility(View.VISIBLE);
			hodlerView.userRemark.setText(bean.getUserComment());
		}else{
			hodlerView.userComment.setVisibility(View.GONE);
		}
	}
	
	class HodlerView {

		TextView orderTime;
		ImageView comment;

		TextView description;
		LinearLayout layTag;

		TextView completeTime;
		TextView tradePrice;
		TextView userNicke;
		TextView userRemark;
		
		View userComment;

	}
	
	/**
	 * Splits the comma-separated tag string and shows the tag row only if at least one piece is
	 * non-empty; an empty string splits to one empty piece and hides the row. When the row is
	 * shown, every piece gets its own inflated view, including an empty one such as the middle of
	 * "a,,b".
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
			// Removes index 1 repeatedly because later children shift down; with four children the
			// loop runs three times and leaves only child 0.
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
