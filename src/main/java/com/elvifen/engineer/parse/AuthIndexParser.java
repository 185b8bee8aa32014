/*
 * Parses the authentication overview reply into a GetAuthIndexRes. It copies the name, skill and
 * money integer states, each only when its key is present and not JSON null. An absent key leaves
 * that state at whatever the response object already held.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetAuthIndexRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthIndexParser extends ParserBase {

	public AuthIndexParser(Context mContext) {
		super(mContext);
		mResponse = new GetAuthIndexRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {
		GetAuthIndexRes response = (GetAuthIndexRes) mResponse;
		if(!jsonObject.isNull("nameAuthState")) {
			response.setNameAuthState(jsonObject.getInt("nameAuthState"));
		}
		
		if(!jsonObject.isNull("skillAuthState")) {
			response.setSkillAuthState(jsonObject.getInt("skillAuthState"));
		}
		
		if(!jsonObject.isNull("moneyAuthState")) {
			response.setMoneyAuthState(jsonObject.getInt("moneyAuthState"));
		}
	}

}
