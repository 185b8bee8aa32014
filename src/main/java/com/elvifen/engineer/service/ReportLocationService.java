/*
 * Reports the device's position to the server once per location fix and then stops itself.
 * onCreate starts location updates and passes the service itself as both context and callback;
 * onCallback hands the fix to reportLocationInfo, which reads the stored login details, builds the
 * parameter string through CommonUtil and posts it with Volley. Every outcome ends in stopSelf:
 * missing credentials, unusable parameters, a server reply or a network error. onDestroy then
 * stops location updates and cancels the service's pending requests.
 */
package com.elvifen.engineer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.StringLocationResponse;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.LocationUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报定位信息
 */
public class ReportLocationService extends Service implements ICallback, ResCallbackListener {
	
	private final String TAG = "ReportLocationService";
	
	/**
	 * Set true in onCreate; onStartCommand reads it to decide whether to start location updates
	 * again.
	 */
	private boolean firstLocation = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		firstLocation = true;
		
		LocationUtil.startLocationService(this, this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (!firstLocation)
		{
			LocationUtil.startLocationService(this, this);
		}
		
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	/**
	 * 上传位置信息
	 *   @param location
	 */
	private void reportLocationInfo(final AMapLocation location)
	{
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		LoginInfo info = LoginProfile.getLoginInfo(this);
		
		String userName = info.getPhone();
		String passWord = info.getPassword();
		String token = info.getToken();
		
		// Without a stored phone, password and token, a report cannot be identified, so the
		// service stops without sending anything and the fix is dropped.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord) || TextUtils.isEmpty(token))
		{
			stopSelf();
			return;
		}
		
		Map<String,String> map = new HashMap<String,String>();
		
		map.put("method", "reportLngLat");
		map.put("platform", "0");
		map.put("deviceId", tm.getDeviceId());
		// The identity is the phone and password joined by an underscore, e.g. phone "p" and
		// password "q" give "p_q". ChangePwdActivity saves a changed password into LoginInfo, so
		// this picks up the new one.
		map.put("identify", userName + "_" + passWord);
		map.put("token", token);
		// A null fix is still reported, with both coordinates sent as "0".
		map.put("lng", (null != location) ? String.valueOf(location.getLongitude()) : "0");
        map.put("lat", (null != location) ? String.valueOf(location.getLatitude()) : "0");
        
        //获取加密之后的请求参数
        final String params = CommonUtil.getRequestParam(map);
        
        // An empty result means the parameters could not be built, so the user sees a toast and
        // the service ends without a request.
        if (TextUtils.isEmpty(params))
        {
        	Toast.makeText(this, "Request with error params！", Toast.LENGTH_SHORT).show();
        	stopSelf();
        	return;
        }
        
        ParserBase parser = new ParserBase(this);
        // 请求完成通知到StringLocationResponse
        Request<String> request = new StringRequest(Request.Method.POST, PackageUtil.BASE_URL, new StringLocationResponse(this, "reportLngLat", parser, this), errorListener()) {
            
        	@Override
            protected java.util.Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> hashMap = new HashMap<String, String>();
                hashMap.put("params", params);
                return hashMap;
            }
        };
        // Volley is told not to cache the response to this report.
        request.setShouldCache(false);
        executeRequest(request);
	}
	
	/**
	 * 定位结果回调
	 */
	@Override
	public void onCallback(Object...params) {
		// Only the first argument is used, and it is cast to AMapLocation; an argument of any
		// other type would throw ClassCastException here.
		reportLocationInfo((AMapLocation)params[0]);
	}

	@Override
	public void onResCallback(String method, ResponseBase responseBase) {
		// A result of 0 counts as failure and anything else as success; either way this report is
		// done and the service stops.
		if (responseBase.getResult() == 0)
		{
			LogUtil.e(TAG, "---上传位置信息失败");
		}
		else
		{
			LogUtil.e(TAG, "---上传位置信息成功");
		}
		
		stopSelf();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the updates started in onCreate and cancels requests that executeRequest
		// registered with this same service object.
		LocationUtil.stopLocationService();
		RequestManager.cancelAll(this);
		LogUtil.e(TAG, "---onDestroy()---");
	}

	protected void executeRequest(Request<?> request) {
        // The service is passed along with the request; onDestroy hands the same object to
        // RequestManager.cancelAll.
        RequestManager.addRequest(request, this);
    }
	
	// 请求失败回调函数
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error may carry no message, so its toString is logged instead; the
                // service then stops, as it does on every other outcome.
                String errorMsg = error.getMessage();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = error.toString();
                }
                
                LogUtil.e("ReportLocation", "---error = " + errorMsg);
                
                stopSelf();
            }
        };
    }
}
