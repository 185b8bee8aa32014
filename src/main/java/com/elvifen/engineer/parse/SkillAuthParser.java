/*
 * Reads one skill-authentication record from the top level of the response into a SkillAuthBean:
 * its id, its skillName and up to three image strings. The bean is then stored on GetSkillAuthRes.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.response.GetSkillAuthRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillAuthParser extends ParserBase {

	public SkillAuthParser(Context context) {
		super(context);
		mResponse = new GetSkillAuthRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetSkillAuthRes res = (GetSkillAuthRes) mResponse;
		// The bean is always created and set, so the response holds a SkillAuthBean even when
		// every key is absent.
		SkillAuthBean skillAuth = new SkillAuthBean();
		if (!jObj.isNull("id")) {
			skillAuth.setId(jObj.getString("id"));
		}
		if (!jObj.isNull("skillName")) {
			skillAuth.setSkillName(jObj.getString("skillName"));
		}
		if (!jObj.isNull("image1")) {
			skillAuth.setImage1(jObj.getString("image1"));
		}
		if (!jObj.isNull("image2")) {
			skillAuth.setImage2(jObj.getString("image2"));
		}
		if (!jObj.isNull("image3")) {
			skillAuth.setImage3(jObj.getString("image3"));
		}
		res.setSkillAuth(skillAuth);
	}
}
