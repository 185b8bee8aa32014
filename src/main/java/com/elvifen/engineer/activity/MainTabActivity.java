/*
 * Runs the engineer app's main screen, which has three fragment tabs, and ties together push
 * messages, chat login, the version check and location reporting. onCreate either clears the
 * session and goes to login when the stored login no longer matches the installed build, or it
 * registers PushReceiver, builds the tabs, starts the background requests and handles the launch
 * intent. Every network request reports back through onResCallback under its request key, and
 * delayed work runs through MyHandler under its message code. Push broadcasts, notification taps
 * and chat events all end up updating the order tab's unread marker and calling into
 * OrderFragment.
 */
package com.elvifen.engineer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.elvifen.engineer.R;
import com.elvifen.engineer.app.EngineerApplication;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.fragment.BaseFragment;
import com.elvifen.engineer.fragment.CompeteFragment;
import com.elvifen.engineer.fragment.FindFragment;
import com.elvifen.engineer.fragment.OrderFragment;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.parse.CheckVersionParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PersonCenterParser;
import com.elvifen.engineer.response.CheckVersionResponse;
import com.elvifen.engineer.response.GetPersonalCenterRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.service.UpdateApkService;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LocationUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.MD5;
import com.elvifen.engineer.util.NotificationUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.PushMsgManager;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.util.EMLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own request listener, tab-change listener and chat event listener, and as the
 * ICallback that receives location results in onCallback.
 */
public class MainTabActivity extends BaseFragmentActivity implements
		ResCallbackListener, TabHost.OnTabChangeListener, EMEventListener, ICallback {
	private static final String TAG = "MainTabActivity";
	/**
	 * Delay in milliseconds before message 11011 triggers the profile fetch.
	 */
	private final int TIME_PERSON_INFO = 2000;
	private LayoutInflater layoutInflater;
	/**
	 * fragmentArray, mImageViewArray and mTextviewArray are parallel by index: index 1 is
	 * CompeteFragment, index 2 is OrderFragment, and these indexes are hard-coded throughout this
	 * class.
	 */
	private Class fragmentArray[] = { FindFragment.class,
			CompeteFragment.class, OrderFragment.class };
	private int mImageViewArray[] = { R.drawable.tab_find_btn,
			R.drawable.tab_rob_order_btn, R.drawable.tab_project_btn };
	private ImageView mImgBid; // 抢/竞标按钮图标
	private ImageView mImgChatNewMsg; // 订单页签，是否有未读消息提示
	/**
	 * Loaded from R.array.main_menu in initView, and it needs at least three entries; each entry
	 * is both a tab label and that tab's tag, and onTabChanged compares against these tags.
	 */
	private String mTextviewArray[] = null;
	/**
	 * Stays null until a successful checkNewVersion response, and showOrHideUpgradeDialog does
	 * nothing while it is null.
	 */
	private CheckVersionResponse mCheckResponse = null; // 版本检测响应对象
	private String versionName; // 当前版本号

	/** 本地登录信息 */
	private LoginInfo mLoginInfo;
	/** 推送接收器，接收推送过来的消息等 */
	private PushReceiver mPushReceiver;
	/** 账号是否在别处登录 */
	public boolean isConflict = false;
	/**
	 * Set before the conflict dialog is built and never cleared here, so each activity instance
	 * shows that dialog at most once.
	 */
	private boolean isConflictDialogShow;
	/**
	 * Added at the end of the normal onCreate path and removed in onDestroy.
	 */
	private MyConnectionListener mConnectionListener;
	/**
	 * The upgrade dialog waits until this is true so that it does not appear while the loading
	 * screen is up; it is set either at launch or by the LOADING_HIDE broadcast.
	 */
	private boolean isLoadingHidden; // 启动页已隐藏，或者没有启动
	// 当前账号是否已被移除
	private boolean isCurrentAccountRemoved = false;
	/** 账号在别处登录提示框 */
	private android.app.AlertDialog.Builder conflictBuilder;
	/** 用户被删除提示框 */
	private AlertDialog.Builder accountRemovedBuilder;

	/**
	 * Static, so it is shared by every instance; it is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Same one-shot guard as isConflictDialogShow, for the account-removed dialog.
	 */
	private boolean isAccountRemovedDialogShow;

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 刷新友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		// When the session, version or environment check fails, the local login, the push alias
		// and the chat session are all cleared before going to login, and none of the receivers or
		// listeners below get registered.
		if (isEnvChanged()) {
			LoginProfile.logout(this);
			logoutAlias();
			DemoHXSDKHelper.getInstance().logout(false, null);
			IntentUtil.gotoLoginActivity(this);
			finish();
		} else {
			// initView must run before doOnCreateIntent, because the notification branches use
			// mImgChatNewMsg, which is only assigned while the tab indicators are built.
			registerReceiver();
			startLoadingActivity();
			initView(); // 初始化View
			checkNewVersion(); // 检测新版本
			setPushAliasAndTag(); // 设置极光推送的别名
			loginHxServer(); // 环信登录
			doOnCreateIntent();
			// A listener is added only on this path; onDestroy removes the same instance.
			mConnectionListener = new MyConnectionListener();
			EMChatManager.getInstance().addConnectionListener(mConnectionListener);
		}
	}

	private void startLoadingActivity() {
		// The loading screen is skipped if any one of the three launch flags is set. In that case
		// nothing will send LOADING_HIDE, so the flag is set here directly.
		if (!getIntent().getBooleanExtra("launch_normal", false)
				&& !getIntent().getBooleanExtra("fromAuth", false)
				&& !getIntent().getBooleanExtra("fromChat", false)) {
			Intent intent = new Intent(this, LoadingActivity.class);
			startActivity(intent);
		} else {
			isLoadingHidden = true;
		}
	}

	/**
	 * 判断会话是否失效，或者版本、环境是否已经更改
	 */
	private boolean isEnvChanged() {
		// Returns true if any of three checks fails: the session is no longer alive, the installed
		// versionCode differs from the stored one, or the build's ENV differs from the stored env.
		// For example, a stored versionCode of 5 with version 6 installed forces a logout after an
		// upgrade.
		mLoginInfo = LoginProfile.getLoginInfo(this);

		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean invalideSession = !CommonUtil.isSessionAlive(this);
		boolean newVersion = mLoginInfo.getVersionCode() != packInfo.versionCode;
		boolean newEnv = mLoginInfo.getEnv() != PackageUtil.ENV;
		return invalideSession || newEnv || newVersion;
	}

	private void doOnCreateIntent() {
		// Handles the launch intent in priority order: conflict, then account removed, then a
		// tapped notification. Unlike onNewIntent it does not refresh the order list, and it
		// ignores 12004, 12007, logout and fromChat.
		LogUtil.e("TAG", "---doOnCreateIntent()---");
		Intent intent = getIntent();
		if (intent != null) {
			// 环信账号冲突或被移除
			if (intent.getBooleanExtra("conflict", false)
					&& !isConflictDialogShow) {
				showConflictDialog();
			} else if (intent.getBooleanExtra("account_removed", false)
					&& !isAccountRemovedDialogShow) {
				showAccountRemovedDialog();
			}
			// 此种方式来自于通知栏
			else if (intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID,
					0) != 0) {
				int notificationId = intent.getIntExtra(
						JPushInterface.EXTRA_NOTIFICATION_ID, 0);
				switch (notificationId) {
				case 12001: // 客服回复
					IntentUtil.gotoMessageActivity(this);
					break;
				case 12002: // 排队提醒
					// parsePushJson returns an empty string for missing or bad JSON, and in that
					// case no queuing record is saved and the marker is left as it is.
					String orderId = parsePushJson(intent.getExtras()
							.getString(JPushInterface.EXTRA_EXTRA));
					// 保存排队记录，并显示未读提示
					if (!TextUtils.isEmpty(orderId)) {
						PushMsgManager.getInstance().savePushMsg(orderId,
								"queuing");
						mImgChatNewMsg.setVisibility(View.VISIBLE);
					}
					break;
				case 12003: // 竞标推送消息
					showNewMsgFlag(true);
					break;
				case 12005: // 客服聊天通知消息，不做处理
					break;
				}
			}
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		// Registered in onCreate rather than onResume, so these broadcasts are handled even while
		// the activity is in the background, until onDestroy unregisters the receiver.
		mPushReceiver = new PushReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("com.elvifen.engineer.action.PUSH_MSG");
		filter.addAction("com.elvifen.engineer.action.PUSH_KICK");
		filter.addAction("com.elvifen.engineer.action.CONNECTION_CONFLICT");
		filter.addAction("com.elvifen.engineer.action.ACCOUNT_REMOVED");
		filter.addAction("com.elvifen.engineer.action.UPDATE_HEAD_PUC");
		filter.addAction("com.elvifen.engineer.action.LOADING_HIDE");
		registerReceiver(mPushReceiver, filter);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Passes this as both the context and the callback, so location results arrive in
		// onCallback.
		LocationUtil.startLocationService(this, this);
		// 获取抢/竞标图标
		mImgBid = (ImageView) findViewById(R.id.img_tab_bid);
		// mLayBack, mImageBack, mHeadPic and mTabHost are inherited from BaseFragmentActivity and
		// must already be bound when this runs.
		mLayBack.setVisibility(View.VISIBLE);
		mImageBack.setVisibility(View.GONE);
		// 设置头像
		mHeadPic.setVisibility(View.VISIBLE);
		setEngineerHeadPic();
		mTextviewArray = getResources().getStringArray(R.array.main_menu);
		layoutInflater = LayoutInflater.from(this);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		// Each tab's tag is its text label, and getTabItemView(2) is where mImgChatNewMsg gets
		// assigned.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabHost.setOnTabChangedListener(this);
		// The app opens on tab 1, the compete tab.
		mTabHost.setCurrentTab(1);

		// The handler must exist before startCountdown and the delayed posts. It holds the
		// activity only weakly, and onDestroy later sets it to null.
		mHandler = new MyHandler(this);
		startCountdown();

		// 2秒后，拉取一下用户信息
		mHandler.sendEmptyMessageDelayed(11011, TIME_PERSON_INFO);
	}

	/**
	 * 工程师头像单独随时更新，不等回调
	 */
	private void setEngineerHeadPic() {
		// Shows the cached head image for the logged-in phone. It does nothing if there is no
		// local record or the URL is empty. It runs at start, after the profile response and on
		// the UPDATE_HEAD_PUC broadcast.
		UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(
				mLoginInfo.getPhone());
		if (userInfo != null) {
			String headPic = userInfo.getHeadImage();
			if (!TextUtils.isEmpty(headPic)) {
				EImageLoader.getImageLoader(this).displayImage(headPic, mHeadPic);
			}
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getPersonInfo() {
		// The result comes back in onResCallback under "centerIndex", where it is written to the
		// database and the head picture is refreshed.
		ParserBase parser = new PersonCenterParser(this);
		RequestParamsUtils.setRequestParams(this, null, "centerIndex", true,
				parser, this, new ResErrorListener(this, "centerIndex", this));
	}

	/**
	 * 检测新版本
	 */
	private void checkNewVersion() {
		// These stay empty strings if the package lookup fails, and the request is still sent with
		// them.
		String versionNum = "";
		String packageName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionNum = String.valueOf(packInfo.versionCode);
			packageName = packInfo.packageName;
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ParserBase parser = new CheckVersionParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("packageName", packageName);
		map.put("versionNum", versionNum);
		// The result comes back in onResCallback under "checkNewVersion"; failures there produce
		// no toast.
		RequestParamsUtils.setRequestParams(this, map, "checkNewVersion", true,
				parser, this,
				new ResErrorListener(this, "checkNewVersion", this));
	}

	/**
	 * 注销别名
	 */
	private void logoutAlias() {
		// Setting an empty alias unbinds this device from the account's push alias. The result is
		// only logged and is never retried.
		JPushInterface.setAliasAndTags(getApplicationContext(), "",
				null,
				new TagAliasCallback() {
					public void gotResult(int code, String alias, Set<String> tags) {
						String logs;
						switch (code) {
						case 0:
							logs = "Set tag and alias success";
							break;
						case 6002:
							logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
							break;
						default:
							logs = "Failed with errorCode = " + code;
						}
						LogUtil.e(TAG, logs);
					}
				});
	}

	/**
	 * 设置推送别名和标签
	 */
	private void setPushAliasAndTag() {
		LogUtil.e(TAG, "---setPushAliasAndTag()---mLoginInfo.isSetAlias() = "
				+ mLoginInfo.isSetAlias());
		// Runs only while the stored login says no alias has been set. Success saves the flag so
		// later launches skip this. Code 6002 reposts message 11001 for 60000 ms later, and that
		// message calls this method again. Any other code is only logged.
		if (!mLoginInfo.isSetAlias()) {
			final String alias = PackageUtil.JPUSH_ALIAS_PREFIX
					+ mLoginInfo.getPhone();
			JPushInterface.setAliasAndTags(getApplicationContext(), alias,
					null,
					new TagAliasCallback() {
						public void gotResult(int code, String alias, Set<String> tags) {
							String logs;
							switch (code) {
							case 0:
								logs = "Set tag and alias success";
								mLoginInfo.setSetAlias(true);
								LoginProfile.setLoginInfo(MainTabActivity.this,
										mLoginInfo);
								break;
							case 6002:
								logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
								// 如果极光设置失败，1分钟后再次尝试
								if (mHandler != null)
									mHandler.sendMessageDelayed(mHandler.obtainMessage(
											11001, alias), 60 * 1000);
								break;
							default:
								logs = "Failed with errorCode = " + code;
							}
							LogUtil.e(TAG, logs);
						}
					});
		}
	}

	/**
	 * 获取本地环信账号，自动登录到环信聊天服务器
	 */
	private void loginHxServer() {
		// 环信聊天服务器登录的用户名
		final String currentUsername = PackageUtil.HX_ENGINEER_PREFIX + mLoginInfo.getPhone();
		// 环信聊天服务器登录的密码
		final String currentPassword = MD5.getMD5(mLoginInfo.getPassword());
		// The chat username is the HX prefix plus the phone number, and the password is the MD5 of
		// the stored password. Login is skipped when already logged in, and it is skipped with a
		// toast when there is no network.
		boolean isLogin = DemoHXSDKHelper.getInstance().isLogined();
		LogUtil.e(TAG, "---currentUsername = " + currentUsername);
		if (isLogin) {
			LogUtil.e("已经成功登录，不需要再次登录");
		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else {
			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(currentUsername, currentPassword,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							LogUtil.e("---登录环信server成功");
							// 保存环信账号
							EngineerApplication.getInstance().setUserName(
									currentUsername);
							EngineerApplication.getInstance().setPassword(
									currentPassword);
							// If loading groups or conversations throws, the chat session is
							// logged out on the UI thread and the nickname update is skipped.
							try {
								// 加载所有本地群和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								// 加载群组或会话失败，退出环信登录
								runOnUiThread(new Runnable() {
									public void run() {
										DemoHXSDKHelper.getInstance().logout(
												true, null);
										LogUtil.e(TAG, "登录环信server失败");
									}
								});
								return;
							}
							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											EngineerApplication.currentUserNick
													.trim());
							// A failed nickname update is only logged and does not undo the login.
							if (!updatenick) {
								Log.e(TAG,
										"update current user nick fail");
							}
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(final int code, final String message) {
							// Moves to the UI thread before acting on the error code.
							runOnUiThread(new Runnable() {
								public void run() {
									LogUtil.e(TAG, "---登录失败--code =  "
											+ code + " message = " + message);
									// Code -1005 starts a server-side chat password reset; when
									// that succeeds, onResCallback calls loginHxServer again.
									if (code == -1005) {
										// 重置密码
										resetEaseMobPwd();
									}
								}
							});
						}
					});
		}
	}

	/**
	 * 重置环信密码
	 */
	private void resetEaseMobPwd() {
		LogUtil.e(TAG, "---resetEaseMobPwd()---");
		// Uses the plain ParserBase because only the result code matters; success is handled under
		// "resetEasemobPassword".
		ParserBase parser = new ParserBase(this);
		RequestParamsUtils.setRequestParams(this, null,
				"resetEasemobPassword", true, parser, this,
				new ResErrorListener(this, "resetEasemobPassword",
						this));
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// The index must be 0 to 2 to match the parallel arrays. Index 1 hides its label, and
		// index 2 stores its unread-dot view in mImgChatNewMsg for later use.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		// 去掉底下的抢标文字
		if (index == 1) {
			textView.setVisibility(View.GONE);
		}
		// 订单页签上的未读消息提示
		if (index == 2) {
			mImgChatNewMsg = (ImageView) view
					.findViewById(R.id.img_new_chat_msg);
		}

		imageView.setImageResource(mImageViewArray[index]);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	/**
	 * 刷新定时器
	 */
	private void refreshCountdown() {
		// Updates the countdown in every CompeteFragment and OrderFragment, then starts the
		// inherited countdown again, so the refresh keeps repeating until onDestroy cancels it.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (list != null && list.size() >= 0) {
			for (Fragment f : list) {
				if (f instanceof CompeteFragment || f instanceof OrderFragment) {
					((BaseFragment) f).updateCountdown();
				}
			}
			startCountdown();
		}
	}

	/**
	 * 显示或者隐藏升级提示框
	 */
	private void showOrHideUpgradeDialog() {
		// Shows the dialog only when the response exists and its update status is 1; a null
		// response or any other status does nothing. It is called both from the version response
		// and from LOADING_HIDE, so whichever of the two happens later shows the dialog.
		if (mCheckResponse == null) {
		} else if (mCheckResponse.getUpdateStatus() == 1) {
			showUpgradeDialog();
		}
	}

	private void showUpgradeDialog() {
		// The width is set to 80% of the screen width, for example 864 px on a 1080 px wide
		// screen, and the content view is set again with those layout params.
		final Dialog dialog = new Dialog(this,
				R.style.engineer_NoFullScreenDialog);
		View lay = initDialogView(dialog);
		dialog.setContentView(lay);
		int[] screenWH = CommonUtil.getScreenWH(this);
		WindowManager.LayoutParams layoutParams = dialog
				.getWindow().getAttributes();
		layoutParams.width = (int) (screenWH[0] * 0.8);
		dialog.setContentView(lay, layoutParams);
		dialog.show();
	}

	private View initDialogView(final Dialog dialog) {
		// Reads mCheckResponse, so it may only be called after a successful version check. Upgrade
		// starts the download and closes the dialog; cancel only closes it.
		View lay = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog,
				null);
		TextView newVersion = (TextView) lay.findViewById(R.id.new_version);
		TextView oldVersion = (TextView) lay
				.findViewById(R.id.current_version);
		TextView updateContent = (TextView) lay
				.findViewById(R.id.update_content);
		Button btnUpgrade = (Button) lay.findViewById(R.id.btn_upgrade);
		Button btnCancel = (Button) lay.findViewById(R.id.cancel_upgrade);
		newVersion
				.setText("最新版本：" + mCheckResponse.getServerVersionShow());
		oldVersion.setText("当前版本：" + versionName);
		updateContent.setText(mCheckResponse.getDes());
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return lay;
	}

	/**
	 * 开始下载最新版本的app
	 */
	private void startDownload() {
		// The download URL from the version response is passed to UpdateApkService as "apk_url".
		Intent intent = new Intent(this, UpdateApkService.class);
		intent.putExtra("apk_url", mCheckResponse.getUrl());
		startService(intent);
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// 不成功时，弹出提示信息，但检测版本和上传位置的不弹出提示信息
		if (response.getResult() == 0) {
			if (!key.equals("checkNewVersion") && !key.equals("reportLngLat")) {
				Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		} else {// 说明请求成功，具体可以根据请求来区分
			if (key.equals("checkNewVersion")) {
				mCheckResponse = (CheckVersionResponse) response;
				// If the loading screen is still up, the response is only stored, and LOADING_HIDE
				// shows the dialog later.
				if (isLoadingHidden) {
					showOrHideUpgradeDialog();
				}
			} else if (key.equals("centerIndex")) {
				GetPersonalCenterRes res = (GetPersonalCenterRes) response;
				String phone = mLoginInfo.getPhone();
				UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(
						phone);
				// Both branches replace the stored profile with the server copy tagged with the
				// local phone; the boolean passed is true only when no local record existed
				// before.
				if (userInfo == null) {
					userInfo = res.getUserInfo();
					userInfo.setPhone(phone);
					DBAccesser.getInstance(this).saveEngineerInfo(userInfo,
							true);
				} else {
					userInfo = res.getUserInfo();
					userInfo.setPhone(phone);
					DBAccesser.getInstance(this).saveEngineerInfo(userInfo,
							false);
				}
				setEngineerHeadPic();
			} else if (key.equals("reportLngLat")) {
				LogUtil.e(TAG, "---上传位置信息成功");
			} else if (key.equals("resetEasemobPassword")) {
				LogUtil.e(TAG, "---重置环信密码成功");
				// 继续登录环信
				loginHxServer();
			}
		}
	}

	@Override
	protected void onResume() {
		// The unread refresh is skipped once a conflict or removal dialog has been shown. Chat
		// event listening and the helper's activity stack entry are added here and undone in
		// onStop.
		super.onResume();
		isForeground = true;
		JPushInterface.onResume(this);
		if (!isConflict && !isCurrentAccountRemoved) {
			updateChatUnreadFlag();
		}

		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);

		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });

	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
	}

	@Override
	public void onStop() {
		// Mirrors onResume, so chat events reach onEvent only while the activity is between
		// onResume and onStop.
		super.onStop();
		// unregister this event listener when this activity enters the
		// background
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending alias retry, cancels the countdown, unregisters the receiver and
		// chat listener, and stops location. mHandler is set to null last, so later SDK callbacks
		// that check it stop posting.
		LogUtil.e(TAG, "---onDestroy()---");
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeMessages(11001);
			cancelCountdown();
		}
		if (mPushReceiver != null) {
			unregisterReceiver(mPushReceiver);
		}
		EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
		LocationUtil.stopLocationService();
		mHandler = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e(TAG, "----onNewIntent()--");
		// 环信账号冲突或被移除
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// 此种方式来自于通知栏
		else if (intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0) != 0) {
			Bundle bundle = intent.getExtras();
			// Reads the same notification ID again, this time from the bundle.
			int notificationId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			switch (notificationId) {
			case 12001: // 客服回复
				IntentUtil.gotoMessageActivity(this);
				break;
			case 12002: // 排队提醒
				String orderId = parsePushJson(intent.getExtras().getString(
						JPushInterface.EXTRA_EXTRA));
				// 保存排队记录，并显示未读提示
				if (!TextUtils.isEmpty(orderId)) {
					PushMsgManager.getInstance().savePushMsg(orderId, "queuing");
					mImgChatNewMsg.setVisibility(View.VISIBLE);
				}
				// 假如正好在竞标页面，需要立刻刷新页面
				if (mTabHost.getCurrentTab() == 2) {
					notifyBiddingRefresh(orderId, true);
				}
				break;
			case 12003: // 竞标推送消息
				showNewMsgFlag(true);
				// 假如正好在竞标页面，需要立刻刷新页面
				if (mTabHost.getCurrentTab() == 2) {
					notifyBiddingRefresh(parsePushJson(bundle
							.getString(JPushInterface.EXTRA_EXTRA)), false);
				}
				break;
			case 12004: // 被踢，通知刷新列表，将此单从列表中移除
				showNewMsgFlag(true);
				notifyBiddingKicked(bundle
						.getString(JPushInterface.EXTRA_EXTRA));
				break;
			case 12005: // 客服聊天通知消息，不做处理
				break;
			case 12007: // 退款通知
				showNewMsgFlag(true);
			}
		}
		// 来自退出动作后重新启动的Intent
		else if (intent.getBooleanExtra("logout", false)) {
			// A logout relaunch sends the user to login and closes this screen.
			IntentUtil.gotoLoginActivity(this);
			finish();
		}
		// 从聊天页面切回订单列表页面，刷新一下当前竞标状态
		else if (intent.getBooleanExtra("fromChat", false)) {
			// Switches to the order tab first so that the OrderFragment exists before it is asked
			// to refresh.
			mTabHost.setCurrentTab(2);
			refreshBiddingListAfterWinbid();
		}
	}

	/**
	 * 解析推送的json，返回orderId，解析失败时返回空字符串
	 */
	private String parsePushJson(String json) {
		// Returns "" for null or empty input, invalid JSON, or a missing or null orderId. For
		// example, {"orderId":"123"} gives "123", and {"orderId":null} gives "".
		String orderId = "";
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				if (!jsonObject.isNull("orderId")) {
					orderId = jsonObject.getString("orderId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				orderId = "";
			}
		}
		return orderId;
	}

	/**
	 * 通知竞标界面刷新列表
	 * 
	 * @param orderId
	 *            订单ID，为空时不刷新
	 * @param queueToBid
	 *            用来标识此订单是由排队状态转为竞标状态那一刻的推送
	 */
	private void notifyBiddingRefresh(String orderId, boolean queueToBid) {
		// Calls the first OrderFragment found in the fragment manager; if that tab has not been
		// created yet, nothing happens.
		if (!TextUtils.isEmpty(orderId)) {
			List<Fragment> list = getSupportFragmentManager().getFragments();
			Fragment fragment = null;
			for (Fragment f : list) {
				if (f instanceof OrderFragment) {
					fragment = f;
					break;
				}
			}
			if (fragment != null) {
				((OrderFragment) fragment).refreshListView(orderId, queueToBid);
			}
		}
	}

	/**
	 * 通知竞标界面，被踢了，刷新列表
	 * 
	 * @param json
	 *            推送附带的json
	 */
	private void notifyBiddingKicked(String json) {
		// Takes the raw push JSON and extracts the orderId itself; if the JSON is empty or has no
		// orderId, nothing is notified.
		if (!TextUtils.isEmpty(json)) {
			String orderId = parsePushJson(json);
			if (!TextUtils.isEmpty(orderId)) {
				List<Fragment> list = getSupportFragmentManager().getFragments();
				Fragment fragment = null;
				for (Fragment f : list) {
					if (f instanceof OrderFragment) {
						fragment = f;
						break;
					}
				}
				if (fragment != null) {
					((OrderFragment) fragment).notifyKicked(orderId);
				}
			}
		}
	}

	/**
	 * 中标后，上次位于聊天页面，返回时，刷新一下订单列表
	 */
	private void refreshBiddingListAfterWinbid() {
		// Does nothing when no OrderFragment has been created yet.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		Fragment fragment = null;
		for (Fragment f : list) {
			if (f instanceof OrderFragment) {
				fragment = f;
				break;
			}
		}
		if (fragment != null) {
			((OrderFragment) fragment).refreshBiddingListAfterWinbid();
		}
	}

	/**
	 * 根据内容类型处理推送消息：排队、竞标、被踢、下单、退款
	 * 
	 * @param bundle
	 */
	private void processPushMsg(Bundle bundle) {
		// Dispatches on the push content type. "queuing" saves a local record and shows the
		// order-tab marker; "bid", "kick" and "refund" show the inherited new-message flag;
		// "order" posts a system notification. Other types are ignored. These cases correspond to
		// the notification IDs handled in onNewIntent.
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		// 排队，保持本地记录
		if (contentType.equals("queuing")) {
			String orderId = parsePushJson(bundle.getString(JPushInterface.EXTRA_EXTRA));
			if (!TextUtils.isEmpty(orderId)) {
				PushMsgManager.getInstance().savePushMsg(orderId,
						"queuing");
				mImgChatNewMsg.setVisibility(View.VISIBLE);
			}
			// 假如正好在竞标页面，需要立刻刷新页面
			if (mTabHost.getCurrentTab() == 2) {
				notifyBiddingRefresh(orderId, true);
			}
		}
		// 竞标
		else if (contentType.equals("bid")) {
			showNewMsgFlag(true);
			// 假如正好在竞标页面，需要立刻刷新页面
			if (mTabHost.getCurrentTab() == 2) {
				notifyBiddingRefresh(parsePushJson(bundle
						.getString(JPushInterface.EXTRA_EXTRA)), false);
			}
		}
		// 被kick，通知刷新列表，将此单从列表中移除
		else if (contentType.equals("kick")) {
			showNewMsgFlag(true);
			notifyBiddingKicked(bundle
					.getString(JPushInterface.EXTRA_EXTRA));
		}
		// 下单
		else if (contentType.equals("order")) {
			sendNotification(bundle);
		}
		// 退款
		else if (contentType.equals("refund")) {
			showNewMsgFlag(true);
		}
	}

	/**
	 * 下单后，发送通知
	 */
	private void sendNotification(Bundle bundle) {
		// Uses the fixed notification ID 12006, with the title and message copied from the push
		// extras.
		NotificationUtil.getInstance(this).sendNotification(
				12006,
				bundle.getString(JPushInterface.EXTRA_TITLE),
				bundle.getString(JPushInterface.EXTRA_MESSAGE), true);
	}

	public void onTabChanged(String tabId) {
		// Matches the tab tag against the labels. The order tab also refreshes its unread marker,
		// and the bid icon is shown as selected only on tab 1.
		if (tabId.equals(mTextviewArray[2])) {
			updateChatUnreadFlag();
			mImgBid.setImageResource(R.drawable.icon_tab_bid_nor);
		} else if (tabId.equals(mTextviewArray[1])) {
			mImgBid.setSelected(true);
			mImgBid.setImageResource(R.drawable.icon_tab_bid_sel);
		} else if (tabId.equals(mTextviewArray[0])) {
			mImgBid.setSelected(false);
			mImgBid.setImageResource(R.drawable.icon_tab_bid_nor);
		}
	}

	/**
	 * 订单页签 <br>
	 * 1. 假如有未读环信聊天消息，需要显示未读提示 <br>
	 * 2. 假如有排队提醒，需要显示未读提示 <br>
	 */
	public void updateChatUnreadFlag() {
		// The marker is shown if there are unread chat messages or any saved push records, and
		// hidden only when both counts are zero.
		int count = getUnreadMsgCountTotal();
		// 1.假如有未读环信聊天消息，需要显示未读提示
		if (count > 0) {
			mImgChatNewMsg.setVisibility(View.VISIBLE);
		} else { // 2.假如有排队提醒，需要显示未读提示
			int size = PushMsgManager.getInstance().getMsgMap().size();
			if (size > 0) {
				mImgChatNewMsg.setVisibility(View.VISIBLE);
			} else {
				mImgChatNewMsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取未读消息数，不含聊天室消息
	 * 
	 * @return 未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		// Subtracts chat-room unread counts from the SDK total; for example, 7 unread in total
		// with 3 in chat rooms gives 4.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	private void refreshUI() {
		// Posted to the UI thread because it changes views. The order list is refreshed only when
		// tab 2 is showing.
		runOnUiThread(new Runnable() {
			public void run() {
				updateChatUnreadFlag();
				// 假如在订单页签内，刷新竞标列表
				if (mTabHost.getCurrentTab() == 2) {
					List<Fragment> list = getSupportFragmentManager()
							.getFragments();
					Fragment fragment = null;
					for (Fragment f : list) {
						if (f instanceof OrderFragment) {
							fragment = f;
							break;
						}
					}
					if (fragment != null) {
						((OrderFragment) fragment).refreshBiddingList();
					}
				}
			}
		});
	}

	/**
	 * 环信推送事件监听
	 * 
	 * @param event
	 */
	public void onEvent(EMNotifierEvent event) {
		// Registered only between onResume and onStop. A new message is also passed to the SDK
		// notifier, and all three events refresh the unread marker and the order list.
		switch (event.getEvent()) {
		// 收到新消息
		case EventNewMessage: {
			LogUtil.e(TAG, "---收到新消息");
			EMMessage message = (EMMessage) event.getData();
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		}

		case EventOfflineMessage: {
			refreshUI();
			break;
		}

		case EventConversationListChanged: {
			refreshUI();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// The guard flag is set first so that repeated triggers are ignored. Push and chat logout
		// happen immediately, while the local login is cleared only when OK is pressed. isConflict
		// is set only after the dialog actually shows.
		isConflictDialogShow = true;
		logoutAlias();
		DemoHXSDKHelper.getInstance().logout(false, null);
		String conflictTitle = getResources().getString(
				R.string.Logoff_notification);
		if (!MainTabActivity.this.isFinishing()) {
			// 清空app数据的操作放到OK按钮的点击事件里去
			try {
				if (conflictBuilder == null)
					conflictBuilder = new android.app.AlertDialog.Builder(
							MainTabActivity.this);
				conflictBuilder.setTitle(conflictTitle);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								LoginProfile.logout(MainTabActivity.this);
								conflictBuilder = null;
								startActivity(new Intent(MainTabActivity.this,
										LoginActivity.class));
								finish();
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * 显示帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// Works the same way as showConflictDialog, but sets isCurrentAccountRemoved; the OK
		// handler finishes the activity before starting login.
		isAccountRemovedDialogShow = true;
		logoutAlias();
		DemoHXSDKHelper.getInstance().logout(false, null);
		String accountRemovedTitle = getResources().getString(
				R.string.Remove_the_notification);
		if (!MainTabActivity.this.isFinishing()) {
			// 清空app数据的操作放到OK按钮的点击事件里去
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MainTabActivity.this);
				accountRemovedBuilder.setTitle(accountRemovedTitle);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								LoginProfile.logout(MainTabActivity.this);
								accountRemovedBuilder = null;
								MainTabActivity.this.finish();
								startActivity(new Intent(MainTabActivity.this,
										LoginActivity.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color userRemovedBuilder error"
								+ e.getMessage());
			}
		}
	}

	/**
	 * 上传个人位置信息，定位失败时经纬度传0
	 */
	private void reportLocationInfo(AMapLocation location) {
		// When the location is null, both coordinates are sent as "0" and the address fields are
		// left out. A failed upload produces no toast.
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("lng", location != null ? String.valueOf(location.getLongitude()) : "0");
		map.put("lat", location != null ? String.valueOf(location.getLatitude()) : "0");
		if (location != null) {
			map.put("province", location.getProvince());
			map.put("city", location.getCity());
			map.put("area", location.getDistrict());
			map.put("address", location.getAddress());
		}

		RequestParamsUtils.setRequestParams(this, map, "reportLngLat", true, parser,
				this, new ResErrorListener(this, "reportLngLat", this));
	}

	public void onCallback(Object... params) {
			// Receives the location from LocationUtil as params[0], which may be null, and posts
			// message 11012 so that reportLocationInfo runs 2000 ms later.
			Message msg = mHandler.obtainMessage();
			msg.what = 11012;
			msg.obj = (AMapLocation) params[0];
			mHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * 监听环信连接状态
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					LogUtil.e("---连接环信服务器成功----");
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			LogUtil.e(TAG, "---onDisconnected()---");
			// Disconnect codes other than these two are ignored; the dialog guards against
			// duplicates are checked inside the receiver and intent paths, not here.
			runOnUiThread(new Runnable() {
				public void run() {
					// -1023：账号被移除，-1014：账号在其他设备登录
					if (error == -1023) {
						showAccountRemovedDialog();
					} else if (error == -1014) {
						showConflictDialog();
					}
				}
			});
		}
	}

	/**
	 * Holds the activity through a WeakReference so that queued delayed messages do not keep a
	 * destroyed activity alive. Each case skips its work once the activity has been collected.
	 */
	private static class MyHandler extends Handler {
		WeakReference<MainTabActivity> mActivityReference;
		MyHandler(MainTabActivity activity) {
			mActivityReference = new WeakReference<MainTabActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final MainTabActivity activity = mActivityReference
					.get();
			switch (msg.what) {
			// 刷新抢单和竞标的倒计时
			case 11010:
				if (activity != null) {
					activity.refreshCountdown();
				}
				break;
			// 设置推送别名
			case 11001:
				if (activity != null) {
					activity.setPushAliasAndTag();
				}
				break;
			// 获取个人信息
			case 11011:
				if (activity != null) {
					activity.getPersonInfo();
				}
				break;
			// 上传位置信息
			case 11012:
				if (activity != null) {
					AMapLocation location = (AMapLocation)msg.obj;
					activity.reportLocationInfo(location);
				}
				break;
			}
		}
	}

	/**
	 * 推送消息接收器
	 * 
	 */
	private class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// PUSH_MSG and PUSH_KICK both go to processPushMsg, which reads the content type from
			// the extras. On screen-on, the compete and order fragments reload their data.
			String action = intent.getAction();
			// 推送消息
			if (action.equals("com.elvifen.engineer.action.PUSH_MSG")
					|| action.equals("com.elvifen.engineer.action.PUSH_KICK")) {
				processPushMsg(intent.getExtras());
			} else if (action
					.equals("com.elvifen.engineer.action.CONNECTION_CONFLICT")) {
				if (!isConflictDialogShow){
					showConflictDialog();
				}
			} else if (action.equals("com.elvifen.engineer.action.ACCOUNT_REMOVED")) {
				if (!isAccountRemovedDialogShow){
					showAccountRemovedDialog();
				}
			} else if (action.equals("com.elvifen.engineer.action.UPDATE_HEAD_PUC")) {
				setEngineerHeadPic();
			} else if (action.equals("com.elvifen.engineer.action.LOADING_HIDE")) {
				// Covers the case where the version response arrived while the loading screen was
				// still shown.
				isLoadingHidden = true;
				showOrHideUpgradeDialog();
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				List<Fragment> list = getSupportFragmentManager().getFragments();
				if (list != null && list.size() >= 0) {
					for (Fragment f : list) {
						if (f instanceof CompeteFragment
								|| f instanceof OrderFragment) {
							((BaseFragment) f).refreshData();
						}
					}
				}
			}
		}
	}
}
