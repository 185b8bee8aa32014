/*
 * Volley success handler that turns a raw response string into a ResponseBase and passes it, with
 * the stored key, to an optional ResCallbackListener. An empty body gets a synthesized failure
 * object, and any other body goes to the ParserBase given at construction. A result of 0 with code
 * 1023 skips the callback and calls notifyConflict instead, which signals MainTabActivity.
 */
package com.elvifen.engineer.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;

public class StringLocationResponse implements Response.Listener<String>{

	/**
	 * 解析内容的key值
	 */
	private String key = "";

	/**
	 * 解析器
	 */
	private ParserBase mParse;

	/**
	 * 解析完成后的回调接口
	 */
	private ResCallbackListener mCallbackListener;

	private Context mContext;

	/***
	 * 
	 * @param key
	 *            key值
	 * @param parse
	 *            解析器
	 * @param listener
	 *            回调listener
	 */
	public StringLocationResponse(Context context, String key, ParserBase parse,
								  ResCallbackListener listener) {
		this.key = key;
		mParse = parse;
		mCallbackListener = listener;
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		ResponseBase res;
		// Null or empty text never reaches the parser; it becomes result 0 with a fixed message.
		if (TextUtils.isEmpty(response)) {
			res = new ResponseBase();
			res.setResult(0);
			res.setMsg("server no response");
		} else {
			res = mParse.parse(response);
		}
		// 1023：账号在别处登录（连接冲突）
		if (res.getResult() == 0 && res.getCode() == 1023) {
			notifyConflict();
		} else {
			if (mCallbackListener != null)
				mCallbackListener.onResCallback(key, res);
		}
	}
	/**
	 * 通知主界面账号冲突
	 */
	private void notifyConflict() {
		if (MainTabActivity.isForeground) {
			Intent intent = new Intent("com.elvifen.engineer.action.CONNECTION_CONFLICT");
			mContext.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(mContext, MainTabActivity.class);
			// NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP with SINGLE_TOP
			// delivers the intent to an existing MainTabActivity instead of stacking a copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("conflict", true);// 设置冲突为true
			intent.putExtra("launch_normal", true);
			mContext.startActivity(intent);
		}
	}

}
