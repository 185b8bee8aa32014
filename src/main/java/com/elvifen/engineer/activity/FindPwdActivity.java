/*
 * Runs a password-recovery screen where the user enters a phone number, asks for an SMS code, then
 * submits the phone number and code. getVcode posts a getSMSCode request through Volley and starts
 * a countdown on mHandler that relabels the code button once a second. submitVcode checks the
 * input and passes a findPassword request to RequestParamsUtils. Both requests are built with this
 * activity as listener and a key naming the method, and onResCallback and onResError branch on
 * that key. mCounter is shared by the countdown, both callbacks and onDestroy, and is null
 * whenever no countdown is running.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.listener.StringResponse;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面
 * 
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener,
		ResCallbackListener {

	private EditText mEdtPhone;
	private EditText mEdtCode;
	private TextView mTxtGetVcode;
	private View mDelPhone;
	private View mDelCode;
	private Button mBtnSubmit;
	/**
	 * Created in onCreate on the main thread, so countdown ticks run there and can touch views
	 * directly.
	 */
	private Handler mHandler;
	/**
	 * The running countdown, or null; the callbacks and the counter itself set it back to null
	 * when they restore the button.
	 */
	private GetVerifycodeCounter mCounter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.find_password, null);
		setActivityContent(contentView);
		mEdtPhone = (EditText) contentView.findViewById(R.id.user_phone);
		mEdtCode = (EditText) contentView.findViewById(R.id.vcode);
		mTxtGetVcode = (TextView) contentView.findViewById(R.id.txt_get_vcode);
		mDelPhone = contentView.findViewById(R.id.clear_phone);
		mDelCode = contentView.findViewById(R.id.clear_vcode);
		mBtnSubmit = (Button) contentView.findViewById(R.id.btn_submit);
		mTxtLoading.setVisibility(View.GONE);
		mTxtTitle.setText("找回密码");
		mBackView.setVisibility(View.VISIBLE);
		mDelPhone.setOnClickListener(this);
		mDelCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mTxtGetVcode.setOnClickListener(this);
		// The clear icon shows only while the field holds text; an empty string after any edit
		// hides it again.
		mEdtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					mDelPhone.setVisibility(View.VISIBLE);
				} else {
					mDelPhone.setVisibility(View.GONE);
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
		mEdtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					mDelCode.setVisibility(View.VISIBLE);
				} else {
					mDelCode.setVisibility(View.GONE);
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

	@Override
	public void onClick(View v) {
		// Routes the two clear icons, the get-code text and the submit button, all registered in
		// initView.
		switch (v.getId()) {
		case R.id.clear_phone:
			mEdtPhone.setText("");
			break;
		case R.id.txt_get_vcode:
			getVcode();
			break;
		case R.id.clear_vcode:
			mEdtCode.setText("");
			break;
		case R.id.btn_submit:
			submitVcode();
			break;
		default:
			break;
		}
	}

	private void getVcode() {
		String phone = mEdtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtil.checkPhoneNum(phone)) {
			Toast.makeText(this, "您输入的手机号无效!", Toast.LENGTH_SHORT).show();
		} else {
			// Disabled before sending so a second tap cannot queue another request; it is enabled
			// again by the empty-params branch, the end of the countdown, a result of 0 or a
			// request error.
			mTxtGetVcode.setEnabled(false);
			// get vcode to phone
			// send request
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "getSMSCode");
			params.put("platform", "0");
			params.put("deviceId", CommonUtil.getDeviceId(this));
			params.put("type", "1");
			params.put("phone", phone);

			// encode params
			final String field = CommonUtil.getRequestParam(params);
			// An empty encoded string aborts here, before any request is queued or countdown
			// started, and the button is enabled again.
			if (TextUtils.isEmpty(field)) {
				mTxtGetVcode.setEnabled(true);
				Toast.makeText(this, "Request with error params！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// set request clazz
			ParserBase parser = new ParserBase(this);
			// Posts to BASE_URL a single form field, "params", holding the encoded string; both
			// listeners carry the key "getSMSCode" that onResCallback and onResError match on.
			Request<String> request = new StringRequest(Request.Method.POST,
					PackageUtil.BASE_URL, new StringResponse(this,
							"getSMSCode", parser, this), new ResErrorListener(
							this, "getSMSCode", this)) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("params", field);
					return params;
				}
			};

			// With caching off, each tap reaches the server instead of being answered from an
			// earlier response.
			request.setShouldCache(false);
			executeRequest(request);
			// start counter down for 60 seconds
			mCounter = new GetVerifycodeCounter();
			// A delay of 0 runs the first tick at once, so the label reads "60s" immediately after
			// the tap.
			addSimpleTimer(mCounter, 0);
		}
	}

	/**
	 * Checks run in order: empty phone, empty code, phone format, code format. Only the first
	 * failure is toasted and nothing is sent.
	 */
	private void submitVcode() {
		String phone = mEdtPhone.getText().toString().trim();
		String vcode = mEdtCode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(vcode)) {
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtil.checkPhoneNum(phone)) {
			Toast.makeText(this, "您输入的手机号无效!", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtil.checkVcode(vcode)) {
			Toast.makeText(this, "您输入验证码无效!", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is dismissed at the start of onResCallback.
			showProgressDialog("正在处理···");
			// check vcode
			// send request
			ParserBase parser = new ParserBase(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("code", vcode);
			RequestParamsUtils.setRequestParams(this, params, "findPassword",
					true, parser, this, new ResErrorListener(this,
							"findPassword", this));
		}
	}

	@Override
	public void onResCallback(final String key, ResponseBase result) {
		dismissProgressDialog();
		// A result of 0 stops any countdown, restores the code button and shows the server
		// message; any other result sends a findPassword caller to the login screen.
		if (result.getResult() == 0) {
			if (key.equals("getSMSCode")) {
				// Removing the pending tick ends the countdown early so the user can ask for a
				// code again at once.
				mHandler.removeCallbacks(mCounter);
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("findPassword")) {
				IntentUtil.gotoLoginActivity(this);
				// Closing this screen keeps it off the back stack after the move to login.
				finish();
			} else if (key.equals("getSMSCode")) {
				LogUtil.e("request of getting vcode send success!");
			}
		}
	}

	/**
	 * Returns what postDelayed returns and logs it with the runnable's class name.
	 */
	private boolean addSimpleTimer(Runnable runable, long delayed) {
		boolean ret = mHandler.postDelayed(runable, delayed);
		LogUtil.d("add timer " + runable.getClass().getSimpleName()
				+ " return " + ret);
		return ret;
	}

	@Override
	public void onResError(final String key, VolleyError error) {
		super.onResError(key, error);
		// A failed code request clears the countdown the same way a result of 0 does, so the
		// button is never left disabled.
		if (key.equals("getSMSCode")) {
			mHandler.removeCallbacks(mCounter);
			mTxtGetVcode.setText("获取验证码");
			mTxtGetVcode.setEnabled(true);
			mCounter = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the counter does not keep rescheduling itself or update views
		// after the activity is gone.
		mHandler.removeCallbacks(mCounter);
	}

	/**
	 * 
	 * 获取验证码
	 * 
	 */
	private class GetVerifycodeCounter implements Runnable {

		/**
		 * The first tick shows "60s", each later tick runs 1000 ms after the one before, so "1s"
		 * appears about 59 s after the tap and the label is restored one second later.
		 */
		int m_leftSeconds = 60;

		@Override
		public void run() {
			// At 0 no new tick is posted, which ends the chain.
			if (m_leftSeconds > 0) {
				mTxtGetVcode.setText(m_leftSeconds + "s");
				addSimpleTimer(this, 1000);
			} else {
				mTxtGetVcode.setText("获取验证码");
				mTxtGetVcode.setEnabled(true);
				mCounter = null;
			}
			// The decrement comes after the tick is posted, so the next run sees one less; after
			// the final run the value is -1 and is never read again.
			m_leftSeconds--;
		}
	}
}
