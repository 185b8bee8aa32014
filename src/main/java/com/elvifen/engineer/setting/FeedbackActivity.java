/*
 * Lets the user type a suggestion and submits it to the server, closing the screen only once the
 * server accepts it.
 */
package com.elvifen.engineer.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements ResCallbackListener{

	private EditText mEdtSuggestion;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.feedback_layout, null);
		this.setActivityContent(view);

		mEdtSuggestion = (EditText) view.findViewById(R.id.edt_suggestion);
		mBtnSubmit = (Button) view.findViewById(R.id.btn_post_suggestion);
		
		this.showHideLoadingView(0);
		mTxtTitle.setText("意见反馈");
		mBackView.setVisibility(View.VISIBLE);

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSuggestion();
			}
		});
	}

	private void submitSuggestion(){
		// Input is trimmed, so whitespace-only text counts as empty and is rejected before any
		// request is made.
		final String strSug = mEdtSuggestion.getText().toString().trim();
		if(TextUtils.isEmpty(strSug)){
			Toast.makeText(this, "意见不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog opened here is closed at the start of onResCallback, whatever the
		// outcome.
		this.showProgressDialog("正在处理···");
		final ParserBase parserBase = new ParserBase(this);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", strSug);
		RequestParamsUtils.setRequestParams(this, params, "feedbackSubmit", true, parserBase,
				this, new ResErrorListener(this, "feedbackSubmit", this));
	}
	
	@Override
	public void onResCallback(String url, ResponseBase response) {
		this.dismissProgressDialog();
		// A result of 0 is a failure: the server message is shown and the screen stays open, so
		// the text can be resubmitted.
		if (response.getResult() == 0) {
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else if (url.equals("feedbackSubmit")) {
			Toast.makeText(this, "意见反馈成功！", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
}
