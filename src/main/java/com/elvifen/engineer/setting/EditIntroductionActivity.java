/*
 * Edits a personal introduction that the caller passes in and returns the result to that caller.
 * The starting text comes from the "edit_value" intent extra. The 保存 button in the title bar calls
 * saveEdit, which returns the trimmed text under the same key with RESULT_OK.
 */
package com.elvifen.engineer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;

/**
 * 编辑个人介绍
 */
public class EditIntroductionActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdtIntroduction;
	
	private String introduce = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This replaces the empty default; getStringExtra gives null when the caller sent no
		// "edit_value".
		introduce = getIntent().getStringExtra("edit_value");
		
		initView();
	}
	
	private void initView()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.edit_personal_introduction, null);
		
		setActivityContent(view);
		
		mEdtIntroduction = (EditText) findViewById(R.id.edit_introduction);
		mEdtIntroduction.setText(introduce);
		// 待处理view
		showHideLoadingView(0);
		
		mTxtTitle.setText("个人介绍");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mBtnRight.setOnClickListener(this);
		mBackView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			saveEdit();
			break;

		default:
			break;
		}
	}
	
	private void saveEdit()
	{
		String introduction = mEdtIntroduction.getText().toString().trim();
		
		// Blank or whitespace-only text is refused with a toast and the screen stays open, so the
		// caller never receives an empty introduction.
		if (TextUtils.isEmpty(introduction))
		{
			Toast.makeText(this, "您输入的介绍信息不能为空",Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("edit_value", introduction);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
