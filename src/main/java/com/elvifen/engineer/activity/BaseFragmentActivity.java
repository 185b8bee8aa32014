/*
 * Base for tabbed screens built on main_tab_layout: onCreate inflates the layout, keeps the
 * FragmentTabHost and the header views, and registers this activity as click listener for the back
 * area and the title area. A back click opens the personal center and hides the new-message flag.
 * A title click passes the clicked view and the header to the ICallback given to
 * setTitleOnClickListener, and does nothing while none is set. Requests go to RequestManager with
 * this activity and are cancelled in onDestroy. startCountdown and cancelCountdown use mHandler,
 * which is not assigned here, so a subclass must set it before either is called.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.OnResErrorListener;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.RequestManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, OnResErrorListener {
	protected FragmentTabHost mTabHost;  
	
	protected View mLayBack;
	protected ImageView mImageBack;
	
	protected ImageView mHeadPic;
	protected ImageView mImgNewMsg;
	
	protected View mLayTitle;
	protected TextView mTxtTitle;
	protected ImageView mImgArrow;
	protected ICallback mCallback;
	protected View mHeadView;

	public Bundle getmBundle() {
		return mBundle;
	}

	public void setmBundle(Bundle mBundle) {
		this.mBundle = mBundle;
	}

	protected Bundle mBundle;
	protected Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		initView();
	}
	
	private void initView(){
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost); 
		
		mLayBack = findViewById(R.id.lay_back);
		mImageBack = (ImageView) findViewById(R.id.img_back);
		mHeadPic = (ImageView) findViewById(R.id.main_head_pic);
		mImgNewMsg = (ImageView) findViewById(R.id.img_person_new_msg);
		mLayTitle = findViewById(R.id.lay_title1);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mImgArrow = (ImageView) findViewById(R.id.img_up_arrow);
		mHeadView = findViewById(R.id.layout_head);
		
		mLayTitle.setOnClickListener(this);
		mLayBack.setOnClickListener(this);
	}
	
	public void setHeaderTitle(String title) {
		mTxtTitle.setText(title);
	}
	
	public void setTitleArrow(int resId) {
		// A resId of 0 hides the arrow; any other value is loaded as an image resource and shown.
		if (resId == 0) {
			mImgArrow.setVisibility(View.GONE);
		} else {
			mImgArrow.setImageResource(resId);
			mImgArrow.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNewMsgFlag(boolean show) {
		LogUtil.e("BaseFragmentActivity", "---showNewMsgFlag()---show = " + show);
		if (show) {
			mImgNewMsg.setVisibility(View.VISIBLE);
		} else {
			mImgNewMsg.setVisibility(View.GONE);
		}
	}
	
	public void setTitleOnClickListener(ICallback call) {
		mCallback = call;
	}
	
	
	public void startCountdown() {
		// Each call posts a single message 11010 one second later; any repeat depends on how
		// mHandler handles that message.
		mHandler.sendEmptyMessageDelayed(11010, 1000);
	}

	// 取消倒计时
	public void cancelCountdown() {
		// This removes every pending 11010 message, so a tick posted by startCountdown never
		// arrives.
		mHandler.removeMessages(11010);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.lay_back:
			// The flag is hidden as the personal center opens, so the header no longer shows new
			// messages once the user goes there.
			IntentUtil.gotoPersonalCenterActivity(BaseFragmentActivity.this);
			showNewMsgFlag(false);
			break;
		case R.id.lay_title1:
			if (mCallback != null) {
				// The callback gets both the clicked title area and the whole header view, so it
				// can position things against the header.
				mCallback.onCallback(v, mHeadView);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("BaseFragmentActivity", "---onDestroy()---");
		RequestManager.cancelAll(this);
	}
	
	protected void executeRequest(Request<?> req) {
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onResError(String tag, VolleyError error) {
		
	}
}
