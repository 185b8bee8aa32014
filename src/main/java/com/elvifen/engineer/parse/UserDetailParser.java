/*
 * Fills GetUserDetailRes from a user-detail response. The base class's getResponse runs first.
 * Then the scalar fields (dataSize, nickname, headImage, the praise, general and poor counts, and
 * dealNum) go straight onto the response. Each dealList element is turned into a bean by
 * getDealRecordBean. A bad top-level field throws out of getResponse, while a bad deal record is
 * only dropped.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.DealRecordBean;
import com.elvifen.engineer.response.GetUserDetailRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailParser extends ParserBase {

	public UserDetailParser(Context context) {
		super(context);
		mResponse = new GetUserDetailRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		super.getResponse(jObj);
		GetUserDetailRes res = (GetUserDetailRes) mResponse;
		if (!jObj.isNull("dataSize")) {
			res.setDataSize(jObj.getInt("dataSize"));
		}
		if (!jObj.isNull("nickname")) {
			res.setNickname(jObj.getString("nickname"));
		}
		if (!jObj.isNull("headImage")) {
			res.setHeadImage(jObj.getString("headImage"));
		}
		// getInt truncates fractions, so a praise of 4.5 is stored as 4.
		if (!jObj.isNull("praise")) {
			res.setPraise(jObj.getInt("praise"));
		}
		if (!jObj.isNull("general")) {
			res.setGeneral(jObj.getInt("general"));
		}
		if (!jObj.isNull("poor")) {
			res.setPoor(jObj.getInt("poor"));
		}
		if (!jObj.isNull("dealNum")) {
			res.setDealNum(jObj.getInt("dealNum"));
		}
		DealRecordBean dealRecord;
		// This list is always non-null: when dealList is absent, it stays empty.
		List<DealRecordBean> dealList = new ArrayList<DealRecordBean>();
		if (!jObj.isNull("dealList")) {
			JSONArray array = jObj.getJSONArray("dealList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject cObj = array.getJSONObject(i);
				dealRecord = getDealRecordBean(cObj);
				// A null here means one of the record's fields failed to convert, so the record is
				// left out.
				if (dealRecord != null) {
					dealList.add(dealRecord);
				}
			}
		}
		res.setDealList(dealList);
	}

	/**
	 * 解析出交易记录
	 */
	private DealRecordBean getDealRecordBean(JSONObject jObj) {
		DealRecordBean dealRecord = null;
		// Every exception is caught. An evaluation such as "good" that getInt rejects makes the
		// whole record null instead of giving a record with a default evaluation.
		try {
			dealRecord = new DealRecordBean();
			if (!jObj.isNull("createTime")) {
				dealRecord.setCreateTime(jObj.getString("createTime"));
			}
			if (!jObj.isNull("evaluation")) {
				dealRecord.setEvaluation(jObj.getInt("evaluation"));
			}
			if (!jObj.isNull("description")) {
				dealRecord.setDescription(jObj.getString("description"));
			}
			if (!jObj.isNull("tags")) {
				dealRecord.setTags(jObj.getString("tags"));
			}
		} catch (Exception e) {
			return null;
		}
		return dealRecord;
	}
}
