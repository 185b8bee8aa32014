/*
 * Loads an engineer's profile from the server, shows it as tappable rows, lets each row open an
 * editor or picker, and sends the whole profile back when the screen is left. On start,
 * getPersonInfo requests the data, and onResCallback hands a successful load to setViewData. That
 * method fills the views and records a baseline copy of every field. Editors return through
 * onActivityResult, which updates the views and the pending newSex, newJob and region fields. On
 * back, doProcessBackKey compares the views with the baseline and submits only if something
 * differs; the activity then finishes without waiting for the reply.
 */
package com.elvifen.engineer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.activity.SelectAddressActivity;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PersonInfoParser;
import com.elvifen.engineer.response.GetPersonInfoRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class EditPersonalInfoActivity extends BaseActivity implements
	ResCallbackListener, View.OnClickListener {

	private View mLayIntroduce;
	private TextView mTxtIntroduce;
	private View mLaySex;
	private TextView mTxtSex;
	private View mLayJob;
	private TextView mTxtJob;
	private View mLayProvince;
	private TextView mTxtProvince;
	private View mLayAddress;
	private TextView mTxtAddress;
	private View mLayEmail;
	private TextView mTxtEmail;
	private TextView mTxtName;
	private View mLayBank;
	private TextView mTxtBank;
	private View mLayCard;
	private TextView mTxtCardNum;

	/**
	 * Baseline values captured in setViewData after a successful load, which isChangedInfo
	 * compares the current view text against. Until a load succeeds they stay empty or 0.
	 */
	private String mStrIntroduce = "";
	private int mSex;
	private int mJob;
	private String mStrProvince = "";
	private String mStrAddress = "";
	private String mStrEmail = "";
	private String mStrBank = "";
	private String mStrCardNum = "";
	
	/**
	 * Pending values sent on submit. Sex, job and the three region parts are not read back from
	 * views, so each picker must update these as well as the displayed text.
	 */
	private int newSex;
	private int newJob;
	private String newProvince = "";
	private String newCity = "";
	private String newArea = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	private void init() {
		this.initView();
		this.getPersonInfo();
	}

	private void initView() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.edit_personal_info, null);
		this.setActivityContent(view);
		
		mLayIntroduce = view.findViewById(R.id.lay_introduce);
		mTxtIntroduce = (TextView) view.findViewById(R.id.personal_introduce);
		mLaySex = view.findViewById(R.id.lay_sex);
		mTxtSex = (TextView) view.findViewById(R.id.edt_sex);
		mLayJob= view.findViewById(R.id.lay_job);
		mTxtJob = (TextView) view.findViewById(R.id.edt_job);
		
		mLayProvince = view.findViewById(R.id.lay_province);
		mTxtProvince = (TextView) view.findViewById(R.id.edt_province);
		mLayAddress = view.findViewById(R.id.lay_address);
		mTxtAddress = (TextView) view.findViewById(R.id.edt_address);
		
		mLayEmail = view.findViewById(R.id.lay_email);
		mTxtEmail= (TextView) view.findViewById(R.id.edt_email);
		
		mTxtName = (TextView) view.findViewById(R.id.edt_name);
		mLayBank = view.findViewById(R.id.lay_bank);
		mTxtBank= (TextView) view.findViewById(R.id.edt_bank);
		mLayCard  = view.findViewById(R.id.lay_card);
		mTxtCardNum = (TextView) view.findViewById(R.id.edt_card);
		
		mTxtTitle.setText("修改个人资料");
		mBackView.setVisibility(View.VISIBLE);

		mLayIntroduce.setOnClickListener(this);
		mLaySex.setOnClickListener(this);
		mLayJob.setOnClickListener(this);
		mLayProvince.setOnClickListener(this);
		mLayAddress.setOnClickListener(this);
		mLayEmail.setOnClickListener(this);
		mLayBank.setOnClickListener(this);
		mLayCard.setOnClickListener(this);
		mBackView.setOnClickListener(this);
	}

	/**
	 * Fetches the profile with no parameters under the key changePersonInfo; onResCallback uses
	 * that key to tell this reply from the submit reply.
	 */
	private void getPersonInfo() {
		final ParserBase parserBase = new PersonInfoParser(this);
		RequestParamsUtils.setRequestParams(this, null, "changePersonInfo", true, parserBase,
				this, new ResErrorListener(this, "changePersonInfo", this));
	}

	private void setViewData(GetPersonInfoRes getPersonInfoRes) {
		
		mTxtIntroduce.setText(getPersonInfoRes.getIntroduction());
		this.setEngineerSex(getPersonInfoRes.getSex());
		this.setEngineerJob(getPersonInfoRes.getJobType());
		
		// Missing region parts become empty strings, so the concatenation below never shows null
		// text and the new* region fields start non-null.
		String provinceStr = TextUtils.isEmpty(getPersonInfoRes.getProvince()) ? "" : getPersonInfoRes.getProvince();
		String cityStr = TextUtils.isEmpty(getPersonInfoRes.getCity()) ? "" : getPersonInfoRes.getCity();
		String districtStr = TextUtils.isEmpty(getPersonInfoRes.getArea()) ? "" : getPersonInfoRes.getArea();
		
		// When province and city have the same name, only one is shown: province X, city X, area Y
		// displays XY, while X, Z, Y displays XZY.
		if(provinceStr.equals(cityStr)){
			mTxtProvince.setText(provinceStr+districtStr);
		}else {
			mTxtProvince.setText(provinceStr+cityStr+districtStr);
		}
		
		if(!TextUtils.isEmpty(getPersonInfoRes.getAddress())){
			mTxtAddress.setText(getPersonInfoRes.getAddress());
		}else {
			mTxtAddress.setText("");
		}
		
		if(!TextUtils.isEmpty(getPersonInfoRes.getEmail())){
			mTxtEmail.setText(getPersonInfoRes.getEmail());
		}else {
			mTxtEmail.setText("");
		}
		
		// The bank name fills mTxtName, which has no row listener and is neither part of the
		// change check nor of the submitted map.
		if(!TextUtils.isEmpty(getPersonInfoRes.getBankName())){
			mTxtName.setText(getPersonInfoRes.getBankName());
		}else {
			mTxtName.setText("");
		}
		
		if(!TextUtils.isEmpty(getPersonInfoRes.getBank())){
			mTxtBank.setText(getPersonInfoRes.getBank());
		}else {
			mTxtBank.setText("");
		}
		
		if(!TextUtils.isEmpty(getPersonInfoRes.getBankAccount())){
			mTxtCardNum.setText(getPersonInfoRes.getBankAccount());
		}else {
			mTxtCardNum.setText("");
		}
		
		// Region parts are seeded from the response, so a submit made without using the address
		// picker resends the loaded values.
		newProvince = provinceStr;
		newCity = cityStr;
		newArea = districtStr;
		
		// Baselines are read back from the views after they are filled, and trimmed, so they match
		// exactly what isChangedInfo reads later. The region baseline is the joined display text,
		// not the separate parts.
		mStrIntroduce = mTxtIntroduce.getText().toString().trim();
		mSex = getPersonInfoRes.getSex();
		newSex = mSex;
		
		mJob = getPersonInfoRes.getJobType();
		newJob = mJob;
		
		mStrProvince = mTxtProvince.getText().toString().trim();
		mStrAddress = mTxtAddress.getText().toString().trim();
		mStrEmail = mTxtEmail.getText().toString().trim();
		mStrBank = mTxtBank.getText().toString().trim();
		mStrCardNum = mTxtCardNum.getText().toString().trim();
	}
	
	/**
	 * Code 1 shows man, 2 woman and 3 other; any other code also shows other because of the
	 * default set before the switch.
	 */
	private void setEngineerSex(int sex) {
		String sexStr = this.getString(R.string.sex_other);
		
		switch (sex) {
		case 1:
			sexStr = this.getString(R.string.sex_man);
			break;
		case 2:
			sexStr = this.getString(R.string.sex_woman);
			break;
		case 3:
			sexStr = this.getString(R.string.sex_other);
			break;
		}
		
		mTxtSex.setText(sexStr);
	}
	
	/**
	 * Code 2 shows part-time; 1 and every unknown code show freelancer because of the default.
	 */
	private void setEngineerJob(int job){
		String jobStr = this.getString(R.string.job_freelancer);
		
		switch (job) {
		case 1:
			jobStr = this.getString(R.string.job_freelancer);
			break;
		case 2:
			jobStr = this.getString(R.string.job_parttime);
			break;
		}
		
		mTxtJob.setText(jobStr);
	}

	@Override
	public void onResCallback(String url, ResponseBase response) {
		// A result of 0 marks failure. For the load request, code -10001 selects the
		// network-failure loading view and any other code the data-failure one. The server message
		// is toasted in every failure case, including a failed submit.
		if (response.getResult() == 0) {
			if (url.equals("changePersonInfo")) {
				if (response.getCode() == -10001)
					showHideLoadingView(R.string.loading_fail_net);
				else
					showHideLoadingView(R.string.loading_data_fail);
			} 
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if(url.equals("changePersonInfo")){
				showHideLoadingView(0);
				// The cast relies on the load request having been built with PersonInfoParser in
				// getPersonInfo.
				setViewData((GetPersonInfoRes) response);
			}else if(url.equals("changePersonInfoSubmit")){
				Toast.makeText(this, "修改个人信息成功！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_introduce:
			IntentUtil.gotoEditIntroductionActivity(this, mTxtIntroduce.getText().toString().trim());
			break;
		case R.id.lay_sex:{
			// The picker's current choice is derived back from the displayed label: the man text
			// gives 1, the woman text 2, anything else 3. Type 5 tells setSingleVauleToView that
			// the result is a sex.
			String sexStr = mTxtSex.getText().toString().trim();
			int typeValue;
			if(sexStr.equals(this.getString(R.string.sex_man)))
				typeValue = 1;
			else if(sexStr.equals(this.getString(R.string.sex_woman)))
				typeValue = 2;
			else 
				typeValue = 3;
			IntentUtil.gotoSingleSelectActivity(this, 5, typeValue);
			break;
		}
		case R.id.lay_job:{
			// Only the freelancer label maps to 1; every other label maps to 2. Type 6 marks the
			// result as a job.
			String jobStr = mTxtJob.getText().toString().trim();
			int value;
			if(jobStr.equals(this.getString(R.string.job_freelancer)))
				value = 1;
			else
				value = 2;
			IntentUtil.gotoSingleSelectActivity(this, 6, value);
			break;
		}
		case R.id.lay_province:{
			Intent intent = new Intent(this,
					SelectAddressActivity.class);
			// Request code 10001 routes the returned province, city and district to the address
			// branch of onActivityResult.
			startActivityForResult(intent, 10001);
			break;
		}
		case R.id.lay_address:
			// Types 1 to 4 used by these rows match the edit_type cases in setNewVauleToView: 1
			// address, 2 email, 3 bank, 4 card number.
			IntentUtil.gotoEditInfo(this, 1, mTxtAddress.getText().toString().trim());
			break;
		case R.id.lay_email:
			IntentUtil.gotoEditInfo(this, 2, mTxtEmail.getText().toString().trim());
			break;
		case R.id.lay_bank:
			IntentUtil.gotoEditInfo(this, 3, mTxtBank.getText().toString().trim());
			break;
		case R.id.lay_card:
			IntentUtil.gotoEditInfo(this, 4, mTxtCardNum.getText().toString().trim());
			break;
		case R.id.lay_back:
			// Submitting runs before finish so the request is issued while the activity is still
			// alive; the reply is not awaited.
			this.doProcessBackKey();
			this.finish();
			break;
		}

	}
	
	/**
	 * Applies a text edit returned under request code 10004. An unknown edit_type, including the
	 * default 0 when the extra is absent, changes nothing.
	 */
	private void setNewVauleToView(Intent data) {
		
		int type = data.getIntExtra("edit_type", 0);
		String value = data.getStringExtra("edit_value");
		switch (type) {
		case 1:
			mTxtAddress.setText(value);
			break;
		case 2:
			mTxtEmail.setText(value);
			break;
		case 3:
			mTxtBank.setText(value);
			break;
		case 4:
			mTxtCardNum.setText(value);
			break;
		}
	}
	
	/**
	 * Applies a picker result from request code 10010. Both the pending value and the label are
	 * updated, so the submit and the change check agree. A missing edit_value reads as 0, which
	 * displays as other or freelancer.
	 */
	private void setSingleVauleToView(Intent data) {
		
		int type = data.getIntExtra("edit_type", 0);
		int value = data.getIntExtra("edit_value", 0);
		switch (type) {
		case 5:
			newSex = value;
			this.setEngineerSex(value);
			break;
		case 6:
			newJob = value;
			this.setEngineerJob(value);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, leaving views and pending values untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == 10001){
				//设置城市地址
				newProvince = data.getStringExtra("province");
				newCity = data.getStringExtra("city");
				newArea = data.getStringExtra("district");
				// Uses the same province-equals-city rule as setViewData, so the display text
				// stays comparable with the baseline.
				if(newProvince.equals(newCity)){
					mTxtProvince.setText(newProvince+newArea);
				}else {
					mTxtProvince.setText(newProvince+newCity+newArea);
				}
			}else if(requestCode == 10004){
				this.setNewVauleToView(data);
			}else if(requestCode == 10010){
				this.setSingleVauleToView(data);
			}else if(requestCode == 10011){
				String introduction = data.getStringExtra("edit_value");
				mTxtIntroduce.setText(introduction);
			}
		}
	}
	
	/**
	 * Sex and job compare codes; every other field compares trimmed view text with the baseline,
	 * so edits that only add surrounding whitespace don't count as changes.
	 */
	private boolean isChangedInfo(){
		if(!mStrIntroduce.equals(mTxtIntroduce.getText().toString().trim()) || (mSex != newSex) || (mJob != newJob) || 
				!mStrProvince.equals(mTxtProvince.getText().toString().trim()) || 
				!mStrAddress.equals(mTxtAddress.getText().toString().trim()) || 
				!mStrEmail.equals(mTxtEmail.getText().toString().trim()) || 
				!mStrBank.equals(mTxtBank.getText().toString().trim()) || 
				!mStrCardNum.equals(mTxtCardNum.getText().toString().trim())){
			return true;
		}
		return false;
	}
	
	private void doProcessBackKey() {
		// If nothing changed, no request is sent at all; the caller still finishes the activity.
		if (!isChangedInfo())
			return;

		// A plain ParserBase suffices because the submit reply is only checked for its result and
		// message.
		final ParserBase parserBase = new ParserBase(this);
		final Map<String, String> params = new HashMap<String, String>();
		
		params.put("introduction", mTxtIntroduce.getText().toString().trim());
		params.put("sex", newSex+"");
		params.put("jobType", newJob+"");
		// The region is sent as three separate parts, not as the joined display text.
		params.put("province", newProvince);
		params.put("city", newCity);
		params.put("area", newArea);
		params.put("address", mTxtAddress.getText().toString().trim());
		params.put("email", mTxtEmail.getText().toString().trim());
		params.put("bank", mTxtBank.getText().toString().trim());
		params.put("bankAccount", mTxtCardNum.getText().toString().trim());
		
		RequestParamsUtils.setRequestParams(this, params, "changePersonInfoSubmit", true, parserBase,
				this, new ResErrorListener(this, "changePersonInfoSubmit", this));
	}
	
	@Override
	public void onBackPressed() {
		this.doProcessBackKey();
		this.finish();
	}
	
}
