/*
 * Loads the engineer's certificates into a list, opens the add/view screen for a new or tapped
 * certificate, and merges the certificate that comes back into the list. Each time the list
 * changes, whether from the server or from a returned screen, setReturnList sets a copy as this
 * activity's result. The caller therefore gets the latest list when the user goes back. The two
 * request codes tell onActivityResult whether to insert or to replace.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvifen.engineer.adapter.SkillAuthAdapter;
import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.SkillAuthListParser;
import com.elvifen.engineer.response.GetSkillAuthListRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.ArrayList;

/**
 * 技能认证列表：列出证书，添加或查看一个证书；返回时把列表交给认证信息界面（"SkillAuthList"）
 */
public class SkillAuthListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResCallbackListener {

	/**
	 * Request key. onResCallback compares it to know that the answer carries the list.
	 */
	private static final String METHOD = "getSkillAuthList";
	/**
	 * Request codes that let onActivityResult tell a new certificate from an edited one.
	 */
	private static final int REQ_ADD = 10013;
	private static final int REQ_EDIT = 10016;

	private SkillAuthAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtTitle.setText("技能认证");
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setText("添加");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
		// The adapter starts empty, so the list view is bound before the request answers.
		mAdapter = new SkillAuthAdapter(this, new ArrayList<SkillAuthBean>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		getSkillAuthList();
	}

	private void getSkillAuthList() {
		ParserBase parser = new SkillAuthListParser(this);
		// The answer comes back to onResCallback under the key METHOD, and errors go through
		// ResErrorListener with the same key.
		RequestParamsUtils.setRequestParams(this, null, METHOD, true, parser, this,
				new ResErrorListener(this, METHOD, this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right) {
			// An empty id and state -1 open the screen for a new certificate.
			IntentUtil.gotoAddSkillAuthActivity(this, "", -1, REQ_ADD);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SkillAuthBean bean = (SkillAuthBean) parent.getAdapter().getItem(position);
		IntentUtil.gotoAddSkillAuthActivity(this, bean.getId(), bean.getState(), REQ_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one that returns no data, leaves both the list and the result
		// unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		SkillAuthBean bean = (SkillAuthBean) data.getSerializableExtra("skillAuthBean");
		if (requestCode == REQ_ADD) {
			mAdapter.insertData(bean);
		} else if (requestCode == REQ_EDIT) {
			// Every entry with the same id is replaced. An id that is not in the list changes
			// nothing.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (bean.getId().equals(mAdapter.getDataList().get(i).getId())) {
					mAdapter.getDataList().set(i, bean);
				}
			}
		}
		// The list may have been empty and showing the no-data message, so the content is shown
		// again after an insert.
		showHideLoadingView(0);
		mAdapter.notifyDataSetChanged();
		setReturnList();
	}

	/**
	 * 认证信息界面按列表中各证书的状态显示技能认证状态
	 */
	private void setReturnList() {
		Intent intent = new Intent();
		// The new ArrayList is a separate list, so entries added or replaced later are not in this
		// result until it is set again.
		intent.putExtra("SkillAuthList", new ArrayList<SkillAuthBean>(mAdapter.getDataList()));
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// Result 0 is a failure. Code -10001 picks the network-failure message and any other code
		// picks the load-failure message; the server's message is toasted in both cases.
		if (response.getResult() == 0) {
			if (response.getCode() == -10001) {
				showHideLoadingView(R.string.loading_fail_net);
			} else {
				showHideLoadingView(R.string.loading_data_fail);
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else if (key.equals(METHOD)) {
			GetSkillAuthListRes res = (GetSkillAuthListRes) response;
			mAdapter.resetList(res.getSkillList());
			mAdapter.notifyDataSetChanged();
			// An empty list shows the no-data message instead of an empty view.
			if (mAdapter.getCount() > 0) {
				showHideLoadingView(0);
			} else {
				showHideLoadingView(R.string.loading_no_data);
			}
			setReturnList();
		}
	}
}
