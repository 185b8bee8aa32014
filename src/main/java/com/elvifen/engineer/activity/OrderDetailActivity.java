/*
 * Shows one competing order's details. onCreate builds the views, fills them at once from the
 * OrderBean passed in the intent, then requests the full record under the action "demandDetail"
 * and fills the views again when onResCallback receives it. setViewData is the single path for
 * filling the screen: avatar, counts, address, price, description, up to four thumbnails and the
 * comma-separated tags. It also restarts a countdown that TimerHandler advances by calling
 * setCountDown every 1000 ms while at least a second remains. onDestroy removes the pending tick.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.OrderDetailParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetOrderDetailResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @ClassName: OrderDetailActivity 
* @Description: 竞争订单
 */
public class OrderDetailActivity extends BaseActivity implements ResCallbackListener {
	/**
	 * Posts message 11004 to itself once per second to tick the countdown. It is created in
	 * initView before setViewData runs, because setViewData removes its messages first.
	 */
	private Handler mTimeHandler;
	private LayoutInflater mInflater;
	
	private TextView mTxtNick, mTxtGoodCommentNum, mTxtTransactionNum, mTxtPrice, mTxtOrderTime,
		mTxtAddress, mTxtOrderDes;
	private ImageView mImgHead;
	private LinearLayout mLayImage, mLayTag;
	private OrderBean order;
	
	/**
	 * Side length in pixels of each square thumbnail, set by computeImageWidth so that four
	 * thumbnails and three gaps fill the screen width.
	 */
	private int imageWidth;
	/**
	 * Used both as the gap between thumbnails and as the left margin of each tag view.
	 */
	private int imageMargin;
	
	/**
	 * Remaining time in milliseconds as kept by this class: reset from the bean in setViewData and
	 * lowered by 1000 on each 1000 ms tick.
	 */
	private long countDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setViewData, which uses the handler, inflater and views that
		// initView creates.
		initView();
		// This bean supplies both the first display and the order id for getOrderDetail, so the
		// intent must carry it under "OrderBean".
		order =  (OrderBean) getIntent().getSerializableExtra("OrderBean");
		setViewData(order);
		getOrderDetail();
	}
	
	private void initView() {
		mTimeHandler = new TimerHandler(this);
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.compete_order_detail, null);
		setActivityContent(view);
		mImgHead = (ImageView) view.findViewById(R.id.engineer_pic);
		mTxtNick = (TextView) view.findViewById(R.id.txt_nick);
		mTxtGoodCommentNum = (TextView) view.findViewById(R.id.txt_comment_num);
		mTxtTransactionNum = (TextView) view.findViewById(R.id.txt_transaction_num);
		mTxtAddress = (TextView) view.findViewById(R.id.txt_address);
		mTxtPrice = (TextView) view.findViewById(R.id.order_price);
		mTxtOrderTime = (TextView) view.findViewById(R.id.order_time);
		mTxtOrderDes = (TextView) view.findViewById(R.id.description);
		mLayImage = (LinearLayout) view.findViewById(R.id.lay_des_img);
		mLayTag = (LinearLayout) view.findViewById(R.id.lay_tag);
		mTxtTitle.setText("订单详情");
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		computeImageWidth();
	}
	
	private void computeImageWidth() {
		int partPadding = getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		imageMargin = getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		// Reserves both side paddings plus the three gaps between four images. For example, width
		// 1080, padding 30 and margin 10 give dsPadding 90, and imageWidth = (1080 - 90) / 4 = 247
		// after integer division.
		int dsPadding = partPadding * 2 + imageMargin * 3;
		int wh[] = CommonUtil.getScreenWH(this);
		imageWidth = (wh[0] - dsPadding) / 4;
	}
	
	private void getOrderDetail() {
		// Without an order id no request is sent; the screen keeps the intent's data and only
		// shows a toast.
		if (TextUtils.isEmpty(order.getOrderId())) {
			Toast.makeText(this, "请求参数错误！", Toast.LENGTH_SHORT).show();
		} else {
			ParserBase parser = new OrderDetailParser(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", order.getOrderId());
			String action = "demandDetail";
			// OrderDetailParser parses the reply, which then reaches onResCallback under the
			// action name "demandDetail"; request errors go to the ResErrorListener built for the
			// same action.
			RequestParamsUtils.setRequestParams(this, map, action, true, parser, 
					this, new ResErrorListener(this, action, this));
		}
	}
	
	private void setViewImage(String imgPath, ImageView view, boolean isHead) {
		// The placeholder drawable is set first, so the view shows it while the loader fetches and
		// keeps it when the path is empty.
		if (isHead) {
			view.setImageResource(R.drawable.engineer_default_logo);
		} else {
			view.setImageResource(R.drawable.trouble_default_icon);
		}
		if (!TextUtils.isEmpty(imgPath)) {
			EImageLoader.getImageLoader(this).displayImage(imgPath, view);
		}
		
	}
	
	private void setViewData(OrderBean bean) {
		// Cancels any pending tick before the countdown is reset, so refilling from the server
		// reply does not leave two tick chains running.
		mTimeHandler.removeMessages(11004);
		if (bean != null) {
			setViewImage(bean.getHeadImage(), mImgHead, true);
			mTxtNick.setText("");
			if (!TextUtils.isEmpty(bean.getNickname())) {
				mTxtNick.setText(bean.getNickname());
			}
			mTxtGoodCommentNum.setText(String.valueOf(bean.getOpinionNum()));
			mTxtTransactionNum.setText(String.valueOf(bean.getDealNum()));
			mTxtAddress.setText(bean.getCity() + bean.getArea());
			mTxtPrice.setText("￥" + bean.getPrice());
			countDown = bean.getCountdown();
			mTxtOrderTime.setText(DateTimeUtils.getCountdownTime(bean.getCountdown()));
			// Ticks are scheduled only while at least one full second remains. For example, 2500
			// is shown, then 1500, then 500, and then ticking stops.
			if (countDown >= 1000) {
				mTimeHandler.sendEmptyMessageDelayed(11004, 1000);
			}
			mTxtOrderDes.setText(bean.getDescription());
			setOrderImage(bean);
			setOrderTag(bean);
		}
	}
	
	private void setOrderImage(OrderBean bean) {
		// Only non-empty URLs are collected, in order image1 to image4, so the position passed to
		// the image browser indexes this compacted list.
		final List<String> list = new ArrayList<String>();
		String url1 = bean.getImage1();
		if (!TextUtils.isEmpty(url1)) {
			list.add(url1);
		}
		String url2 = bean.getImage2();
		if (!TextUtils.isEmpty(url2)) {
			list.add(url2);
		}
		String url3 = bean.getImage3();
		if (!TextUtils.isEmpty(url3)) {
			list.add(url3);
		}
		String url4 = bean.getImage4();
		if (!TextUtils.isEmpty(url4)) {
			list.add(url4);
		}
		if (list.size() > 0) {
			mLayImage.setVisibility(View.VISIBLE);
			// Old thumbnails are cleared because setViewData runs twice, once with the intent bean
			// and once with the server reply.
			mLayImage.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				// A final copy of the index is captured by the click listener, since the loop
				// variable itself cannot be.
				final int position = i;
				ImageView view = (ImageView) mInflater.inflate(
						R.layout.compete_image_layout, null);
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
				// The first thumbnail gets no left margin, so four images use exactly the three
				// gaps budgeted in computeImageWidth.
				if (i == 0) {
					ps.leftMargin = 0;
				} else {
					ps.leftMargin = imageMargin;
				}
				view.setLayoutParams(ps);
				setViewImage(list.get(i), view, false);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtil.gotoImageBrowserActivity(OrderDetailActivity.this, 
								position, list);
					}
				});
				mLayImage.addView(view);
			}
			
		} else {
			mLayImage.setVisibility(View.GONE);
		}
	}
	
	private void setOrderTag(OrderBean bean) {
		// The row is shown when at least one piece is non-empty. "a,b" shows it, while "" (which
		// splits to one empty piece) and ",," (which splits to none) hide it.
		String tag[] = bean.getTags().split(",");
		boolean hasTag = false;
		for (int i = 0; i < tag.length; i++) {
			if (!TextUtils.isEmpty(tag[i])) {
				hasTag = true;
				break;
			}
		}
		if (hasTag) {
			mLayTag.setVisibility(View.VISIBLE);
			int childNum = mLayTag.getChildCount();
			// Always removes index 1 so that the first child stays and every view added by an
			// earlier fill is dropped before new tags are appended.
			for (int i = 1; i < childNum; i++) {
				mLayTag.removeViewAt(1);
			}
			for (String str : tag) {
				TextView view = (TextView) mInflater.inflate(
						R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ps.leftMargin = imageMargin;
				view.setLayoutParams(ps);
				view.setText(str);
				mLayTag.addView(view);
			}
		} else {
			mLayTag.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResCallback(String actionName, ResponseBase response) {
		// A result of 0 counts as failure and only shows the server message. Otherwise the
		// response is cast by action name, so the "demandDetail" parser must produce a
		// GetOrderDetailResponse.
		if (response.getResult() == 0) {
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else if (actionName
				.equals("demandDetail")) {
			GetOrderDetailResponse res = (GetOrderDetailResponse) response;
			showHideLoadingView(0);
			setViewData(res.getOrderBean());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops queued ticks before the handler reference is dropped.
		mTimeHandler.removeMessages(11004);
		mTimeHandler = null;
	}
	
	private void setCountDown() {
		// Example: 3000 becomes 2000 and another tick is queued; 1500 becomes 500 and the chain
		// ends.
		countDown = countDown - 1000;
		mTxtOrderTime.setText(DateTimeUtils.getCountdownTime(countDown));
		if (countDown >= 1000) {
			mTimeHandler.sendEmptyMessageDelayed(11004, 1000);
		}
	}
	
	/**
	 * Static and holding the activity only through a WeakReference, so delayed messages in the
	 * queue do not keep a finished activity reachable.
	 */
	private static class TimerHandler extends Handler {
		WeakReference<OrderDetailActivity> mActivityReference;
		TimerHandler(OrderDetailActivity activity) {
			mActivityReference = new WeakReference<OrderDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			OrderDetailActivity activity = mActivityReference.get();
			switch (msg.what) {
			case 11004:
				activity.setCountDown();
				break;
			}
		}
	}

}
