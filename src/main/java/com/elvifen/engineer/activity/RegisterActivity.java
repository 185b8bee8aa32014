/*
 * Runs the sign-up screen: it collects phone, SMS code, password, nickname and invite code,
 * validates them, and posts a "register" request carrying the device location when one is known.
 * Requesting an SMS code sends a separate "getSMSCode" POST and starts a 60-second countdown on
 * the Handler that keeps the request button disabled. Both requests report back through
 * onResCallback or onResError, keyed by those two strings; a failed SMS request cancels the
 * countdown early. A successful registration stores the phone, password and returned token
 * locally, then opens the main screen and closes this one.
 */
package com.elvifen.engineer.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvifen.engineer.R;
import com.elvifen.engineer.app.EngineerApplication;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.listener.StringResponse;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.LoginParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.LoginResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LocationUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, as the response listener for both network requests, and as the
 * ICallback that receives location fixes.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        ResCallbackListener, ICallback
{
	private EditText mEdtPhone;
	private EditText mEdtCode;
	private TextView mTxtGetVcode;
	private EditText mEdtPwd;
	private ImageView mImgShowPwd;
	private EditText mEdtInviteCode;
	private ImageView mImgCheckBox;
	private View mLayProtocol;
	private Button mBtnSubmit;
	/**
	 * Toggled by the checkbox image; submission is refused while it is false.
	 */
	private boolean isAgree = false;
	/**
	 * Flipped on every tap of the eye icon; see setPwdHideOrShow for which transformation each
	 * state applies.
	 */
	private boolean isShowPwd = false;
	/**
	 * The countdown currently posted on mHandler, or null when none is running; it is held so that
	 * error paths and onDestroy can cancel it.
	 */
	private GetVerifycodeCounter mCounter;
	private Handler mHandler;
	/**
	 * Filled asynchronously by onCallback; it may still be null when the user submits.
	 */
	private AMapLocation mLocation;
	private EditText nickname;
	/**
	 * Clear buttons for the nickname, phone and invite-code fields, in that order; MyTextWatcher
	 * shows each one only while its field has text.
	 */
	private ImageView mdelete1,mdelete2,mdelete3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before initView so it exists before any countdown can be posted through
		// addSimpleTimer.
		mHandler = new Handler();
		initView();
	}

	private void initView()
	{
		// Started before the layout is built; fixes arrive later through onCallback, and onDestroy
		// stops the service.
		LocationUtil.startLocationService(this, this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.register_layout, null);
		setActivityContent(view);

		mEdtPhone = (EditText) view.findViewById(R.id.reg_phone_num);
		mEdtCode = (EditText) view.findViewById(R.id.reg_vcode);
		mTxtGetVcode = (TextView) view.findViewById(R.id.btn_get_vcode);
		mEdtPwd = (EditText) view.findViewById(R.id.reg_pwd);
		mImgShowPwd = (ImageView) view.findViewById(R.id.img_show);
		nickname=(EditText) view.findViewById(R.id.nickname);
		mEdtInviteCode = (EditText) view.findViewById(R.id.reg_invite_code);
		mImgCheckBox = (ImageView) view.findViewById(R.id.img_checkbox);
		mLayProtocol = view.findViewById(R.id.lay_protocol);
		mBtnSubmit = (Button) view.findViewById(R.id.reg_submit);
		mdelete1=(ImageView) view.findViewById(R.id.img_delete1);
		mdelete2=(ImageView) view.findViewById(R.id.img_delete2);
		mdelete3=(ImageView) view.findViewById(R.id.img_delete3);
		showHideLoadingView(0);
		mTxtTitle.setText("注册申请");
		mBackView.setVisibility(View.VISIBLE);

		mImgCheckBox.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mTxtGetVcode.setOnClickListener(this);
		mImgShowPwd.setOnClickListener(this);
		mLayProtocol.setOnClickListener(this);
		mdelete1.setOnClickListener(this);
		mdelete2.setOnClickListener(this);
		mdelete3.setOnClickListener(this);
		// Only these three fields get a watcher, because only they have a clear button; the
		// password and code fields do not.
		nickname.addTextChangedListener(new MyTextWatcher(R.id.nickname));
		mEdtPhone.addTextChangedListener(new MyTextWatcher(R.id.reg_phone_num));
		mEdtInviteCode.addTextChangedListener(new MyTextWatcher(R.id.reg_invite_code));
	}

	@Override
	public void onClick(View v)
	{
		// Each clear button only empties its field; the watcher then hides the button again
		// because the text is now empty.
		switch (v.getId())
		{
			case R.id.img_delete1:
				nickname.setText("");
				break;
			case R.id.img_delete2:
				mEdtPhone.setText("");
				break;
			case R.id.btn_get_vcode:
				getVcode();
				break;
			case R.id.img_show:
				setPwdHideOrShow();
				break;
			case R.id.img_delete3:
				mEdtInviteCode.setText("");
				break;
			case R.id.img_checkbox:
				setImageChecked();
				break;
			case R.id.lay_protocol:
				IntentUtil.gotoProtocolActivity(this);
				break;
			case R.id.reg_submit:
				submitRegMsg();
				break;
		}
	}

	/**
	 * Toggles both the eye icon and the password transformation: a true flag switches to
	 * HideReturnsTransformationMethod, which shows plain text, and a false flag switches back to
	 * masking.
	 */
	private void setPwdHideOrShow()
	{
		if (isShowPwd)
		{
			mImgShowPwd.setImageResource(R.drawable.icon_label_look_down);
			mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			isShowPwd = false;
		} else
		{
			mImgShowPwd.setImageResource(R.drawable.icon_label_look_up);
			mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			isShowPwd = true;
		}
	}

	/**
	 * Only the image and the flag change; the flag is what verifyUserInfo reads.
	 */
	private void setImageChecked()
	{
		if (isAgree)
		{
			mImgCheckBox.setImageResource(R.drawable.zhuce_normal);
			isAgree = false;
		} else
		{
			mImgCheckBox.setImageResource(R.drawable.zhuce_agree);
			isAgree = true;
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is shown, so an empty phone is
	 * reported before an empty code even when both are missing. Empty checks and the agreement
	 * check come before the format checks.
	 */
	private boolean verifyUserInfo()
	{
		boolean isValid = false;
		String phone = mEdtPhone.getText().toString().trim();
		String vcode = mEdtCode.getText().toString().trim();
		String pwd = mEdtPwd.getText().toString().trim();
		String name = nickname.getText().toString().trim();
		
		if (TextUtils.isEmpty(phone))
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(vcode))
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(pwd))
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		else if (TextUtils.isEmpty(name))
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
		else if (!isAgree)
			Toast.makeText(this, "需要您同意《服务协议》才能继续!", Toast.LENGTH_SHORT).show();
		else if (!CommonUtil.checkPhoneNum(phone))
			Toast.makeText(this, "您输入的手机号无效!", Toast.LENGTH_SHORT).show();
		else if (!CommonUtil.checkVcode(vcode))
			Toast.makeText(this, "您输入验证码无效!", Toast.LENGTH_SHORT).show();
		else
		{
			// checkPassword returns an empty string on success and the message to show otherwise;
			// only that empty result makes the method return true.
			String errInfo = CommonUtil.checkPassword(pwd);
			if (TextUtils.isEmpty(errInfo)) //verify OK
				isValid = true;
			else
				Toast.makeText(this, errInfo, Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}
	
	/**
	 * Does nothing when validation fails. The progress dialog shown here is closed in
	 * onResCallback.
	 */
	private void submitRegMsg()
	{
		if (verifyUserInfo())
		{
			showProgressDialog("正在处理···");
			// Falls back to the last known fix when no live update has arrived yet.
			if (mLocation == null)
				mLocation = LocationUtil.getLastLocation(this);
			ParserBase parser = new LoginParser(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", mEdtPhone.getText().toString().trim());
			map.put("code", mEdtCode.getText().toString().trim());
			map.put("nickname", nickname.getText().toString().trim());
			map.put("password", mEdtPwd.getText().toString().trim());
			map.put("fromInvitationCode", mEdtInviteCode.getText().toString().trim());
			// Without any fix, longitude and latitude are sent as "0" and the province, city, area
			// and address keys are left out.
			map.put("lng", mLocation != null ? String.valueOf(mLocation.getLongitude()) : "0");
			map.put("lat", mLocation != null ? String.valueOf(mLocation.getLatitude()) : "0");
			if (mLocation != null)
			{
				map.put("province", mLocation.getProvince());
				map.put("city", mLocation.getCity());
				map.put("area", mLocation.getDistrict());
				map.put("address", mLocation.getAddress());
			}
			// The parser must produce a LoginResponse, because onResCallback casts the "register"
			// result to that type.
			RequestParamsUtils.setRequestParams(this, map, "register", false,
					parser, this, new ResErrorListener(this, "register", this));
		}
	}

	/**
	 * Rejects an empty or malformed phone before any request is built, so the button stays enabled
	 * in those cases.
	 */
	private void getVcode()
	{
		String phone = mEdtPhone.getText().toString().trim();

		if (TextUtils.isEmpty(phone))
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		else if (!CommonUtil.checkPhoneNum(phone))
			Toast.makeText(this, "您输入的手机号无效!", Toast.LENGTH_SHORT).show();
		else
		{
			// Disabled before the request is sent so repeated taps cannot start a second request
			// or countdown.
			mTxtGetVcode.setEnabled(false); // Disable the button for 60
											// seconds,then enable
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "getSMSCode");
			map.put("platform", "0");
			map.put("deviceId", CommonUtil.getDeviceId(this));
			map.put("type", "0");
			map.put("phone", phone);
			// Every field is packed into one encoded string; if that string comes back empty,
			// nothing is sent and the button is re-enabled right away.
			final String params = CommonUtil.getRequestParam(map);
			if (TextUtils.isEmpty(params))
			{
				mTxtGetVcode.setEnabled(true);
				Toast.makeText(this, "Request with error params！",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				ParserBase parser = new ParserBase(this);
				StringRequest request = new StringRequest(Request.Method.POST,
						PackageUtil.BASE_URL, new StringResponse(this,
								"getSMSCode", parser, this), new ResErrorListener(
								this, "getSMSCode", this))
				{
					// The server receives a single form field named "params" holding the packed
					// string, not the individual keys.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError
					{
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("params", params);
						return hashMap;
					}
				};
				// Caching is turned off so every tap reaches the server instead of reusing an
				// earlier reply.
				request.setShouldCache(false);
				executeRequest(request);
				// Start to count down the time to disable the button for 60
				// seconds
				mCounter = new GetVerifycodeCounter();
				// Posted with no delay, so the label shows "60s" immediately.
				addSimpleTimer(mCounter, 0);
			}
		}
	}

	/**
	 * Counts down by re-posting itself every second. The first run shows 60, the sixtieth run,
	 * about 59 seconds later, shows 1, and the run after that, at about 60 seconds, restores the
	 * label, re-enables the button and clears mCounter.
	 */
	private class GetVerifycodeCounter implements Runnable
	{
		int m_leftSeconds = 60;

		@Override
		public void run()
		{
			if (m_leftSeconds > 0)
			{
				mTxtGetVcode.setBackgroundResource(R.drawable.register_yanzheng_time_bg);
				mTxtGetVcode.setTextColor(0xff33b5e5);
				mTxtGetVcode.setText(m_leftSeconds + "s");
				addSimpleTimer(this, 1000);
			} else
			{
				mTxtGetVcode.setBackgroundResource(R.drawable.register_yanzheng_bg);
				mTxtGetVcode.setTextColor(0xffffffff);
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			// Decremented after every run, including the final reset run, where it goes from 0 to
			// -1; no run follows that one because nothing is re-posted.
			m_leftSeconds--;
		}
	}

	/**
	 * Wraps postDelayed so every scheduling is logged with the runnable's class name and whether
	 * the post was accepted.
	 */
	private boolean addSimpleTimer(Runnable runable, long delayMillis)
	{
		boolean ret = mHandler.postDelayed(runable, delayMillis);
		LogUtil.d("add timer " + runable.getClass().getSimpleName()
				+ " return " + ret);
		return ret;
	}

	/**
	 * Both request types close the progress dialog here, including SMS requests, which never
	 * opened one.
	 */
	@Override
	public void onResCallback(String key, ResponseBase response)
	{
		dismissProgressDialog();
		// A result of 0 is treated as failure for both keys, and the server's message is shown to
		// the user.
		if (response.getResult() == 0)
		{
			// Counting down of get_verify_code failed, re-enable the button of
			// get_verify_code
			if (key.equals("getSMSCode"))
			{
				// Cancels the pending countdown tick and restores the button at once, so the user
				// can retry without waiting out the 60 seconds.
				mHandler.removeCallbacks(mCounter);
				mTxtGetVcode.setBackgroundResource(R.drawable.register_yanzheng_bg);
				mTxtGetVcode.setTextColor(0xffffffff);
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else
		{
			if (key.equals("getSMSCode"))
				LogUtil.e("request of getting vcode send success!");
			else if (key.equals("register"))// register success
			{
				LogUtil.e("register success!");

				// Reads the phone and password back from the fields rather than from the request,
				// so edits made while the request was in flight would be the ones saved.
				LoginResponse loginRes = (LoginResponse) response;
				String phone = mEdtPhone.getText().toString().trim();
				String pwd = mEdtPwd.getText().toString().trim();
				saveLoginInfo(phone, pwd, loginRes.getToken());

				IntentUtil.gotoMainActivity(this);
				finish();
			}
		}
	}
	
	/**
	 * Stores the credentials and token together with the app's version code and PackageUtil.ENV in
	 * LoginProfile. A NameNotFoundException is only printed, and packInfo stays null in that case.
	 */
	private void saveLoginInfo(String phone, String pwd, String token)
	{
		PackageManager pm = getPackageManager();
		PackageInfo packInfo = null;
		try
		{
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setPhone(phone);
		loginInfo.setPassword(pwd);
		loginInfo.setToken(token);
		loginInfo.setVersionCode(packInfo.versionCode);
		loginInfo.setEnv(PackageUtil.ENV);
		
		LoginProfile.setLoginInfo(this, loginInfo);
	}
	
	/**
	 * Creates a chat account on a background thread, because createAccountOnServer blocks. Every
	 * toast and the stored user name are pushed back to the UI thread.
	 */
	private void registerAccountToHX(final String username,final String pwd){
		final String errNetwork = getResources().getString(R.string.network_anomalies);
		final String errUserExists = getResources().getString(R.string.User_already_exists);
		final String errNoPermission = getResources().getString(R.string.registration_failed_without_permission);
		final String errRegister = getResources().getString(R.string.Registration_failed);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(username,pwd);
					runOnUiThread(new Runnable() {
						public void run() {
							// 保存用户名
							EngineerApplication.getInstance().setUserName(username);

							Toast.makeText(getApplicationContext(), "注册环信账号成功", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Each known error code selects one of the string resources loaded
							// before the thread started; any other code shows the generic failure
							// text followed by the exception message.
							int errorCode=e.getErrorCode();
							if(errorCode==-1001){
								Toast.makeText(getApplicationContext(), errNetwork, Toast.LENGTH_SHORT).show();
							}else if(errorCode==-1015){
								Toast.makeText(getApplicationContext(), errUserExists, Toast.LENGTH_SHORT).show();
							}else if(errorCode==-1021){
								Toast.makeText(getApplicationContext(), errNoPermission, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(), errRegister+e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
		
	}

	/**
	 * Receives location updates from LocationUtil; only the first parameter is used, and it is
	 * cast to AMapLocation.
	 */
	@Override
	public void onCallback(Object... params)
	{
		mLocation = (AMapLocation) params[0];
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes any pending countdown tick so it cannot run against a destroyed activity, then
		// stops location updates started in initView.
		mHandler.removeCallbacks(mCounter);
		LocationUtil.stopLocationService();
	}

	@Override
	public void onResError(String key, VolleyError error)
	{
		super.onResError(key, error);
		// Network-level failures of the SMS request reset the button the same way a 0 result does
		// in onResCallback; other keys rely on the base class handling.
		if (key.equals("getSMSCode"))
		{
			mHandler.removeCallbacks(mCounter);
			mTxtGetVcode.setBackgroundResource(R.drawable.register_yanzheng_bg);
			mTxtGetVcode.setTextColor(0xffffffff);
			mTxtGetVcode.setText("获取验证码");
			mTxtGetVcode.setEnabled(true);
			mCounter = null;
		}
	}

	/**
	 * Keyed by the view id it was built with, so one class can serve all three fields.
	 */
	class MyTextWatcher implements TextWatcher{

		private int id;

		MyTextWatcher(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Called on every edit, so a clear button appears on the first character typed and
			// disappears as soon as the field becomes empty, whether the user deleted the text or
			// a clear button emptied it.
			if (!TextUtils.isEmpty(s)){
				switch (id){
					case R.id.nickname:
						mdelete1.setVisibility(View.VISIBLE);
						break;
					case R.id.reg_phone_num:
						mdelete2.setVisibility(View.VISIBLE);
						break;
					case R.id.reg_invite_code:
						mdelete3.setVisibility(View.VISIBLE);
						break;

				}
			}else {
				switch (id){
					case R.id.nickname:
						mdelete1.setVisibility(View.GONE);
						break;
					case R.id.reg_phone_num:
						mdelete2.setVisibility(View.GONE);
						break;
					case R.id.reg_invite_code:
						mdelete3.setVisibility(View.GONE);
						break;

				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
