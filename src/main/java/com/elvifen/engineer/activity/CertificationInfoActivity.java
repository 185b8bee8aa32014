/*
 * Shows the account's three verification states (real name, skills and deposit) and lets the user
 * open the screen for each. onCreate registers a receiver for the pay-success broadcast, places
 * the layout in the base frame, and requests authIndex. The parsed response is stored in
 * mAuthIndexRes and sets the text and color of each status. Row taps pass states from
 * mAuthIndexRes to the next screen, and results that come back through onActivityResult or the
 * broadcast update the text and, for real name and deposit, the stored response. The receiver is
 * unregistered in onDestroy.
 */
package com.elvifen.engineer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.AuthIndexParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetAuthIndexRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.List;

public class CertificationInfoActivity extends BaseActivity implements View.OnClickListener,ResCallbackListener{
	
	private RelativeLayout real_name_auth;
	private RelativeLayout skills_auth;
	private RelativeLayout ensure_crash;
	/**
	 * Holds the last successful authIndex response; the real-name and payment results are written
	 * back into it so later taps pass current states.
	 */
	private GetAuthIndexRes mAuthIndexRes;
	
	private TextView nameAuth;
	private TextView skillAuth;
	private TextView moneyAuth;
	
	private PaySuccessReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		initView();
		getAuthInfo();
	}
	
	private void registerReceiver() {
		mReceiver = new PaySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		// Only this action is registered, and onReceive checks the same string again.
		filter.addAction("com.elvifen.engineer.action.PAY_SUCCESS");
		registerReceiver(mReceiver, filter);
	}
	
	private void initView(){
		View view = LayoutInflater.from(this).inflate(R.layout.authentication_information_layout, null);
		setActivityContent(view);
		
		real_name_auth = (RelativeLayout) view.findViewById(R.id.real_name_auth);
		real_name_auth.setOnClickListener(this);
		skills_auth = (RelativeLayout) view.findViewById(R.id.skills_auth);
		skills_auth.setOnClickListener(this);
		ensure_crash = (RelativeLayout) view.findViewById(R.id.ensure_crash);
		ensure_crash.setOnClickListener(this);
		
		nameAuth = (TextView) view.findViewById(R.id.rz1);
		skillAuth = (TextView) view.findViewById(R.id.rz2);
		moneyAuth = (TextView) view.findViewById(R.id.rz3);
		
		TextView gg = (TextView) view.findViewById(R.id.gg);
		// setFlags replaces all paint flags, so anti-aliasing has to be set again on the next line
		// after the underline.
		gg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		gg.getPaint().setAntiAlias(true);
		gg.setOnClickListener(this);
		
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("认证信息");
	}
	
	private void getAuthInfo(){
		ParserBase parser = new AuthIndexParser(CertificationInfoActivity.this);
		// The tag "authIndex" is what onResCallback matches to treat the response as a
		// GetAuthIndexRes, and ResErrorListener is built with the same tag and this activity.
		RequestParamsUtils.setRequestParams(CertificationInfoActivity.this, null, "authIndex", true, parser, CertificationInfoActivity.this, new ResErrorListener(CertificationInfoActivity.this,"authIndex", this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.real_name_auth:
				IntentUtil.gotoRealnamecertificationInfoActivity(this, mAuthIndexRes.getNameAuthState());
				break;
			case R.id.skills_auth:
				IntentUtil.gotoSkillAuthActivity(this);
				break;
			case R.id.ensure_crash:
				IntentUtil.gotoPayDepositActivity(this, mAuthIndexRes.getMoneyAuthState());
				break;
			case R.id.gg:	//广告
				gotoMainTabActivity();
				break;
		}
	}
	
	private void gotoMainTabActivity() {
		Intent intent = new Intent(CertificationInfoActivity.this, MainTabActivity.class);
		intent.putExtra("fromAuth", true);
		// With CLEAR_TOP, when MainTabActivity is already in the task, the activities above it,
		// this one included, are closed instead of a second copy being stacked on top. The
		// fromAuth extra goes with it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 10015){//实名认证
				// A successful return shows state 1, the under-review text, and stores 1 so the
				// next tap on the row passes it on.
				setNameAndSkillAuth(nameAuth, 1);
				mAuthIndexRes.setNameAuthState(1);
			}else if(requestCode == 10014){//技能认证
				// If any bean has state 1, the text shows state 2 (verified) and returns at once.
				// Otherwise the state-2 beans are counted, and if any bean is not 2 the text shows
				// state 1 (under review). For example, [2, 0] gives count 1 < 2 and under review,
				// while [2, 2] gives count 2 and leaves the text as it was.
				List<SkillAuthBean> list = (List<SkillAuthBean>) data.getSerializableExtra("SkillAuthList");
				if(list == null || list.size() == 0){
					setNameAndSkillAuth(skillAuth, 0);
				}else{
					int count = 0;
					for(SkillAuthBean bean : list){
						if(bean.getState() == 1){
							setNameAndSkillAuth(skillAuth, 2);
							return;
						}else if(bean.getState() == 2){
							++ count;
						}
					}
					if(count < list.size()){
						setNameAndSkillAuth(skillAuth, 1);
					}
				}
			}
		}
	}
	
	private void setViewData(GetAuthIndexRes response){
		mAuthIndexRes = response;
		setNameAndSkillAuth(nameAuth, response.getNameAuthState());
		setNameAndSkillAuth(skillAuth, response.getSkillAuthState());
		setMonthyAuth(response.getMoneyAuthState());
	}
	
	/**
	 * 设置保证金认证状态
	 * @param authState
	 */
	private void setMonthyAuth(int authState){
		// Only 0 reads as not verified; any other value, including the 1 set after payment, shows
		// verified.
		if(authState == 0){
			moneyAuth.setTextColor(getResources().getColor(R.color.order_detail_txt_color3));
			moneyAuth.setText("未认证");
		}else{
			moneyAuth.setTextColor(getResources().getColor(R.color.txt_high_light_color));
			moneyAuth.setText("已认证");
		}
	}
	
	private void setNameAndSkillAuth(TextView txtView, int state){
		String strState = "";
		// A state outside 0 to 3 leaves the text empty with color 0, which is fully transparent.
		int txtColor = 0;
		int grayColor = getResources().getColor(R.color.order_detail_txt_color3);
		int lightColor = getResources().getColor(R.color.txt_high_light_color);
		switch(state){
		case 0://未认证
			strState = "未认证";
			txtColor = grayColor;
			break;
		case 1://审核中
			strState = "审核中";
			txtColor = lightColor;
			break;
		case 2://已认证
			strState = "已认证";
			txtColor = lightColor;
			break;
		case 3://未通过
			strState = "未通过";
			txtColor = grayColor;
			break;
		}
		txtView.setText(strState);
		txtView.setTextColor(txtColor);
	}
	
	@Override
	public void onResCallback(String tag, ResponseBase response) {
		// A result of 0 is a business failure. For authIndex, code -10001 shows loading_fail_net
		// and any other code shows loading_data_fail. The server message is toasted for every tag.
		if(response.getResult() == 0){   //业务逻辑失败
			if(tag.equals("authIndex")){
				if(response.getCode() == -10001){
					showHideLoadingView(R.string.loading_fail_net);
				}else{
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			Toast.makeText(CertificationInfoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
		}else{
			if(tag.equals("authIndex")){
				GetAuthIndexRes res = (GetAuthIndexRes) response;
				// The loading text is hidden before the data is filled in, so the status rows show
				// through.
				showHideLoadingView(0);
				setViewData(res);
			}
		}
	}
	
	
	/**
	 * 支付保证金成功的广播
	 */
	private class PaySuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.elvifen.engineer.action.PAY_SUCCESS")){
				// The stored response is updated as well, so a later tap on the deposit row passes
				// 1 to the payment screen.
				mAuthIndexRes.setMoneyAuthState(1);
				setMonthyAuth(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate; leaving the receiver registered
		// past this activity would leak it.
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	}
}
