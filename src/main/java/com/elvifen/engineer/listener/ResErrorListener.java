/*
 * Volley error handler that shows a Toast picked by the error's class, then passes the error and
 * its construction-time key to an optional OnResErrorListener. The Toast comes first on every
 * error, so the user sees a message even when no listener was supplied.
 */
package com.elvifen.engineer.listener;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elvifen.engineer.util.LogUtil;

public class ResErrorListener implements Response.ErrorListener{

	private String key;
	private OnResErrorListener mListener;

	private Context mContext;

	public ResErrorListener(Context context, String key, OnResErrorListener listener) {
		this.key = key;
		mContext = context;
		mListener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String errorMsg = error.getMessage();
		// When getMessage is empty, toString supplies the text, and only that case is logged.
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = error.toString();
			LogUtil.e("errorMsg = " + errorMsg);
		}
		// TimeoutError is tested first, and ServerError shares its text with AuthFailureError. Any
		// class not matched falls through to that same server-error text.
		if (error instanceof TimeoutError) {
			Toast.makeText(mContext, "网络超时", Toast.LENGTH_LONG).show();
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			Toast.makeText(mContext, "服务器响应错误", Toast.LENGTH_LONG).show();
		} else if (error instanceof NetworkError || error instanceof NoConnectionError) {
			Toast.makeText(mContext, "网络不可用", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, "服务器响应错误", Toast.LENGTH_LONG).show();
		}

		if (mListener != null) {
			mListener.onResError(key, error);
		}
	}

}
