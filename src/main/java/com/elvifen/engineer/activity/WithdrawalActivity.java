/*
 * Loads the balance and bank details, takes a whole-number amount and submits it as a withdrawal.
 * onCreate sends the withdrawals request, and onResCallback fills the bank fields and balance
 * through setViewData. The submit button runs withdrawal, which checks those fields and the amount
 * before sending withdrawalsSubmit. On success, withdrawalSuc builds a record of the withdrawal,
 * broadcasts an update action and returns the record to the caller under the extra "recordInfo"
 * before finishing. Typed amounts are multiplied by 100 to match balance, which is held in
 * hundredths.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.AccountRecordInfo;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.WithdrawalsParser;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.WithdrawalsRes;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName WithdrawalActivity
 * @Description 提现界面
 *
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener, ResCallbackListener{
	
	private EditText mEdtAmount; //提现的数量
	
	private Button mBtnWithdrawal;//确定提现按钮
	
	private TextView mTxtWarning,mTxtRemainMoney,mTxtUserName,mTxtBank,mTxtBankAccount;//文字
	
	/**
	 * Set only by setViewData; while it stays 0, every submit fails the balance check.
	 */
	private long balance = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getWithdrawalInfo();
	}
	/**
	 * 初始化显示界面
	 */
	private void initView(){
		View view = LayoutInflater.from(this).inflate(R.layout.withdrawal_layout, null);
		setActivityContent(view);
		mTxtRemainMoney = (TextView) view.findViewById(R.id.remainingsum);
		mTxtUserName = (TextView) view.findViewById(R.id.name);
		mTxtBank = (TextView) view.findViewById(R.id.open_on_account);
		mTxtBankAccount = (TextView) view.findViewById(R.id.card_number);
		mTxtWarning = (TextView) view.findViewById(R.id.txt_withdrawal_warn);
		mEdtAmount = (EditText) view.findViewById(R.id.please_insert_sum);  //请输入总额
		mBtnWithdrawal = (Button) view.findViewById(R.id.withdrawal);  //提现按钮
		
		mTxtTitle.setText("钱包提现");
		mBackView.setVisibility(View.VISIBLE);
		
		mBtnWithdrawal.setOnClickListener(this);
	}
	/**
	 * 获取提现信息
	 * 发起请求
	 */
	private void getWithdrawalInfo(){
		ParserBase parser = new WithdrawalsParser(this);
		// Sends no parameters; the response carries the balance and bank details.
		RequestParamsUtils.setRequestParams(this, null, "withdrawals", true, parser, this,
				new ResErrorListener(this, "withdrawals", this));
	}
	
	/**
	 * 提现请求
	 */
	public void withdrawal(){
		String strMoney = mEdtAmount.getText().toString().trim();
		String name = mTxtUserName.getText().toString().trim();
		String bank = mTxtBank.getText().toString().trim();
		String cardNum = mTxtBankAccount.getText().toString().trim();
		
		// These values come from text views that setViewData fills, so any bank detail missing
		// from the response blocks the withdrawal.
		if(TextUtils.isEmpty(name)||TextUtils.isEmpty(bank)||TextUtils.isEmpty(cardNum)){
			Toast.makeText(this, R.string.withdrawal_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(strMoney)){
			Toast.makeText(this, "请输入提现的金额！", Toast.LENGTH_SHORT).show();
		}else{
			long cashWithdrawal = Long.parseLong(strMoney);
			if(cashWithdrawal<=0){
				Toast.makeText(this, "提现的金额需大于0", Toast.LENGTH_SHORT).show();
			}else if(cashWithdrawal*100>balance){
				Toast.makeText(this, "您的余额不足！", Toast.LENGTH_SHORT).show();
			}else{
				showProgressDialog("正在处理···");
				ParserBase parser = new ParserBase(this);
				Map<String, String> map = new HashMap<String, String>();
				// The server receives the amount in hundredths, the same unit as balance.
				map.put("cashWithdrawal", ""+(cashWithdrawal*100));
				RequestParamsUtils.setRequestParams(this, map, "withdrawalsSubmit", true, parser, this,
						new ResErrorListener(this, "withdrawalsSubmit", this));
			}
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawal:  //提现按钮
			withdrawal();
			break;
		default:
			break;
		}
	}
	
	private void setViewData(WithdrawalsRes res) {
		// An empty bank field leaves its text view unchanged and turns the warning on. With all
		// three present, INVISIBLE hides the warning but keeps its space in the layout.
		boolean showWarning = false;
		
		balance = res.getMoney();
		mTxtRemainMoney.setText(CommonUtil.getFormatMoney(res.getMoney()));  //剩余总额
		
		if(TextUtils.isEmpty(res.getBankName())){
			showWarning = true;
		}else{
			mTxtUserName.setText(res.getBankName());
		}
		if(TextUtils.isEmpty(res.getBank())){
			showWarning = true;
		}else{
			mTxtBank.setText(res.getBank());
		}
		if(TextUtils.isEmpty(res.getBankAccount())){
			showWarning = true;
		}else{
			mTxtBankAccount.setText(res.getBankAccount());
		}
		
		if(showWarning){
			mTxtWarning.setVisibility(View.VISIBLE);
		}else{
			mTxtWarning.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Reads the amount again from the field, which still holds the submitted value, and converts
	 * it to hundredths as withdrawal does.
	 */
	private void withdrawalSuc(){
		String strMoney = mEdtAmount.getText().toString().trim();
		long money = Long.parseLong(strMoney)*100;
		
		AccountRecordInfo accountRecordInfo = new AccountRecordInfo();
		long time = System.currentTimeMillis();
		accountRecordInfo.setCreateTime(DateTimeUtils.getFormatTime(time,DateTimeUtils.FORMAT_LONG ));
		accountRecordInfo.setCreateTimeLong(time);
		accountRecordInfo.setInfo("提现");
		accountRecordInfo.setMoney(money);
		accountRecordInfo.setType(1);
		
		Intent intent = new Intent();
		intent.putExtra("recordInfo", accountRecordInfo);
		
		// Receivers of the action string are told to update, and the starting activity gets the
		// record through the result intent; WalletDetailActivity reads the same "recordInfo"
		// extra.
		sendBroadcastToUpdate();  //发送广播
		setResult(RESULT_OK, intent);
		finish();
	}
	private void sendBroadcastToUpdate(){
		Intent intent = new Intent("com.elvifen.engineer.action.WITHDRAWAL_SUCCESS");
		sendBroadcast(intent);
	}
	
	@Override
	public void onResCallback(String key, ResponseBase response) {
		// 做出相应的请求回来的响应
		if (response.getResult() == 0) {
			if (key.equals("withdrawalsSubmit")) {
				dismissProgressDialog(); //关闭进度框
			}else if (key.equals("withdrawals")) {
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if(key.equals("withdrawals")){
				WithdrawalsRes res = (WithdrawalsRes) response;
				showHideLoadingView(0);
				// The loading view is cleared before the fields are filled, so the form appears
				// only after the details arrive.
				setViewData(res);
			}
			if (key.equals("withdrawalsSubmit")) {
				dismissProgressDialog();
				Toast.makeText(this, "提现成功!", Toast.LENGTH_SHORT).show();
				// The activity finishes only after a successful submit; failures keep it open with
				// the amount still entered.
				withdrawalSuc();
			}
		}
	}
}
