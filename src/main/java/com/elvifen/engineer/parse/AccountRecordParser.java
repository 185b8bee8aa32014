/*
 * Parses an account-record reply into the GetAccountRecordRes that the constructor creates. It
 * reads optional top-level dataSize and money, then passes each accountRecordList element through
 * getAccountRecordBean. Keys that are missing or JSON null are skipped and leave the previous
 * value in place. A record that fails to convert is dropped on its own, while a malformed
 * top-level value makes getResponse throw.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.AccountRecordInfo;
import com.elvifen.engineer.response.GetAccountRecordRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取账户流水返回数据解析
 */
public class AccountRecordParser extends ParserBase {

	public AccountRecordParser(Context mContext) {
		super(mContext);
		// getResponse casts mResponse to GetAccountRecordRes, so this assignment has to match that
		// cast.
		mResponse = new GetAccountRecordRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		GetAccountRecordRes response = (GetAccountRecordRes) mResponse;
		if(!jsonObject.isNull("dataSize")) {
			response.setDataSize(jsonObject.getInt("dataSize"));
		}

		if(!jsonObject.isNull("money")) {
			response.setMoney(jsonObject.getLong("money"));
		}

		AccountRecordInfo accountBean;
		List<AccountRecordInfo> list = new ArrayList<AccountRecordInfo>();
		JSONObject jObj;
		if(!jsonObject.isNull("accountRecordList")) {
			JSONArray array = jsonObject.getJSONArray("accountRecordList");
			for(int j = 0; j < array.length(); j++) {
				// This getJSONObject call is outside any try, so a non-object element throws
				// JSONException out of getResponse.
				jObj = array.getJSONObject(j);
				accountBean = getAccountRecordBean(jObj);
				if(accountBean != null) {
					list.add(accountBean);
				}
			}
		}

		// Stored on every successful call, so an empty list is set when accountRecordList is
		// absent or null.
		response.setAccountRecordList(list);
	}

	/**
	 * 解析账户流水
	 * @param jsonObject
	 * @return
	 */
	private AccountRecordInfo getAccountRecordBean(JSONObject jsonObject) {
		AccountRecordInfo bean = null;
		try {
			bean = new AccountRecordInfo();
			if (!jsonObject.isNull("type")) {
				bean.setType(jsonObject.getInt("type"));
			}

			if(!jsonObject.isNull("createTime")){
				bean.setCreateTime(jsonObject.getString("createTime"));
			}
			if(!jsonObject.isNull("createTimeLong")){
				bean.setCreateTimeLong(jsonObject.getLong("createTimeLong"));
			}
			
			if(!jsonObject.isNull("money")){
				bean.setMoney(jsonObject.getLong("money"));
			}
			if(!jsonObject.isNull("poundage")){
				bean.setPoundage(jsonObject.getLong("poundage"));
			}
			if(!jsonObject.isNull("info")){
				bean.setInfo(jsonObject.getString("info"));
			}
			
			
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

}
