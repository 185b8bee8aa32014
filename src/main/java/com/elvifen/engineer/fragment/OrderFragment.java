/*
 * Hosts four order tabs in a ViewPager driven by a TabPageIndicator, and builds them only while
 * loadSuccess is false. Only the first tab loads at once; another tab loads its data when it is
 * selected and has not yet loaded. mCurPage records the visible tab so the header title and
 * targeted refreshes follow it. Countdown updates reach the first two tabs, while list refreshes
 * and kick notices reach the bidding or delivery tab only when that tab is showing.
 */
package com.elvifen.engineer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.OrderPagerAdapter;
import com.elvifen.engineer.fragment.order.AcceptedView;
import com.elvifen.engineer.fragment.order.BiddingView;
import com.elvifen.engineer.fragment.order.DeliveryView;
import com.elvifen.engineer.fragment.order.OrderBaseView;
import com.elvifen.engineer.fragment.order.OtherView;
import com.elvifen.engineer.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师订单界面
 */
public class OrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private OrderPagerAdapter mPagerAdapter;
	private TabPageIndicator mTabIndicator;
	private ViewPager mViewPager;
	
	private OrderBaseView mBiddingView;
	private OrderBaseView mDeliveryView;
	private OrderBaseView mAcceptedView;
	private OrderBaseView mOtherView;
	
	private String[] mTitles;
	/**
	 * Index of the selected tab, 0 to 3 in the order the views are added. It indexes mTitles and
	 * gates refreshListView and notifyKicked.
	 */
	private int mCurPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init() {
		// Keeps the tabs from being rebuilt once initViewPager has set loadSuccess.
		if(!loadSuccess){
			initView();
			initViewPager();
		}
	}
	
	private void initView() {
		View rootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_order_layout, null);
		setContentView(rootView);
		// Passes 0 rather than a message resource, the same call FindFragment makes when its
		// content is ready.
		showHideLoadingView(0);
		
		mTabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_indicator);
		mViewPager = (ViewPager) rootView.findViewById(R.id.order_pager);
		
		// 订单各标签页
		mBiddingView = new BiddingView(this, R.layout.base_view_layout);
		mDeliveryView = new DeliveryView(this, R.layout.base_view_layout);
		mAcceptedView = new AcceptedView(this, R.layout.base_view_layout);
		mOtherView = new OtherView(this, R.layout.base_view_layout);

		// The order here (bidding, delivery, accepted, other) must match the titles array and the
		// cases in onPageSelected.
		List<View> views = new ArrayList<View>();
		views.add(mBiddingView.getView());
		views.add(mDeliveryView.getView());
		views.add(mAcceptedView.getView());
		views.add(mOtherView.getView());
		
		mTitles = getResources().getStringArray(R.array.order_type);
		mPagerAdapter = new OrderPagerAdapter(mTitles, views);
		mViewPager.setAdapter(mPagerAdapter);
		mTabIndicator.setViewPager(mViewPager);
		// Page changes are listened for through the indicator rather than set directly on the
		// ViewPager.
		mTabIndicator.setOnPageChangeListener(this);
	}

	private void initViewPager() {
		mCurPage = 0;
		// Only the bidding tab loads now; the other tabs wait for onPageSelected.
		mBiddingView.onCreate();
		mTabIndicator.setCurrentItem(mCurPage);
		
		// Set as soon as the views exist, because each tab tracks its own load state through
		// isLoadSuccess.
		loadSuccess = true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mCurPage = position;
		// Retitles the header on every switch; onResume does the same using the saved index.
		mActivity.setHeaderTitle(mTitles[mCurPage]);
		// A tab loads on its first selection, and again after any load that left isLoadSuccess
		// false. A tab that has loaded is not reloaded.
		switch (position) {
		case 0:
			if(!mBiddingView.isLoadSuccess()){
				mBiddingView.onCreate();
			}
			break;
		case 1:
			if(!mDeliveryView.isLoadSuccess()){
				mDeliveryView.onCreate();
			}
			break;
		case 2:
			if(!mAcceptedView.isLoadSuccess()){
				mAcceptedView.onCreate();
			}
			break;
		case 3:
			if(!mOtherView.isLoadSuccess()){
				mOtherView.onCreate();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mActivity.setHeaderTitle(mTitles[mCurPage]);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public int getCurPage(){
		return mCurPage;
	}
	
	@Override
	public void updateCountdown(){
		// Only the bidding and delivery tabs get countdown ticks. The null checks make calls
		// before initView has built the tabs do nothing.
		if(mBiddingView != null){
			mBiddingView.refreshCountdown();
		}
		if(mDeliveryView != null){
			mDeliveryView.refreshCountdown();
		}
	}
	
	@Override
	public void refreshData(){
		if(mBiddingView != null){
			mBiddingView.refreshCountdownAfterScreenOn();
		}
		if(mDeliveryView != null){
			mDeliveryView.refreshCountdownAfterScreenOn();
		}
	}
	
	/**
	 * 刷新当前标签页中指定订单的信息
	 * @param orderId 订单号
	 * @param queue2bid 是否由候补队列变成可报价
	 */
	public void refreshListView(String orderId, boolean queue2bid){
		// Only the visible tab is refreshed. If the order belongs to a tab that is not showing,
		// nothing happens.
		if(mCurPage == 0){
			((BiddingView)mBiddingView).refreshListView(orderId, queue2bid);
		}
		if(mCurPage == 1){
			((DeliveryView)mDeliveryView).refreshListView(orderId);
		}
	}
	
	/**
	 * 通知报价页订单被踢出
	 * @param orderId 订单号
	 */
	public void notifyKicked(String orderId){
		if(mCurPage == 0){
			((BiddingView)mBiddingView).notifyKicked(orderId);
		}
	}
	
	public void refreshBiddingList(){
		if(mBiddingView != null){
			((BiddingView)mBiddingView).refreshBiddingList();
		}
	}
	
	public void refreshBiddingListAfterWinbid(){
		if(mBiddingView != null){
			// Calls onCreate even if the tab has already loaded, so the bidding list is always
			// fetched again, unlike in onPageSelected.
			mBiddingView.onCreate();
		}
	}
}
