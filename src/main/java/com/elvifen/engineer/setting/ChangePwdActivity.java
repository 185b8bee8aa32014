/*
 * Lets a logged-in user change their password through three fields: old, new and confirmation.
 * Each field has a clear icon, and MyTextWatcher shows or hides it as the field gains or loses
 * text. onClick sends icon taps to clearing the matching field and sends the submit button to
 * changePassword. changePassword validates in a fixed order and only then sends a "changePassword"
 * request. On success, onResCallback closes the progress dialog, writes the new password into the
 * stored login info and closes the screen.
 */
package com.elvifen.engineer.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, ResCallbackListener {

	private EditText mEdtOldPwd;
	
	private EditText mEdtNewPwd;
	
	private EditText mEdtCommitPwd;
	
	private Button mBtnSubmit;
	
	/**
	 * Clear icons for the old, new and confirmation fields, in that order; each is visible only
	 * while its field has text.
	 */
	private ImageView mPwdDelete1;
	
	private ImageView mPwdDelete2;
	
	private ImageView mPwdDelete3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.change_pwd_layout, null);
		
		setActivityContent(view);
		
		mEdtOldPwd 			= (EditText) view.findViewById(R.id.old_pwd);
		mEdtNewPwd 			= (EditText) view.findViewById(R.id.new_pwd);
		mEdtCommitPwd 	   	= (EditText) view.findViewById(R.id.commit_pwd);
		mBtnSubmit 			= (Button) view.findViewById(R.id.submit_new_pwd);
		mPwdDelete1 		= (ImageView) view.findViewById(R.id.img_pwd_delete1);
		mPwdDelete2 		= (ImageView) view.findViewById(R.id.img_pwd_delete2);
		mPwdDelete3 		= (ImageView) view.findViewById(R.id.img_pwd_delete3);
		
		mPwdDelete1.setOnClickListener(this);
		mPwdDelete2.setOnClickListener(this);
		mPwdDelete3.setOnClickListener(this);
		
		mTxtTitle.setText("修改密码");
		mBackView.setVisibility(View.VISIBLE);
		// 待处理view
		showHideLoadingView(0);
		
		mBtnSubmit.setOnClickListener(this);
		mEdtOldPwd.addTextChangedListener(new MyTextWatcher(R.id.old_pwd));
		mEdtNewPwd.addTextChangedListener(new MyTextWatcher(R.id.new_pwd));
		mEdtCommitPwd.addTextChangedListener(new MyTextWatcher(R.id.commit_pwd));
	}
	
	private void changePassword()
	{
		// All three values are trimmed, so surrounding spaces never become part of a password and
		// a field holding only spaces counts as empty.
		String oldPwd = mEdtOldPwd.getText().toString().trim();
		String newPwd = mEdtNewPwd.getText().toString().trim();
		String comPwd = mEdtCommitPwd.getText().toString().trim();
		
		// Empty fields are reported one at a time in field order; only the first empty one gets a
		// toast, and nothing is sent.
		if (TextUtils.isEmpty(oldPwd))
		{
			Toast.makeText(this, "旧密码不能为空！", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(newPwd))
		{
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(comPwd))
		{
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// checkPassword returns an empty string when a value passes and a message otherwise.
			// The message gets a prefix naming the field, e.g. "原有" for the old password, and the
			// first failure ends the method.
			String str = CommonUtil.checkPassword(oldPwd);
			
			if (!TextUtils.isEmpty(str))
			{
				Toast.makeText(this, "原有" + str, Toast.LENGTH_SHORT).show();
				return;
			}
			
			str = CommonUtil.checkPassword(newPwd);
			
			if (!TextUtils.isEmpty(str))
			{
				Toast.makeText(this, "新" + str, Toast.LENGTH_SHORT).show();
				return;
			}
			
			str = CommonUtil.checkPassword(comPwd);
			
			if (!TextUtils.isEmpty(str))
			{
				Toast.makeText(this, "确认" + str, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The match is checked last, after each value has passed checkPassword on its own.
			if (!comPwd.equals(newPwd))
			{
				Toast.makeText(this, "前后两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 校验成功，提交请求
				showProgressDialog("正在处理···");
				// Only the old and new passwords are sent; the confirmation is checked on the
				// device only. The method name "changePassword" is also what onResCallback
				// compares against.
				Map<String, String> map = new HashMap<String, String>();
				map.put("oldPwd", oldPwd);
				map.put("newPwd",newPwd);
				ParserBase parser = new ParserBase(this);
				RequestParamsUtils.setRequestParams(this, map, "changePassword", true, parser, this
						, new ResErrorListener(this, "changePassword", this));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_pwd_delete1:
			mEdtOldPwd.setText("");
			break;
		case R.id.img_pwd_delete2:
			mEdtNewPwd.setText("");
			break;
		case R.id.img_pwd_delete3:
			mEdtCommitPwd.setText("");
			break;
		case R.id.submit_new_pwd:
			changePassword();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResCallback(String method, ResponseBase responseBase) {
		dismissProgressDialog();
		
		// A result of 0 is a failure. The server's own message is shown and the screen stays open
		// for another try.
		if (responseBase.getResult() == 0)
		{
			Toast.makeText(this, responseBase.getMsg(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (method.equals("changePassword"))
			{
				Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
				
				LoginInfo info = LoginProfile.getLoginInfo(this);
				// The new password is read again from the field and saved, so the stored
				// credentials match the server. Code that builds identities from LoginInfo, such
				// as location reporting, would otherwise keep sending the old password.
				info.setPassword(mEdtNewPwd.getText().toString().trim());
				LoginProfile.setLoginInfo(this, info);
				finish();
			}
		}
	}
	//输入框监听事件
	class MyTextWatcher implements TextWatcher
	{
		/**
		 * Layout id of the watched field, used to pick which clear icon to toggle.
		 */
		private int id;
		MyTextWatcher(int id) 
		{
			this.id = id;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
			// Clearing a field with its icon also arrives here with empty text, so the icon hides
			// itself after the tap.
			if (!TextUtils.isEmpty(s))
			{
				switch (id) 
				{
					case R.id.old_pwd:
						mPwdDelete1.setVisibility(View.VISIBLE);
						break;
					case R.id.new_pwd:
						mPwdDelete2.setVisibility(View.VISIBLE);
						break;
					case R.id.commit_pwd:
						mPwdDelete3.setVisibility(View.VISIBLE);
						break;
	
					default:
						break;
				}
			}
			else
			{
				switch (id) 
				{
					case R.id.old_pwd:
						mPwdDelete1.setVisibility(View.GONE);
						break;
					case R.id.new_pwd:
						mPwdDelete2.setVisibility(View.GONE);
						break;
					case R.id.commit_pwd:
						mPwdDelete3.setVisibility(View.GONE);
						break;
	
					default:
						break;
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
}
