/*
 * Parser for the skill-authentication submission reply. The constructor installs a
 * GetAddSkillAuthRes, and getResponse copies authId into it only when the key exists and is not
 * JSON null.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetAddSkillAuthRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSkillAuthParser extends ParserBase {

	public AddSkillAuthParser(Context mContext) {
		super(mContext);
		mResponse = new GetAddSkillAuthRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject)
			throws JSONException, UnsupportedEncodingException {
		GetAddSkillAuthRes response = (GetAddSkillAuthRes) mResponse;
		if(!jsonObject.isNull("authId")) {
			response.setAuthId(jsonObject.getString("authId"));
		}
	}

}
