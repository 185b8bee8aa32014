/*
 * Sends a POST request to PackageUtil.BASE_URL through Volley. Without a network connection it
 * answers the callback at once with a failure response. Otherwise it adds method, platform, device
 * id and, if asked, credentials to the caller's parameters. It then encodes them with
 * CommonUtil.getRequestParam and sends the result as one form field named "params". Replies are
 * parsed by StringResponse with the given parser and listener, and Volley errors go to
 * errorlistener.
 */
package com.elvifen.engineer.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.StringResponse;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsUtils {

    /**
     * @param context
     * @param map request parameters
     * @param detailmethed method
     * @param needToken
     * @param parser
     * @param rescallbacklistener
     * @param errorlistener
     */
    public static void setRequestParams(final Context context, Map<String, String> map,
            final String detailmethed, boolean needToken, ParserBase parser,
            ResCallbackListener rescallbacklistener, Response.ErrorListener errorlistener) {
        // The offline reply has result 0 and code -10001 and reaches the listener synchronously,
        // before any request exists.
        if (!NetWorkingUtil.isNetworkAvailable(context)) {
        	ResponseBase res = new ResponseBase();
    		res.setResult(0);
    		res.setCode(-10001);
    		res.setMsg(context.getString(R.string.loading_fail_net));
    		rescallbacklistener.onResCallback(detailmethed, res);
        } else {
        	LoginInfo loginInfo = LoginProfile.getLoginInfo(context);
        	// A non-null map from the caller is filled in place, so the caller sees the added keys
        	// afterwards.
        	if (map == null) {
        		map = new HashMap<String, String>();
        	}
        	map.put("method", detailmethed);
        	map.put("platform", "0");
        	map.put("deviceId", CommonUtil.getDeviceId(context));
        	if (needToken) {
        		// The identify value joins phone and password with an underscore, so phone 123 and
        		// password abc give "123_abc".
        		map.put("identify", String.valueOf(loginInfo.getPhone()) + "_" + loginInfo.getPassword());
        		map.put("token", loginInfo.getToken());
        	}
        	final String params = CommonUtil.getRequestParam(map);
        	// When encoding yields nothing, only a toast is shown and neither listener is called.
        	if (TextUtils.isEmpty(params)) {
        		Toast.makeText(context, "Request with error params\uff01", Toast.LENGTH_SHORT).show();
        	} else {
        		LogUtil.e("RequestParamsUtils", "---PackageUtil.BASE_URL = " + PackageUtil.BASE_URL);
        		StringRequest request = new StringRequest(Request.Method.POST, PackageUtil.BASE_URL, new StringResponse(context, detailmethed,
		                parser, rescallbacklistener), errorlistener) {
		            @Override
		            protected Map<String, String> getParams() throws AuthFailureError {
		                HashMap<String, String> sendParams = new HashMap<String, String>();
		                sendParams.put("params", params);
		                return sendParams;
		            }
		        };
		        // With caching off, every call goes to the server.
		        request.setShouldCache(false);
		        RequestManager.addRequest(request, context);
        	}
        	

        }

    }

}
