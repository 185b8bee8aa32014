/*
 * Shows the logged-in engineer's profile screen. It first fills the header from the user row
 * cached in the local database under the login phone, then requests centerIndex from the server
 * and overwrites those views with the reply. Tapping the avatar opens an image picker, and the
 * chosen file is shown at once, saved as localImage and uploaded by an ImageUploadTask. The
 * returned URL is then sent with a changeHeadImage request, after which it is stored as headImage
 * and an update broadcast goes out. Server replies arrive in onResCallback keyed by request name,
 * upload results arrive in onPostExecute, and a receiver registered in onCreate and removed in
 * onDestroy reacts to payment and withdrawal broadcasts.
 */
package com.elvifen.engineer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.listener.IAsyncTaskListener;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PersonCenterParser;
import com.elvifen.engineer.response.GetPersonalCenterRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.UploadImgRes;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.ImageUploadTask;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener,
		IAsyncTaskListener<Integer, ResponseBase> {

	/**
	 * Image file prepared for the picker. It is kept across recreation through the saved state,
	 * replaced by the resolved gallery path, and deleted when a result carries no data or the file
	 * is empty.
	 */
	private File mImgFile;
	private ImageView mUserHead;
	private TextView mTxtName;
	private View mViewAuth;

	private ImageView mImgID;
	private ImageView mImgCertificate;
	private ImageView mImgDeposit;
	private TextView mTxtGoodComment;
	private TextView mTxtGeneralComment;
	private TextView mTxtBadComment;
	private TextView mTransactionNum;
	private TextView mTransactionAmount;
	private TextView wallet_money;

	private ImageView mImgNewMsg;

	private View mViewMsg;
	private View mViewWallet;
	private View mViewService;
	private View mViewExperience;
	private View mViewShare;
	private View mViewSetting;

	/**
	 * Invitation code from the cached or server user info; it stays null until one of them
	 * supplies it, and is handed to the share screen as is.
	 */
	private String mInviteCode;

	private ImageUploadTask mUploadTask;

	/**
	 * Server URL returned by the upload; it is written to the local database as headImage only
	 * after changeHeadImage succeeds.
	 */
	private String mHeadImageUrl = "";

	private PayDepositSucReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the prepared file before the views are built, so a picker result delivered to
		// the recreated activity can still find it.
		if (savedInstanceState != null && savedInstanceState.containsKey("imgFile")) {
			mImgFile = new File(savedInstanceState.getString("imgFile"));
		}
		registerReceiver();
		// Local data is shown first by initView, then getPersonInfo replaces it once the server
		// answers.
		initView();
		getPersonInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's answer may reach a recreated activity, which needs the prepared file.
		if (mImgFile != null) {
			outState.putString("imgFile", mImgFile.getAbsolutePath());
		}
	}

	private void registerReceiver() {
		mReceiver = new PayDepositSucReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvifen.engineer.action.PAY_SUCCESS");
		filter.addAction("com.elvifen.engineer.action.WITHDRAWAL_SUCCESS");
		registerReceiver(mReceiver, filter);
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.personal_info, null);
		setActivityContent(view);

		mUserHead = (ImageView) view.findViewById(R.id.user_head_pic);
		mTxtName = (TextView) view.findViewById(R.id.txt_user_name);
		mViewAuth = view.findViewById(R.id.lay_auth);
		mImgID = (ImageView) view.findViewById(R.id.img_id);
		mImgCertificate = (ImageView) view.findViewById(R.id.img_certificate);
		mImgDeposit = (ImageView) view.findViewById(R.id.img_deposit);
		mTxtGoodComment = (TextView) view.findViewById(R.id.good_comment);
		mTxtGeneralComment = (TextView) view.findViewById(R.id.general_comment);
		mTxtBadComment = (TextView) view.findViewById(R.id.bad_comment);
		mTransactionNum = (TextView) view.findViewById(R.id.txt_transaction_num);
		mTransactionAmount = (TextView) view
				.findViewById(R.id.txt_transaction_amount);
		wallet_money = (TextView)findViewById(R.id.wallet_money);
		mImgNewMsg = (ImageView) view.findViewById(R.id.img_new_msg);

		mViewMsg = view.findViewById(R.id.layout_msg);
		mViewWallet = view.findViewById(R.id.layout_wallet);
		mViewService = view.findViewById(R.id.layout_service);
		mViewExperience = view.findViewById(R.id.layout_experience);
		mViewShare = view.findViewById(R.id.layout_share);
		mViewSetting = view.findViewById(R.id.layout_setting);

		mUserHead.setOnClickListener(this);
		mViewMsg.setOnClickListener(this);
		mViewService.setOnClickListener(this);
		mViewWallet.setOnClickListener(this);
		mViewExperience.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewSetting.setOnClickListener(this);
		mViewAuth.setOnClickListener(this);

		mBackView.setVisibility(View.VISIBLE);
		showHideLoadingView(0);
		mTxtTitle.setText("个人中心");
		setInitData();
	}

	/**
	 * 获取本地保存的登录用户信息，设置到相应视图
	 */
	private void setInitData() {
		String phone = LoginProfile.getLoginInfo(this).getPhone();
		UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(phone);
		
		// The new-message dot stays hidden until a server reply reports a new message; when no
		// cached user exists, the views keep their layout defaults.
		mImgNewMsg.setVisibility(View.GONE);

		if (userInfo != null) {
			mInviteCode = userInfo.getInvitationCode();
			setBaseViewData(userInfo);
		}
	}

	/**
	 * 设置个人信息头部视图数据
	 * 
	 * @param userInfo
	 */
	private void setBaseViewData(UserInfo userInfo) {
		String url = userInfo.getHeadImage();
		if (!TextUtils.isEmpty(url)) {
			EImageLoader.getImageLoader(this).displayImage(url, mUserHead);
		} else {
			mUserHead.setImageResource(R.drawable.login_default_head_pic);
		}
		mTxtName.setText(userInfo.getNickname());
		setAuthState(userInfo);
		mTxtGoodComment.setText(userInfo.getPraise() + "\n" + "好评");
		mTxtGeneralComment.setText(userInfo.getGeneral() + "\n" + "一般");
		mTxtBadComment.setText(userInfo.getPoor() + "\n" + "差评");
		mTransactionNum.setText(userInfo.getVolume()+"");
		mTransactionAmount.setText(userInfo.getAmount()+"");
		wallet_money.setText(CommonUtil.getFormatMoney(userInfo.getMoney()));
	}
	
	private void getPersonInfo() {
		ParserBase parser = new PersonCenterParser(this);

		// The reply is routed to onResCallback under the key centerIndex, which casts it to
		// GetPersonalCenterRes.
		RequestParamsUtils.setRequestParams(this, null, "centerIndex",
				true, parser, this, new ResErrorListener(this,
						"centerIndex", this));
	}
	
	private void changeHeadImage(String headUrl) {
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("headImage", headUrl);
		// Called only from onPostExecute with the uploaded file's URL; the progress dialog stays
		// open until this reply reaches onResCallback.
		RequestParamsUtils.setRequestParams(this, map, "changeHeadImage",
				true, parser, this, new ResErrorListener(this,
						"changeHeadImage", this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head_pic:
			// Keeps the file the picker will fill, so onActivityResult can display and upload it.
			mImgFile = SelectImageUtil.setImage(this);
			break;

		case R.id.lay_auth:
			IntentUtil.gotoCertificationInfoActivity(this);
			break;

		case R.id.layout_msg:
			mImgNewMsg.setVisibility(View.GONE);
			IntentUtil.gotoMessageActivity(this);
			break;

		case R.id.layout_wallet:
			IntentUtil.gotoWalletDetailActivity(this);
			break;

		case R.id.layout_service:
			IntentUtil.gotoWebBrowserActivity(this,"活动","http://www.activity.example/wx/advertise/engineer/newservice.html");
			break;

		case R.id.layout_experience:
			IntentUtil.gotoMyProjectActivity(this);
			break;

		case R.id.layout_share:
			IntentUtil.gotoShareActivity(this, mInviteCode);
			break;

		case R.id.layout_setting:
			IntentUtil.gotoSettingActivity(this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == 10007) {
			// An OK result without data leaves the prepared file unused, so it is deleted and
			// nothing is uploaded.
			if (data == null) {
				if (mImgFile != null) {
					mImgFile.delete();
				}
			} else {
				int resCode = data.getIntExtra("reqCode", 0);
				// With 10008 the prepared file is used as is. With 10009 the returned URI is
				// resolved to a path, the prepared file is discarded, and mImgFile points at the
				// selected file instead.
				if (resCode == 10008) {
					setHeadPic(mImgFile);
				} else if (resCode == 10009) {
					String path = SelectImageUtil
							.getImgPathByUri(data.getData(), this);
					mImgFile.delete();
					if (path == null) {
						return;
					}
					mImgFile = new File(path);
					setHeadPic(mImgFile);
				}
				// The upload is tried for every OK result that carries data, whatever the reqCode,
				// unless the gallery path could not be resolved.
				uploadUserImage();
			}
		}
	}

	/**
	 * 设置头像
	 * 
	 * @param file
	 */
	private void setHeadPic(File file) {
		// The loader takes URIs, so the absolute path is wrapped in the file scheme; the same URI
		// is stored under localImage for the login phone.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(file
				.getAbsolutePath());
		EImageLoader.getImageLoader(this).displayImage(imageUrl, mUserHead);// 设置用户头像,file:///mnt/sdcard/image.png

		String phone = LoginProfile.getLoginInfo(this).getPhone();
		DBAccesser.getInstance(this).updateEngineerInfo(phone, "localImage",
				imageUrl);
	}

	/**
	 * 上传头像
	 */
	private void uploadUserImage() {
		// Only a non-empty file is uploaded, and the task reports back through onPostExecute
		// because this activity is its listener; a zero-length file is deleted and no dialog is
		// shown.
		if (mImgFile != null && mImgFile.length() > 0) {
			showProgressDialog("正在上传头像···");
			String fileKey = "file";
			String requestUrl = PackageUtil.UPLOAD_IMAGE_URL;
			mUploadTask = new ImageUploadTask(this, mImgFile.getAbsolutePath(),
					fileKey, requestUrl, null, this);
			mUploadTask.execute();
		} else if (mImgFile != null) {
			mImgFile.delete();
		}
	}

	/**
	 * 设置服务器传的个人信息头部视图数据
	 * 
	 * @param res
	 */
	private void setViewFromNetData(GetPersonalCenterRes res) {

		mInviteCode = res.getUserInfo().getInvitationCode();

		UserInfo userInfo = res.getUserInfo();
		// Only a flag of exactly 1 shows the dot; 0 or any other value hides it.
		if(userInfo.getIsNewMsg()==1){
			mImgNewMsg.setVisibility(View.VISIBLE);
		}else{
			mImgNewMsg.setVisibility(View.GONE);
		}
		
		setBaseViewData(userInfo);
	}

	/**
	 * 设置认证状态，0为未认证，非0为认证成功
	 * 
	 * @param userInfo
	 */
	private void setAuthState(UserInfo userInfo) {
		// Each of the three flags is tested against 0 on its own, so a nameAuth of 2 still shows
		// the verified icon.
		if (userInfo.getNameAuth() == 0) {
			mImgID.setImageResource(R.drawable.engineer_center_on_shiming);
		} else {
			mImgID.setImageResource(R.drawable.engineer_center_shiming);
		}

		if (userInfo.getSkillAuth() == 0) {
			mImgCertificate
					.setImageResource(R.drawable.engineer_center_unjineng);
		} else {
			mImgCertificate.setImageResource(R.drawable.engineer_center_jineng);
		}

		if (userInfo.getMoneyAuth() == 0) {
			mImgDeposit.setImageResource(R.drawable.engineer_center_unbaoz);
		} else {
			mImgDeposit.setImageResource(R.drawable.engineer_center_baoz);
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 is the failure path, where the server message is toasted. The exception is
		// a centerIndex reply with code -10001, which returns silently and leaves the cached data
		// on screen. A failed changeHeadImage also closes the upload dialog.
		if (response.getResult() == 0) {
			if (key.equals("changeHeadImage")) {
				dismissProgressDialog();
			}else if(key.equals("centerIndex")){
				if(response.getCode()==-10001){
					return;
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			// Any nonzero result counts as success.
			if (key.equals("centerIndex")) {
				GetPersonalCenterRes res = (GetPersonalCenterRes) response;
				setViewFromNetData(res);
			} else if (key.equals("changeHeadImage")) {
				dismissProgressDialog();
				Toast.makeText(this, "修改个人头像成功！", Toast.LENGTH_SHORT).show();
				// mHeadImageUrl holds the URL stored by onPostExecute; after it is saved for the
				// login phone, the broadcast announces the change to any registered receiver.
				String phone = LoginProfile.getLoginInfo(this).getPhone();
				DBAccesser.getInstance(this).updateEngineerInfo(phone,
						"headImage", mHeadImageUrl);

				Intent intent = new Intent(
						"com.elvifen.engineer.action.UPDATE_HEAD_PUC");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Upload progress is ignored; the dialog text stays fixed.
	 */
	@Override
	public void onProgressUpdate(Integer... percent) {

	}

	@Override
	public void onPostExecute(ResponseBase result) {
		UploadImgRes res = (UploadImgRes) result;
		// A nonzero result means the file was stored. The dialog stays open while changeHeadImage
		// runs, and the URL is kept for saving once that request succeeds.
		if (res.getResult() != 0) {
			changeHeadImage(res.getFileUrl());
			mHeadImageUrl = res.getFileUrl();
		} else {
			dismissProgressDialog();
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
			mUploadTask.cancel(true);
		}
		// Drops the finished task reference on either path.
		mUploadTask = null;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the receiver registered in onCreate, only if it was created.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Reacts to payment and withdrawal broadcasts while this activity exists, updating its views
	 * directly.
	 */
	private class PayDepositSucReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A paid deposit only switches the deposit icon locally, while a withdrawal refetches
			// the whole center data, so the wallet figures are redrawn from the reply.
			if (action.equals("com.elvifen.engineer.action.PAY_SUCCESS")) {
				mImgDeposit.setImageResource(R.drawable.engineer_center_baoz);
			} else if (action.equals("com.elvifen.engineer.action.WITHDRAWAL_SUCCESS")) {
				getPersonInfo();
			}
		}
	}
}
