/*
 * Parses the followed-industry reply into a GetAttentionTypeRes. Each engineerAttentionList
 * element becomes an IndustryBean with typeId, typeName, integer status and pushStatus, and a list
 * of IndustryTagBean entries. Keys that are missing or JSON null are skipped. An industry or tag
 * whose helper catches an exception comes back null and is left out.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.bean.IndustryTagBean;
import com.elvifen.engineer.response.GetAttentionTypeRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取关注的行业返回数据解析
 */
public class AttentionTypeParser extends ParserBase {

	public AttentionTypeParser(Context mContext) {
		super(mContext);
		mResponse = new GetAttentionTypeRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException,
			UnsupportedEncodingException {

		GetAttentionTypeRes response = (GetAttentionTypeRes) mResponse;

		IndustryBean bean;
		List<IndustryBean> list = new ArrayList<IndustryBean>();
		JSONObject jObj;
		if(!jsonObject.isNull("engineerAttentionList")) {
			JSONArray array = jsonObject.getJSONArray("engineerAttentionList");
			for(int j = 0; j < array.length(); j++) {
				// Outside any try, so a non-object element aborts getResponse with JSONException.
				jObj = array.getJSONObject(j);
				bean = getIndustryBean(jObj);
				if(bean != null) {
					list.add(bean);
				}
			}
		}
		response.setEngineerAttentionList(list);
	}
	
	/**
	 * 解析行业Bean
	 * @param jsonObject
	 * @return
	 */
	private IndustryBean getIndustryBean(JSONObject jsonObject) {
		IndustryBean bean = null;
		try {
			bean = new IndustryBean();

			if(!jsonObject.isNull("typeId")) {
				bean.setTypeId(jsonObject.getString("typeId"));
			}

			if(!jsonObject.isNull("typeName")) {
				bean.setTypeName(jsonObject.getString("typeName"));
			}

			if (!jsonObject.isNull("status")) {
				// getInt throws when the value cannot be read as an int, and the catch below then
				// drops this whole industry.
				bean.setStatus(jsonObject.getInt("status"));
			}

			if (!jsonObject.isNull("pushStatus")) {
				bean.setPushStatus(jsonObject.getInt("pushStatus"));
			}

			List<IndustryTagBean> list = new ArrayList<IndustryTagBean>();
			IndustryTagBean tagBean;
			JSONObject jObj;
			if (!jsonObject.isNull("tagList")) {
				JSONArray array = jsonObject.getJSONArray("tagList");
				for (int j = 0; j < array.length(); j++) {
					// A non-object tag element throws inside this try, so the whole industry is
					// discarded rather than just that tag.
					jObj = array.getJSONObject(j);
					tagBean = getIndustryTagBean(jObj);
					if (tagBean != null) {
						list.add(tagBean);
					}
				}
			}

			// Set on every industry that parses, as an empty list when tagList is missing or null.
			bean.setTagList(list);

		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	/**
	 * 解析标签Bean
	 * @param jsonObject
	 * @return
	 */
	private IndustryTagBean getIndustryTagBean(JSONObject jsonObject) {
		IndustryTagBean bean = null;
		try {
			bean = new IndustryTagBean();
			if(!jsonObject.isNull("tagId")) {
				bean.setTagId(jsonObject.getString("tagId"));
			}

			if(!jsonObject.isNull("tagName")) {
				bean.setTagName(jsonObject.getString("tagName"));
			}

		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
}
