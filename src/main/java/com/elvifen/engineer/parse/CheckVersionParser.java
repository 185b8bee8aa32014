/*
 * Reads an update-check JSON reply into the CheckVersionResponse that the constructor places in
 * mResponse and getResponse casts back. Each of the five keys is copied only when it is present
 * and not JSON null. There is no local error handling, so a non-numeric updateStatus or
 * serverVersionNum throws JSONException out of getResponse.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.CheckVersionResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新返回json解析类
 */
public class CheckVersionParser extends ParserBase {

	public CheckVersionParser(Context context) {
		super(context);
		mResponse = new CheckVersionResponse();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {

		CheckVersionResponse response = (CheckVersionResponse) mResponse;

		if (!jObj.isNull("updateStatus")) {
			response.setUpdateStatus(jObj.getInt("updateStatus"));
		}
		if (!jObj.isNull("serverVersionNum")) {
			response.setServerVersionNum(jObj.getInt("serverVersionNum"));
		}
		if (!jObj.isNull("serverVersionShow")) {
			response.setServerVersionShow(jObj.getString("serverVersionShow"));
		}
		if (!jObj.isNull("url")) {
			response.setUrl(jObj.getString("url"));
		}
		if (!jObj.isNull("des")) {
			response.setDes(jObj.getString("des"));
		}
	}

}
