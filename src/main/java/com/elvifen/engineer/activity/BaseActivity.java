/*
 * Base for screens built on the activity_base frame. onCreate inflates a frame with a header, a
 * notice and message tab strip, a content container, a loading text and a pull-to-refresh list,
 * and keeps each view in a protected field for subclasses. Subclasses call super.onCreate first,
 * then place their own layout into the frame through setActivityContent. Requests go through
 * executeRequest, which passes this activity to RequestManager.addRequest, and onDestroy passes
 * the same activity to RequestManager.cancelAll. A response error only dismisses the progress
 * dialog, which one field tracks, so at most one dialog is tracked at a time.
 */
package com.elvifen.engineer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.OnResErrorListener;
import com.elvifen.engineer.util.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

/**
 * <br/>功能描述:所有Activity的基类，子类通过{@link #setActivityContent(View)}来设置内容视图
 */
public class BaseActivity extends Activity implements OnResErrorListener{
	/**
	 * The one tracked dialog; it is null when none has been shown or after dismissProgressDialog.
	 */
	private ProgressDialog mProgressDialog;
	protected View mHeadView;
	protected View mBackView;
	
	protected View mLayTitle1;
	protected TextView mTxtTitle;

	protected View mLayTitle2;

	protected View mTabNotice;
	protected TextView mNotice;
	protected TextView mMsg;
	protected TextView mPrivateMsg;
	protected ImageView mImgNewNotice;
	protected ImageView mImgNewMsg;
	protected ImageView mImgNewPrivateMsg;
	protected View mTabMsg;
	protected View mTabPrivateMsg;

	protected LinearLayout mLayContent;
	protected TextView mTxtLoading;
	
	protected PullToRefreshListView mListView;
	protected Button mBtnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// initView must run after setContentView, because every findViewById looks up ids inside
		// activity_base.
		initView();
	}
	
	private void initView(){
		mHeadView = findViewById(R.id.lay_head);
		mBackView = findViewById(R.id.lay_back);
		mLayTitle1 = findViewById(R.id.lay_title1);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		
		mLayTitle2 = findViewById(R.id.lay_title2);
		mTabNotice = findViewById(R.id.tab_notice);
		mNotice = (TextView) findViewById(R.id.tv_notice);
		mMsg = (TextView) findViewById(R.id.tv_msg);
		mPrivateMsg = (TextView) findViewById(R.id.tv_private_msg);
		
		mImgNewNotice = (ImageView) findViewById(R.id.new_notice);
		mTabMsg = findViewById(R.id.tab_msg);
		mImgNewMsg = (ImageView) findViewById(R.id.new_msg);
		mTabPrivateMsg = findViewById(R.id.tab_private_msg);
		mImgNewPrivateMsg = (ImageView) findViewById(R.id.new_private_msg);
		
		mLayContent = (LinearLayout) findViewById(R.id.content); 
		mTxtLoading = (TextView) findViewById(R.id.loading); 
		// Passing null still marks the view clickable, so while the loading text is visible it
		// takes touches without acting on them.
		mTxtLoading.setOnClickListener(null);

		mListView = (PullToRefreshListView) findViewById(R.id.base_listview);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		// The shared list starts with pulling disabled, so a subclass that wants pull-to-refresh
		// must set another mode.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示、隐藏加载视图
	 * @param textResId : 0时隐藏加载视图，其它值时显示加载视图并设置文本
	 */
	protected void showHideLoadingView(int textResId){
		if(textResId == 0){
			mTxtLoading.setVisibility(View.GONE);
		}else{
			// textResId is a string resource id, so setText(int) resolves it; for example,
			// R.string.loading_data_fail shows that string.
			mTxtLoading.setText(textResId);
			mTxtLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置内容视图
	 * @param view
	 */
	public void setActivityContent(View view) {
		// Clearing first means each call replaces the previous content instead of stacking views,
		// and the new view fills the container in both directions.
		mLayContent.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLayContent.addView(view, params);
	}
	
	/**
	 * 显示进度不动的ProgressDialog
	 * @param msg : ProgressDialog的文本
	 */
	public void showProgressDialog(String msg) {
		// Dismissing any earlier dialog first keeps one dialog on screen and keeps the old one
		// from staying open with no reference to it.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// The back key can cancel the dialog but touches outside cannot, and a cancel this way
		// leaves mProgressDialog set until the next dismiss or show.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}
	
	/**
	 * 关闭ProgressDialog并且不再持有ProgressDialog的引用
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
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
		// This is the same object that executeRequest passed to addRequest, so requests started
		// from this screen can be cancelled together when it is destroyed.
		RequestManager.cancelAll(this);
	}
	
	protected void executeRequest(Request<?> req) {
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onResError(String tag, VolleyError error) {
		// Subclasses that override this should call super so a failed request still closes the
		// dialog.
		dismissProgressDialog();
	}
}
