/*
 * Builds a GetSkillAuthListRes from the skillList array of a response. getResponse walks the array
 * and hands each element to getSkillAuthBean, which copies id, skillName and state into a
 * SkillAuthBean. No other top-level key is read.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.response.GetSkillAuthListRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillAuthListParser extends ParserBase {
	public SkillAuthListParser(Context context) {
		super(context);
		mResponse = new GetSkillAuthListRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		GetSkillAuthListRes res = (GetSkillAuthListRes) mResponse;
		SkillAuthBean skill;
		// This list is created up front, so setSkillList gets an empty list, not null, when
		// skillList is missing or null.
		List<SkillAuthBean> skillList = new ArrayList<SkillAuthBean>();
		if (!jObj.isNull("skillList")) {
			JSONArray array = jObj.getJSONArray("skillList");
			for (int i = 0; i < array.length(); i++) {
				// A non-object element throws JSONException here and ends getResponse, while a bad
				// field only drops that one skill.
				JSONObject cObj = array.getJSONObject(i);
				skill = getSkillAuthBean(cObj);
				if (skill != null) {
					skillList.add(skill);
				}
			}
		}
		res.setSkillList(skillList);
	}

	/**
	 * 解析出技能认证信息
	 */
	private SkillAuthBean getSkillAuthBean(JSONObject jObj) {
		SkillAuthBean skill = null;
		// A failed conversion, for example a state of "pending" that getInt rejects, returns null
		// so the caller skips this entry.
		try {
			skill = new SkillAuthBean();
			if (!jObj.isNull("id")) {
				skill.setId(jObj.getString("id"));
			}
			if (!jObj.isNull("skillName")) {
				skill.setSkillName(jObj.getString("skillName"));
			}
			if (!jObj.isNull("state")) {
				skill.setState(jObj.getInt("state"));
			}
		} catch (Exception e) {
			return null;
		}
		return skill;
	}
}
