/*
 * Binds rows for orders in two stages, status 3 (待交付) and status 4 (待验收). getView fills the common
 * fields, then delegates to setDeliveryOrAcceptLayout, which shows either the finish-delivery
 * button or the acceptance countdown block with the fee rate. updateItemCountdown reruns that
 * method on visible rows, so the acceptance countdown can tick without a full rebind. Through
 * UpdateAdapterInterface, callers change the shared list with addMore, resetList or insertData and
 * then call notifyDataSourceChanged.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.listener.UpdateAdapterInterface;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class DeliveryAdapter extends BaseAdapter implements UpdateAdapterInterface<FourOrderBean> {

	private Context mContext;
	/**
	 * Shared with the caller; insertData, addMore and resetList all mutate this instance in place.
	 */
	private List<FourOrderBean> mDataList;
	private OnFinishDelivery mFinishDeliveryListener;
	
	public DeliveryAdapter(Context context,List<FourOrderBean> dataList,OnFinishDelivery listener){
		this.mContext=context;
		this.mDataList=dataList;
		this.mFinishDeliveryListener=listener;
	}
	
	public List<FourOrderBean> getDataList() {
		return mDataList;
	}
	
	/**
	 * Puts the new order at the top of the list; like the other mutators it does not notify the
	 * view.
	 */
	public void insertData(FourOrderBean bean){
		mDataList.add(0, bean);
	}

	@Override
	public void addMore(List<FourOrderBean> newList){
		this.mDataList.addAll(newList);
	}
	
	@Override
	public void resetList(List<FourOrderBean> newList){
		this.mDataList.clear();
		this.mDataList.addAll(newList);
	}
	
	/**
	 * Exposes notifyDataSetChanged through the interface, so callers holding only
	 * UpdateAdapterInterface can refresh the list.
	 */
	@Override
	public void notifyDataSourceChanged() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getDataSize() {
		return getCount();
	}
	
	@Override
	public int getCount() {
		return mDataList!=null?mDataList.size():0;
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
	public View getView(int position, View view, ViewGroup parent) {
		HodlerView hodler;
		if(view==null){
			hodler=new HodlerView();
			LayoutInflater inflater=LayoutInflater.from(mContext);
			view=inflater.inflate(R.layout.delivery_item_layout, parent,false);
			hodler.orderTime=(TextView) view.findViewById(R.id.time);
			hodler.status=(TextView) view.findViewById(R.id.order_status);
			hodler.headPic=(ImageView) view.findViewById(R.id.user_head_pic);
			hodler.description=(TextView) view.findViewById(R.id.problem);
			hodler.price=(TextView) view.findViewById(R.id.jiage);
			hodler.nickName=(TextView) view.findViewById(R.id.nick_jj);
			hodler.phone=(TextView) view.findViewById(R.id.user_phone);
			hodler.agencyFee=(TextView) view.findViewById(R.id.agency_fees);
			// 待交付 layout
			hodler.btnDelivery=(Button) view.findViewById(R.id.btn_finish_order);
			// 待验收 layout
			hodler.layWaitingCheck=view.findViewById(R.id.layout_wait_accept);
			hodler.acceptCountdown=(TextView) view.findViewById(R.id.accept_countdown);
			hodler.finishTime=(TextView) view.findViewById(R.id.delivery_time);
			view.setTag(hodler);
		}else{
			hodler=(HodlerView) view.getTag();
		}
		
		final FourOrderBean bean=mDataList.get(position);
		// Every field is cleared before filling so a recycled row doesn't keep the previous
		// order's text; the head image likewise falls back to the default logo first.
		hodler.orderTime.setText("");
		if(!TextUtils.isEmpty(bean.getOrderTime())){
			hodler.orderTime.setText(bean.getOrderTime());
		}
		
		setOrderState(hodler.status,bean);
		
		hodler.headPic.setImageResource(R.drawable.engineer_default_logo);
		if(!TextUtils.isEmpty(bean.getHeadImage())){
			EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(), hodler.headPic);
		}
		hodler.description.setText("");
		if(!TextUtils.isEmpty(bean.getDescription())){
			hodler.description.setText(bean.getDescription());
		}
		// Shows the confirmed price with a ￥ prefix.
		hodler.price.setText("￥"+bean.getConfirmPrice());
		hodler.nickName.setText("");
		if(!TextUtils.isEmpty(bean.getNickname())){
			hodler.nickName.setText(bean.getNickname());
		}
		hodler.phone.setText("");
		if(!TextUtils.isEmpty(bean.getUserPhone())){
			hodler.phone.setText(bean.getUserPhone());
		}
		// Must run on every bind, since it sets the visibility of both stage layouts for this row.
		setDeliveryOrAcceptLayout(hodler, bean);
		
		return view;
	}
	
	/**
	 * 更新 listview 中可见 Item 的订单倒计时
	 */
	public void updateItemCountdown(PullToRefreshListView ptrListView) {
		// Walks the visible positions, offsetting the child index by the first visible one, and
		// reruns the full stage layout. This refreshes the acceptance countdown and deadline and
		// reattaches the button listener for status 3 rows. Null items and rows without a
		// HodlerView tag are skipped.
		if(ptrListView!=null){
			ListView listView=ptrListView.getRefreshableView();
			int startPosition=listView.getFirstVisiblePosition();
			int endPosition=listView.getLastVisiblePosition();
			for (int i = startPosition; i <=endPosition; i++) {
				FourOrderBean bean=(FourOrderBean)listView.getItemAtPosition(i);
				if(bean!=null){
					View view= listView.getChildAt(i-startPosition);
					if(view.getTag() instanceof HodlerView){
						HodlerView vh=(HodlerView)view.getTag();
						setDeliveryOrAcceptLayout(vh, bean);
					}
				}
			}
		}
	}
	
	/**
	 * 根据订单状态 确定显示 待交付或者待验收 layout
	 */
	private void setDeliveryOrAcceptLayout(HodlerView hView ,final FourOrderBean bean){
		// Status 3 shows the finish button and hides the acceptance block and fee; status 4 does
		// the reverse. For any other status no view is touched.
		int state=bean.getStatus();
		if(state==3){ // 待交付
			hView.btnDelivery.setVisibility(View.VISIBLE);
			hView.layWaitingCheck.setVisibility(View.GONE);
			// The listener captures this bean and is re-set on each call, so it follows the order
			// a recycled row currently shows.
			hView.btnDelivery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mFinishDeliveryListener!=null){
						mFinishDeliveryListener.finishDelivery(bean);
					}
				}
			});
			
			hView.agencyFee.setVisibility(View.GONE);
			
		}else if(state==4){ // 待验收
			hView.btnDelivery.setVisibility(View.GONE);
			hView.layWaitingCheck.setVisibility(View.VISIBLE);
			hView.acceptCountdown.setText(DateTimeUtils.getCountdownTime(bean.getWaitCheckCountdown()));
			hView.finishTime.setText(bean.getCheckFinishTime());
			
			hView.agencyFee.setVisibility(View.VISIBLE);
			// The fee line is the rate followed by a percent sign; for example, a rate of 5 reads
			// 交易费：5%.
			hView.agencyFee.setText("交易费："+bean.getAgencyCostRate()+"%");
		}
	}
	
	private void setOrderState(TextView txtState,FourOrderBean  bean){
		// Statuses other than 3 and 4 leave the label empty.
		String strState="";
		int state=bean.getStatus();
		switch (state) {
		case 3:
			strState="待交付";
			break;

		case 4:
			strState="待验收";
			break;
		}
		txtState.setText(strState);
	}
	
	class HodlerView{
		TextView orderTime,status,description,price,nickName,phone,agencyFee;
		ImageView headPic;
		Button btnDelivery; // 待交付 layout 里面的交付按钮
		View layWaitingCheck; // 待验收 layout
		TextView acceptCountdown,finishTime; // 待验收剩余时间,验收截止时间
	}
	
	/**
	 * Implemented by the caller to act when the finish button is tapped for a status 3 order.
	 */
	public interface OnFinishDelivery{
		public void finishDelivery(FourOrderBean bean);
	}
	
}
