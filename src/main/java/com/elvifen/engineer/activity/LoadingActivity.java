/*
 * Shows a splash layout with the header hidden for 2500 ms, then broadcasts a LOADING_HIDE action
 * and closes itself. The delay is a Handler message with code 11000, queued in initView and acted
 * on only by handleMessage.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.elvifen.engineer.R;

public class LoadingActivity extends BaseActivity {

	/**
	 * The splash delay, in milliseconds.
	 */
	private final int STARTING_TIME = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.starting_layout, null);
		setActivityContent(contentView);
		mHeadView.setVisibility(View.GONE);
		showHideLoadingView(0);
		mHandler.sendEmptyMessageDelayed(11000, STARTING_TIME);
	}

	/**
	 * Created during field initialization, which happens on the main thread, so handleMessage runs
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11000:
				Intent intent = new Intent(
						"com.elvifen.engineer.action.LOADING_HIDE");
				sendBroadcast(intent);
				finish();
				break;
			}
		};
	};
}
