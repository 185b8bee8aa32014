/*
 * Shows a fixed list of server environments, lets the user pick one, and on save stores the choice
 * and then logs out. The list position doubles as the environment number, because getEnvList
 * builds entries whose env values are 0 to 3 in list order. curEnv holds that number from
 * initSelectPostion until saveEnv uses it. Saving persists through PackageUtil and LoginProfile;
 * logout then clears local login and chat state and returns to MainTabActivity.
 */
package com.elvifen.engineer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.adapter.EnvAdapter;
import com.elvifen.engineer.bean.EnvBean;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectEnvActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mEnvListView;
	private EnvAdapter mAdapter;

	/**
	 * The selected environment number, seeded from the stored login info and updated on each tap.
	 * It is only persisted when the save button is pressed.
	 */
	private int curEnv = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.select_env_layout, null);
		this.setActivityContent(view);

		mEnvListView = (ListView) view.findViewById(R.id.env_listview);

		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mTxtTitle.setText("选择环境");

		mAdapter = new EnvAdapter(this, getEnvList());
		// Must run after the adapter exists. It also sets curEnv, so saving without tapping keeps
		// the stored choice.
		mAdapter.setSelectPos(initSelectPostion());

		mEnvListView.setAdapter(mAdapter);
		mEnvListView.setOnItemClickListener(this);

		mBtnRight.setOnClickListener(this);

		showHideLoadingView(0);
	}

	/**
	 * Order matters: each bean's env equals its index, so a tapped position can be stored directly
	 * as the environment.
	 */
	private List<EnvBean> getEnvList() {
		final List<EnvBean> envList = new ArrayList<EnvBean>();
		final EnvBean bean0 = new EnvBean();
		bean0.setEnv(0);
		bean0.setUrl("http://api.example/edw-v3/EngineerServer");
		bean0.setUserName("正式环境");
		envList.add(bean0);
		final EnvBean bean1 = new EnvBean();
		bean1.setEnv(1);
		bean1.setUrl("http://test.example/edw-v3/EngineerServer");
		bean1.setUserName("外网测试环境");
		envList.add(bean1);
		final EnvBean bean2 = new EnvBean();
		bean2.setEnv(2);
		bean2.setUrl("http://203.0.113.10:8080/edw-v3/EngineerServer");
		bean2.setUserName("开发者甲本地测试环境");
		envList.add(bean2);
		final EnvBean bean3 = new EnvBean();
		bean3.setEnv(3);
		bean3.setUrl("http://203.0.113.11:8080/edw-v3/EngineerServer");
		bean3.setUserName("开发者乙本地测试环境");
		envList.add(bean3);
		return envList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.e("SelectEnvActivity", "---position = " + position);
		mAdapter.setSelectPos(position);
		curEnv = position;
	}

	private void saveEnv() {
		// The environment is applied before logout and also saved in the login info, which is
		// where initSelectPostion reads it next time.
		PackageUtil.updateEvn(curEnv);
		LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
		loginInfo.setEnv(curEnv);
		LoginProfile.setLoginInfo(this, loginInfo);

		logout();
	}

	private void logout() {
		this.showProgressDialog("正在注销···");

		// Local login data is cleared at once, before the asynchronous chat logout completes.
		LoginProfile.logout(this);
		DemoHXSDKHelper.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The result can arrive off the main thread, so closing the dialog and navigating
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						SelectEnvActivity.this.dismissProgressDialog();
						
						final Intent intent = new Intent(SelectEnvActivity.this, MainTabActivity.class);
						intent.putExtra("logout", true);
						// CLEAR_TOP removes this screen and anything above an existing
						// MainTabActivity; the logout extra is passed along for it to read.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SelectEnvActivity.this.startActivity(intent);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// The local session is already cleared, so a failed chat logout ends the same way.
				onSuccess();
			}
		});
		
		// Runs alongside the chat logout. Its outcome is only logged and never holds back
		// navigation; code 6002 is singled out as a timeout.
		JPushInterface.setAliasAndTags(getApplicationContext(), "", null, new TagAliasCallback() {
			@Override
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
				LogUtil.e(logs);
			}
		});
	}

	private int initSelectPostion() {
		LoginInfo loginInfo = LoginProfile.getLoginInfo(this);
		// The stored env is used directly as a list position, so it has to lie within 0 to 3 to
		// mark a real row.
		int selectPos = loginInfo.getEnv();
		curEnv = selectPos;
		return selectPos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			saveEnv();
			break;
		}
	}
}
