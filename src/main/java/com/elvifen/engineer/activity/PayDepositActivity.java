/*
 * Lets the engineer pay a deposit through the Alipay SDK. Pressing the pay button sends a
 * "toAliPay" request. onResCallback takes the order id from the reply, and startPay builds and
 * signs the Alipay order string, runs PayTask.pay on a new thread and posts the result to
 * mHandler. mHandler reads the result status; on "9000" it calls paySuccess, which broadcasts a
 * pay-success action and stores moneyAuth as "1" for the logged-in phone in the local database.
 * The intent's authState decides whether the button is enabled, and the underlined introduction
 * opens an explanatory dialog.
 */
package com.elvifen.engineer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elvifen.engineer.R;
import com.elvifen.engineer.alipay.AlipayUtil;
import com.elvifen.engineer.alipay.PayResult;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PayBondParser;
import com.elvifen.engineer.response.GetPayBondRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
* @ClassName: PayDepositActivity 
* @Description: 支付保证金
 */
public class PayDepositActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {
	/**
	 * The what code the payment thread uses to hand the SDK result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int PAY_TYPE = 0;//默认支付宝支付
	private TextView mTxtPayIntroduce;
	private Button mBtnPay;
	/**
	 * Read from the intent, default -1. A value of 0 enables the button, 1 disables it with the
	 * paid background, and any other value leaves the layout's defaults.
	 */
	private int authState;
	/**
	 * Sent as payMoney and divided by 100 for the Alipay order amount; initView sets it again from
	 * PackageUtil.ENV.
	 */
	private int PAY_MONEY = 100000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authState = getIntent().getIntExtra("authState", -1);
		initView();
	}
	
	private void initView() {
		// ENV 0 keeps 100000 and any other value uses 1. startPay then formats 100000/100f as
		// "1000.0" and 1/100f as "0.01".
		if(PackageUtil.ENV == 0) {
			PAY_MONEY = 100000;
		} else {
			PAY_MONEY = 1;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pay_deposit_layout, null);
		setActivityContent(view);
		mTxtPayIntroduce = (TextView) view.findViewById(R.id.deposit_introduce);
		mTxtPayIntroduce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mTxtPayIntroduce.getPaint().setAntiAlias(true);
		mBtnPay = (Button) view.findViewById(R.id.btn_pay);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("保证金认证");
		if (authState == 0) {
			mBtnPay.setEnabled(true);
			mBtnPay.setBackgroundResource(R.drawable.baojia_bt);
		} else if (authState == 1) {
			mBtnPay.setEnabled(false);
			mBtnPay.setBackgroundResource(R.drawable.btn_payed_success);
		}
		showHideLoadingView(0);
		mBtnPay.setOnClickListener(this);
		mTxtPayIntroduce.setOnClickListener(this);
		mTxtPayIntroduce.setOnClickListener(this);
	}
	
	//获取支付保证金订单号
	private void getPayDepositInfo() {
		// The dialog stays up until onResCallback dismisses it, on either a failed or a successful
		// reply.
		showProgressDialog("正在处理···");
		ParserBase parser = new PayBondParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("payType", PAY_TYPE+"");
		map.put("payMoney", PAY_MONEY+"");
		String action = "toAliPay";
		RequestParamsUtils.setRequestParams(this, map, action, true, parser, 
				this, new ResErrorListener(this, action, this));
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though the payment thread posts to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the SDK result string. Only "9000" records success through
				// paySuccess; "8000" only reports that the result is still being confirmed, and
				// every other status reports failure.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paySuccess();
					Toast.makeText(PayDepositActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayDepositActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(PayDepositActivity.this, "支付失败", 
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayDepositActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	private void startPay(String orderId) {
		// An empty order id from the server stops the payment before anything is signed.
		if (TextUtils.isEmpty(orderId)) {
			Toast.makeText(this, "订单号错误！", Toast.LENGTH_SHORT).show();
		} else {
			// 订单
			String orderInfo = AlipayUtil.getOrderInfo("支付保证金", "工程师通过支付保证金进行认证", 
					String.valueOf(PAY_MONEY/100f), orderId);
			// 对订单做签名
			String sign = AlipayUtil.sign(orderInfo);
			// The signature is URL-encoded as UTF-8 before being quoted into payInfo; if encoding
			// throws, the raw signature is used unchanged.
			try {
				// 对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ AlipayUtil.getSignType();
			// PayTask.pay blocks until the Alipay flow ends, so its result string comes back to
			// the main thread only through mHandler with SDK_PAY_FLAG.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayDepositActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 在子线程中调用支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The underlined introduction shows the explanation dialog, and the pay button starts the
		// order request that leads to startPay.
		case R.id.deposit_introduce: {
			showeDepositDialog();
			break;
		}
		case R.id.btn_pay: {
			getPayDepositInfo();
			break;
		}
		default:
			break;
		}
	}
	
	private void paySuccess() {
		// Other components learn of the payment from this broadcast; the local database is then
		// updated for the current login's phone.
		Intent intent = new Intent("com.elvifen.engineer.action.PAY_SUCCESS");
		sendBroadcast(intent);
		LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
		int state = 1;//支付保证金成功
		DBAccesser.getInstance(this).updateEngineerInfo(loginInfo.getPhone(), 
				"moneyAuth", String.valueOf(state)); 
	}
	
	@Override
	public void onResCallback(String actionName, ResponseBase response) {
		// A result of 0 counts as failure and only shows the server message. Otherwise, for
		// "toAliPay", the parser must yield a GetPayBondRes carrying the order id.
		if (response.getResult() == 0) {
			dismissProgressDialog();
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else if (actionName.equals("toAliPay")) {
			dismissProgressDialog();
			GetPayBondRes res = (GetPayBondRes) response;
			startPay(res.getOrderId());
		}
	}
	
	//显示保证金说明对话框
	private void showeDepositDialog() {
		Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
		View lay = initLogoutDialog(dialog);
		dialog.setContentView(lay);
		int wh[] = CommonUtil.getScreenWH(this);
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		// The dialog is 80% of the screen width; for example, 1080 pixels gives 864.
		ps.width = (int) (wh[0] * 0.8);
		// The content is set again with the changed attributes so that the new width takes effect.
		dialog.setContentView(lay, ps);
		dialog.show();
	}
	
	/**
	 * Reuses the logout dialog layout with the deposit text, hides its cancel button and makes OK
	 * simply cancel the dialog.
	 */
	private View initLogoutDialog(Dialog dialog) {
		View lay = LayoutInflater.from(this).inflate(R.layout.logout_dialog, null);
		final Dialog finalDialog = dialog;
		View okView = lay.findViewById(R.id.quit_ok);
		TextView mContentView = (TextView) lay.findViewById(R.id.logout_content);
		mContentView.setText(R.string.deposit_description);
		View mCancelView = lay.findViewById(R.id.quit_cancel);
		mCancelView.setVisibility(View.GONE);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finalDialog.cancel();
			}
		});
		return lay;
	}
}
