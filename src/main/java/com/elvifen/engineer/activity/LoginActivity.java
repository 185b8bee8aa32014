/*
 * Runs the login screen: it starts the location service, fills the phone field from the saved
 * login profile, and shows the matching avatar from the local user database. It validates the
 * typed phone and password, then sends a "login" request that carries the credentials and whatever
 * location is known. Location fixes arrive through onCallback into mLocation, which login() falls
 * back from to the last known location. A successful response is handled in onResCallback, which
 * saves the credentials and token and opens the main screen.
 */
package com.elvifen.engineer.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.elvifen.engineer.R;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.parse.LoginParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.LoginResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LocationUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.view.InputMethodRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ResCallbackListener, ICallback, InputMethodRelativeLayout.OnSizeChangedListenner {

	private InputMethodRelativeLayout mLayout;
	private ImageView mImgHead;
	private EditText mEdtPhone;
	private EditText mEdtPwd;
	private Button mBtnLogin;
	private TextView mTxtRegister;
	private TextView mTxtForget;
	private View mLayFindPwd;
	private LoginInfo mLoginInfo;
	/**
	 * Latest fix pushed by the location service through onCallback; it stays null until the first
	 * fix arrives.
	 */
	private AMapLocation mLocation;

	private ImageView mPhoneDelete, mPwddelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// Location is started before the layout is built, so a fix can arrive while the user is
		// still typing; this activity receives it in onCallback.
		LocationUtil.startLocationService(this, this);

		View mainView = LayoutInflater.from(this).inflate(
				R.layout.login_layout, null);
		setActivityContent(mainView);
		mLayout = (InputMethodRelativeLayout) mainView
				.findViewById(R.id.lay_input);
		mLayout.setOnSizeChangedListenner(this);
		mImgHead = (ImageView) mainView
				.findViewById(R.id.img_engineer_head);
		mEdtPhone = (EditText) mainView.findViewById(R.id.user_phone);
		mEdtPwd = (EditText) mainView.findViewById(R.id.user_pwd);
		mBtnLogin = (Button) mainView.findViewById(R.id.btn_login);
		mTxtRegister = (TextView) mainView.findViewById(R.id.btn_register);
		mTxtForget = (TextView) mainView.findViewById(R.id.btn_forget);
		mLayFindPwd = mainView.findViewById(R.id.lay_find_pwd);
		mPhoneDelete = (ImageView) mainView.findViewById(R.id.user_phone_delete);
		mPwddelete = (ImageView) mainView.findViewById(R.id.user_pwd_delete);

		showHideLoadingView(0);
		mHeadView.setVisibility(View.GONE);
		
		mBtnLogin.setOnClickListener(this);
		mTxtRegister.setOnClickListener(this);
		mTxtForget.setOnClickListener(this);
		
		mPhoneDelete.setOnClickListener(this);
		mPwddelete.setOnClickListener(this);

		setInitData();
	}

	private void setInitData() {
		mLoginInfo = LoginProfile.getLoginInfo(this);
		
		// The avatar is resolved for the saved phone right away, so it matches the prefilled
		// number before any typing.
		setUserHeadImage(mLoginInfo.getPhone());
		
		// The phone text is set before its watcher is added, so the watcher never sees the
		// prefilled value; the delete icon's visibility has to be set by hand here.
		if (!TextUtils.isEmpty(mLoginInfo.getPhone())) {
			mPhoneDelete.setVisibility(View.VISIBLE);
		}
		
		mEdtPhone.setText(mLoginInfo.getPhone());
		mEdtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a number that passes the format check is looked up in the database; partial
				// input falls back to the default head picture.
				if (CommonUtil.checkPhoneNum(s.toString())) {
					setUserHeadImage(s.toString());
				} else {
					mImgHead.setImageResource(R.drawable.login_default_head_pic);
				}
				
				if (!TextUtils.isEmpty(s)) {
					mPhoneDelete.setVisibility(View.VISIBLE);
				} else {
					mPhoneDelete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEdtPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					mPwddelete.setVisibility(View.VISIBLE);
				} else {
					mPwddelete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Looks up the cached user by phone and loads that user's head image URL; it shows the default
	 * picture when there is no row or the URL is empty.
	 */
	private void setUserHeadImage(String phone) {
		UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(phone);
		if (userInfo == null) {
			mImgHead.setImageResource(R.drawable.login_default_head_pic);
		} else {
			String url = userInfo.getHeadImage();
			if (!TextUtils.isEmpty(url)) {
				EImageLoader.getImageLoader(this).displayImage(url, mImgHead);
			} else {
				mImgHead.setImageResource(R.drawable.login_default_head_pic);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_phone_delete:
			// Clearing the text fires the watcher, which then hides this delete icon and resets
			// the head picture.
			mEdtPhone.setText("");
			break;
		case R.id.user_pwd_delete:
			mEdtPwd.setText("");
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			IntentUtil.gotoRegisterActivity(this);
			break;
		case R.id.btn_forget:
			IntentUtil.gotoFindPwdActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (empty phone, empty password, invalid phone format), and the first
	 * failure shows a toast and sends nothing.
	 */
	private void login() {
		String phone = mEdtPhone.getText().toString().trim();
		String pwd = mEdtPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtil.checkPhoneNum(phone)) {
			Toast.makeText(this, "您输入的手机号无效!", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog("正在处理···");
			// If no fix has come through onCallback yet, the last known location is used; it may
			// still be null.
			if (mLocation == null) {
				mLocation = LocationUtil.getLastLocation(this);
			}
			ParserBase parser = new LoginParser(this);
			Map<String, String> params = new HashMap<String, String>();
			// Phone and password are joined with an underscore, so phone "p" and password "x" give
			// "p_x".
			params.put("identify", phone + "_" + pwd);
			// Without a location, lng and lat are sent as "0" and the province, city, area and
			// address keys are left out.
			params.put("lng", mLocation != null ? String.valueOf(mLocation
					.getLongitude()) : "0");
			params.put("lat", mLocation != null ? String.valueOf(mLocation
					.getLatitude()) : "0");
			if (mLocation != null) {
				params.put("province", mLocation.getProvince());
				params.put("city", mLocation.getCity());
				params.put("area", mLocation.getDistrict());
				params.put("address", mLocation.getAddress());
			}
			// The key "login" tags both the success callback and the ResErrorListener, and
			// onResCallback uses it to route the reply.
			RequestParamsUtils.setRequestParams(this, params, "login", false,
					parser, this, new ResErrorListener(this, "login", this));
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// The progress dialog is dismissed before the result is checked, so both failure and
		// success close it.
		dismissProgressDialog();
		// A result of 0 counts as failure, and only the server's message is shown.
		if (response.getResult() == 0) {
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("login")) {
				LoginResponse res = (LoginResponse) response;
				// The saved values are read again from the fields when the response arrives, not
				// taken from the request that was sent.
				String phone = mEdtPhone.getText().toString().trim();
				String pwd = mEdtPwd.getText().toString().trim();
				saveLoginInfo(phone, pwd, res.getToken());
				IntentUtil.gotoMainActivity(this);
				finish();
			}
		}
	}

	/**
	 * Builds a LoginInfo with the app's version code and PackageUtil.ENV and stores it in
	 * LoginProfile, where setInitData reads it on the next launch.
	 */
	private void saveLoginInfo(String phone, String pwd, String token) {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LoginInfo info = new LoginInfo();
		info.setPhone(phone);
		info.setPassword(pwd);
		info.setToken(token);
		info.setVersionCode(packInfo.versionCode);
		info.setEnv(PackageUtil.ENV);

		LoginProfile.setLoginInfo(this, info);
	}

	@Override
	public void onCallback(Object... params) {
		// params[0] is the fix sent by LocationUtil; each update overwrites the previous one.
		mLocation = (AMapLocation) params[0];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service started in initView.
		LocationUtil.stopLocationService();
	}

	@Override
	public void onSizeChange(boolean hide, int oldh, int h) {
		LogUtil.e("LoginActivity", "---oldh = " + oldh + " h = " + h);
		if (hide) {
			mLayout.setPadding(0, -100, 0, 0);
			mLayFindPwd.setVisibility(View.GONE);
		} else {
			mLayout.setPadding(0, 0, 0, 0);
			mLayFindPwd.setVisibility(View.VISIBLE);
		}
	}

}
