/*
 * Volley success handler that logs each raw response and builds a ResponseBase from it. An empty
 * body becomes a result-0 object; any other body goes through the given ParserBase. The result
 * then reaches the optional ResCallbackListener with the stored key. The one exception is result 0
 * with code 1023, which goes to logout and never reaches the callback.
 */
package com.elvifen.engineer.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.LogUtil;

/**
 * 处理请求回来的数据
 */
public class StringResponse implements Response.Listener<String>{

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
	public StringResponse(Context context, String key, ParserBase parse,
			ResCallbackListener listener) {
		this.key = key;
		mParse = parse;
		mCallbackListener = listener;
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		// Logged before the empty check, so null and empty bodies also show up in the log.
		LogUtil.e("StringResponse", "---response = " + response);
		ResponseBase res;
		if (TextUtils.isEmpty(response)) {
			res = new ResponseBase();
			res.setResult(0);
			res.setMsg("server no response");
		} else {
			res = mParse.parse(response);
		}
		// 1023：账号在别处登录（连接冲突）
		if (res.getResult() == 0 && res.getCode() == 1023) {
			logout();
		} else {
			if (mCallbackListener != null)
				mCallbackListener.onResCallback(key, res);
		}
	}

	/**
	 * Clears no stored login here; it only signals MainTabActivity. When that activity is in the
	 * foreground it sends the conflict broadcast, otherwise it launches the activity with conflict
	 * and launch_normal set to true.
	 */
	private void logout() {
		if (MainTabActivity.isForeground) {
			Intent intent = new Intent("com.elvifen.engineer.action.CONNECTION_CONFLICT");
			mContext.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("conflict", true);// 设置冲突为true
			intent.putExtra("launch_normal", true);
			mContext.startActivity(intent);
		}
	}
}
