/*
 * Binds order rows for a list that serves both as the home-page grab-order feed and as a preview
 * of one user's orders; the preview flag, fixed at construction, picks between them. getView
 * reuses each row's holder and fills the head image, nickname, stats, address, price, countdown
 * and description. It then rebuilds the image strip and tag strip for that order. Outside preview
 * mode it shows the praise/bid bar and wires its clicks to the registered listener and to the
 * user-detail screen. updateItemCountdown refreshes countdown text on visible rows without a
 * rebind, and the list mutators leave notifyDataSetChanged to the caller.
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
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页抢单 适配器 和 用户自己/他人的抢单预览 共用的Adapter
 * 
 */
public class CompeteAdapter extends BaseAdapter {
	
	/**
	 * Backing list, shared with the caller: resetList and addMore modify this same instance rather
	 * than replacing it.
	 */
	private List<OrderBean> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mPreview;
	private OnPraiseUserListener mPraiseUserListener;
	/**
	 * Side length in pixels of each square order image, and the gap between images; the gap is
	 * also reused as the left margin of each tag.
	 */
	private int imageWidth,imageMargin;
	
	public CompeteAdapter(Context context,List<OrderBean> dataList,boolean preiew){
		this.mContext=context;
		this.mDataList=dataList;
		this.mPreview=preiew;
		this.mInflater=LayoutInflater.from(mContext);
		computeImageWidth();
	}
	
	/**
	 * Sizes four square images to fit one row: screen width minus the padding on both sides and
	 * three gaps, divided by four. For example, a 1080 px screen with 30 px padding and a 10 px
	 * margin gives (1080 - 60 - 30) / 4 = 247 px, with the integer division dropping the
	 * remainder.
	 */
	private void computeImageWidth(){
		int padding=mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		imageMargin=mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		int screenWidth=CommonUtil.getScreenWH(mContext)[0];
		int width=screenWidth-padding*2-imageMargin*3;
		imageWidth=width/4;
	}
	
	public List<OrderBean> getDataList() {
		return mDataList;
	}

	/**
	 * Neither this nor addMore notifies the adapter; call notifyDataSetChanged after changing the
	 * list.
	 */
	public void resetList(List<OrderBean> newList){
		this.mDataList.clear();
		this.mDataList.addAll(newList);
	}
	
	public void addMore(List<OrderBean> newList){
		this.mDataList.addAll(newList);
	}
	
	public void setPraiseUserListener(OnPraiseUserListener listener){
		this.mPraiseUserListener=listener;
	}
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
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
		
		// Recycled rows keep their view lookups in a HodlerView tag, so findViewById runs only
		// when a row is first inflated.
		HodlerView hodler;
		if(view==null){
			hodler=new HodlerView();
			view=mInflater.inflate(R.layout.compete_item_layout, parent,false);
			hodler.imgHead=(ImageView) view.findViewById(R.id.engineer_pic);
			hodler.nick=(TextView) view.findViewById(R.id.txt_nick);
			hodler.goodCommentNum=(TextView) view.findViewById(R.id.txt_num_comment);
			hodler.transactionNum=(TextView) view.findViewById(R.id.txt_num_transaction);
			hodler.address=(TextView) view.findViewById(R.id.txt_user_address);
			hodler.price=(TextView) view.findViewById(R.id.txt_price);
			hodler.orderTime=(TextView) view.findViewById(R.id.order_time);
			hodler.description=(TextView) view.findViewById(R.id.description);
			hodler.layImages=(LinearLayout) view.findViewById(R.id.lay_img_description);
			hodler.layTag=(LinearLayout) view.findViewById(R.id.lay_tags);

			hodler.layOperate=(LinearLayout) view.findViewById(R.id.lay_operate);
			hodler.imgPraise=(ImageView) view.findViewById(R.id.image_praise);
			hodler.praiseNum=(TextView) view.findViewById(R.id.praise_num);
			hodler.viewPraise=view.findViewById(R.id.lay_praise);
			hodler.viewCompete=view.findViewById(R.id.lay_compete);
			view.setTag(hodler);
		}else{
			hodler=(HodlerView) view.getTag();
		}
		
		final OrderBean bean=mDataList.get(position);
		setViewImage(bean.getHeadImage(),hodler.imgHead,true);
		// Each text is reset before being filled, because a recycled row still shows the previous
		// order's values.
		hodler.nick.setText("");
		if(!TextUtils.isEmpty(bean.getNickname())){
			hodler.nick.setText(bean.getNickname());
		}
		
		hodler.goodCommentNum.setText(bean.getOpinionNum()+"");
		hodler.transactionNum.setText(bean.getDealNum()+"");
		// City and area are joined with no separator.
		hodler.address.setText(bean.getCity()+bean.getArea());
		hodler.price.setText("￥"+bean.getPrice());
		// Initial countdown text; updateItemCountdown later rewrites this same view without a full
		// rebind.
		hodler.orderTime.setText(DateTimeUtils.getCountdownTime(bean.getCountdown()));
		hodler.description.setText("");
		if(!TextUtils.isEmpty(bean.getDescription())){
			hodler.description.setText(bean.getDescription());
		}
		
		setOrderImage(hodler.layImages,bean);
		setOrderTag(hodler.layTag,bean);
		
		if(!mPreview){ // 首页显示点赞和抢单的layout，预览时隐藏
			hodler.layOperate.setVisibility(View.VISIBLE);
			hodler.praiseNum.setText(bean.getPraiseNum()+"");
			// An isPraise value of 1 selects the already-praised icon; any other value shows the
			// not-praised icon.
			if(bean.getIsPraise()==1){
				hodler.imgPraise.setImageResource(R.drawable.guanzhu_shouye_zhan_down);
			}else{
				hodler.imgPraise.setImageResource(R.drawable.guanzhu_shouye_zan_up);
			}
			
			// Listeners are replaced on every bind and capture the final bean, so a recycled row
			// acts on the order it currently shows.
			hodler.viewPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks do nothing until setPraiseUserListener has been called.
					if(mPraiseUserListener!=null){
						mPraiseUserListener.onPraiseUser(bean);
					}
				}
			});
			
			hodler.viewCompete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mPraiseUserListener!=null){
						mPraiseUserListener.onBidOrder(bean);
					}
				}
			});
		
			hodler.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.gotoUserDetailActivity(mContext, bean.getUserId());
				}
			});
			
		}else{
			hodler.layOperate.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * 更新 listview 中可见 Item 的订单倒计时
	 */
	public void updateItemCountdown(PullToRefreshListView ptrListView) {
		// Only rows from the first to the last visible position are rewritten. The child index is
		// offset by the first visible position because the ListView holds children only for
		// on-screen rows. Null items, and rows whose tag is not a HodlerView, are left alone.
		if(ptrListView!=null){
			ListView listView=ptrListView.getRefreshableView();
			int startPosition=listView.getFirstVisiblePosition();
			int endPosition=listView.getLastVisiblePosition();
			for (int i = startPosition; i <=endPosition; i++) {
				OrderBean bean=(OrderBean)listView.getItemAtPosition(i);
				if(bean!=null){
					View view= listView.getChildAt(i-startPosition);
					if(view.getTag() instanceof HodlerView){
						HodlerView vh=(HodlerView)view.getTag();
						vh.orderTime.setText(DateTimeUtils.getCountdownTime(bean.getCountdown()));
					}
				}
			}
		}
	}
	
	/**
	 * Collects the non-empty URLs from the four image slots in slot order and rebuilds the strip
	 * from scratch on each bind; with no images the strip is hidden.
	 */
	private void setOrderImage(LinearLayout layImage,OrderBean bean){
		
		List<String> list=new ArrayList<String>();
		
		String image1=bean.getImage1();
		if(!TextUtils.isEmpty(image1)){
			list.add(image1);
		}
		
		String image2=bean.getImage2();
		if(!TextUtils.isEmpty(image2)){
			list.add(image2);
		}
		
		String image3=bean.getImage3();
		if(!TextUtils.isEmpty(image3)){
			list.add(image3);
		}
		
		String image4=bean.getImage4();
		if(!TextUtils.isEmpty(image4)){
			list.add(image4);
		}
		
		if(list.size()>0){
			layImage.setVisibility(View.VISIBLE);
			layImage.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ImageView imgView=(ImageView) mInflater.inflate(R.layout.compete_image_layout, null);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imageWidth, imageWidth);
				// Only the first image has no left margin, so the row is four images plus three
				// gaps, matching the width from computeImageWidth.
				if(i==0){
					params.leftMargin=0;
				}else{
					params.leftMargin=imageMargin;
				}
				imgView.setLayoutParams(params);
				setViewImage(list.get(i),imgView,false);
				layImage.addView(imgView);
			}
		}else{
			layImage.setVisibility(View.GONE);
		}
		
	}
	
	private void setOrderTag(LinearLayout layTag,OrderBean bean){
		// The tag strip is shown only if at least one comma-separated tag is non-empty.
		String[] tags=bean.getTags().split(",");
		
		boolean showLayTags=false;
		for (int i = 0; i < tags.length; i++) {
			if(!TextUtils.isEmpty(tags[i])){
				showLayTags=true;
				break;
			}
		}
		
		if(showLayTags){
			layTag.setVisibility(View.VISIBLE);
			// Keeps the strip's first child and removes the tag views from an earlier bind;
			// removing at index 1 repeatedly works because later children shift down each time.
			int childCount=layTag.getChildCount();
			for (int i = 1; i < childCount; i++) {
				layTag.removeViewAt(1);
			}
			for(String tag:tags){
				TextView txt=(TextView) mInflater.inflate(R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin=imageMargin;
				txt.setLayoutParams(params);
				txt.setText(tag);
				layTag.addView(txt);
			}
		}else{
			layTag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets a placeholder first (the head default or the order-image default) so a recycled view
	 * never shows a stale picture, then hands the URL to EImageLoader only when it is non-empty.
	 */
	private void setViewImage(String url,ImageView imageview,boolean head){
		
		if(head){
			imageview.setImageResource(R.drawable.engineer_default_logo);
		}else{
			imageview.setImageResource(R.drawable.trouble_default_icon);
		}
		
		if(!TextUtils.isEmpty(url)){
			EImageLoader.getImageLoader(mContext).displayImage(url, imageview);
		}
	}
	
	class HodlerView{
		ImageView imgHead,imgPraise;
		TextView nick,goodCommentNum,transactionNum,address;
		TextView price,orderTime;
		TextView description;
		LinearLayout layImages;
		LinearLayout layTag;
		LinearLayout layOperate;
		TextView praiseNum;
		View viewPraise,viewCompete;
	}
	
	/**
	 * Callbacks for the praise and bid areas of a row, each receiving the order that row showed
	 * when it was last bound.
	 */
	public interface OnPraiseUserListener{
		public void onPraiseUser(OrderBean bean);
		public void onBidOrder(OrderBean bean);
	}
	
}
