/*
 * Shows the industry types with two switches per type, attention and push, and sends only the
 * changes when the user confirms. The list is fetched on start, and setListViewData records each
 * type's initial attention and push state as snapshots before handing the list to the adapter,
 * which holds the user's current selections. On confirm, submitAttention compares both adapter
 * lists with the snapshots by position and posts the ids of toggled types; with no change the
 * screen just closes. A successful change returns RESULT_OK to the caller.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.AttentionAdapter;
import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.AttentionTypeParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetAttentionTypeRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 关注Activity
 */
public class AttentionActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener {
	private final String TAG = "AttentionActivity";
	private ListView mTypeListView;
	private AttentionAdapter mAdapter;
	/**
	 * Both snapshots are set by setListViewData and indexed by submitAttention with the same
	 * positions as the adapter's lists.
	 */
	private List<Boolean> mOldList;//关注list
	private List<Boolean> mPushSelectList;//推送list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getAttentionTypeList();
	}
	
	private void initView() {
		final View v = LayoutInflater.from(this).inflate(R.layout.attention_layout, null);
		setActivityContent(v);
		
		mTypeListView = (ListView) v.findViewById(R.id.attention_listview);
		
		mTxtTitle.setText("关注");
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("确定");
		mBtnRight.setOnClickListener(this);
		
		mAdapter = new AttentionAdapter(this, new ArrayList<IndustryBean>());
		mTypeListView.setAdapter(mAdapter);
	}
	
	private void getAttentionTypeList(){
		final ParserBase parser = new AttentionTypeParser(this);
		RequestParamsUtils.setRequestParams(AttentionActivity.this, null, 
				"getAttentionList", true, parser, this, new ResErrorListener(this, "getAttentionList", this));
	}
	
	private void submitAttention(){
		final StringBuffer sb = new StringBuffer();//存储关注
		final StringBuffer sbPush = new StringBuffer();//存储推送
		final List<Boolean> list = mAdapter.getSelectList();
		final List<Boolean> pushlist = mAdapter.getPushSelectList();
		//对比数据是否有修改
		for(int i = 0; i < list.size(); i++){
			if(!(mOldList.get(i) == list.get(i))){
				final IndustryBean bean = (IndustryBean) mAdapter.getItem(i);
				sb.append(bean.getTypeId() + ",");
			}
		}
		
		// Push changes are collected the same way, by position, into their own string.
		for(int i = 0; i < pushlist.size(); i++){
			if(!(mPushSelectList.get(i) == pushlist.get(i))){
				final IndustryBean bean = (IndustryBean) mAdapter.getItem(i);
				sbPush.append(bean.getTypeId() + ",");
			}
		}
		
		String typeIds = sb.toString();
		String pushIds = sbPush.toString();
		typeIds = typeIds.substring(0, typeIds.length());
		pushIds = pushIds.substring(0, pushIds.length());
		LogUtil.e(TAG, "---typeIds = " + typeIds);
		// Both strings empty means nothing was toggled, so no request is made.
		if(TextUtils.isEmpty(typeIds) && TextUtils.isEmpty(pushIds)){
			finish();
		}else{
			showProgressDialog("正在处理···");
			final ParserBase parser = new ParserBase(this);
			final Map<String, String> map = new HashMap<String, String>();
			map.put("typeIds", typeIds);
			map.put("pushIds", pushIds);
			RequestParamsUtils.setRequestParams(AttentionActivity.this, map, 
					"changeAttention", true, parser, this, new ResErrorListener(this, "changeAttention", this));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_right:
			submitAttention();
			break;
		}
	}
	
	private void setListViewData(GetAttentionTypeRes response){
		mOldList = new ArrayList<Boolean>();
		mPushSelectList = new ArrayList<Boolean>();
		final List<IndustryBean> list = response.getEngineerAttentionList();
		for(int i = 0; i< list.size(); i++){
			IndustryBean bean = list.get(i);
			// Only status 1 counts as selected; any other value is stored as false.
			if(bean.getStatus() == 1)
				mOldList.add(true);
			else
				mOldList.add(false);
			
			if(bean.getPushStatus() == 1)
				mPushSelectList.add(true);
			else
				mPushSelectList.add(false);
		}
		// The adapter takes the same list, keeping its positions aligned with the snapshots.
		mAdapter.resetList(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 is a failure: a failed change only closes the dialog, a failed fetch shows
		// an error view chosen by code -10001, and both show the server's message.
		if(response.getResult() == 0){
			if(key.equals("changeAttention"))
				dismissProgressDialog();	
			else if(key.equals("getAttentionList")){
				if(response.getCode() == -10001)
					showHideLoadingView(R.string.loading_fail_net);
				else
					showHideLoadingView(R.string.loading_data_fail);
			}
			Toast.makeText(AttentionActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
		}else if(key.equals("getAttentionList")){
			final GetAttentionTypeRes res = (GetAttentionTypeRes) response;
			showHideLoadingView(0);
			setListViewData(res);
		} else if (key.equals("changeAttention")) { // 修改关注
			dismissProgressDialog();
			Toast.makeText(AttentionActivity.this, "修改关注类型成功",
					Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the caller the attention settings changed.
			setResult(RESULT_OK);
			finish();
		} 
	}

}
