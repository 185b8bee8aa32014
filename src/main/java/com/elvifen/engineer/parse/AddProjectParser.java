/*
 * Parses the add-project reply into a GetAddProjectRes holding a two-level list. Each typeList
 * element becomes an IndustryBean with typeId, typeName and its own list of IndustryTagBean
 * entries. getResponse walks the outer array, getIndustryBean fills one industry and walks its
 * tagList, and getIndustryTagBean fills one tag. Missing or JSON-null keys are skipped, and any
 * entry whose helper returns null is left out of its list.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.bean.IndustryTagBean;
import com.elvifen.engineer.response.GetAddProjectRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProjectParser extends ParserBase {

    public AddProjectParser(Context mContext) {
        super(mContext);
        mResponse = new GetAddProjectRes();
    }

    @Override
    public void getResponse(JSONObject jsonObject) throws JSONException,
            UnsupportedEncodingException {

        GetAddProjectRes response = (GetAddProjectRes) mResponse;

        IndustryBean bean;
        List<IndustryBean> list = new ArrayList<IndustryBean>();
        JSONObject jObj;
        if (!jsonObject.isNull("typeList")) {
            JSONArray array = jsonObject.getJSONArray("typeList");
            for (int j = 0; j < array.length(); j++) {
                // This call is outside any try, so a non-object element makes getResponse throw
                // JSONException.
                jObj = array.getJSONObject(j);
                bean = getIndustryBean(jObj);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        // Set even when typeList is absent or null, leaving an empty list.
        response.setTypeList(list);
    }

    /**
     * 解析行业Bean
     *
     * @param jsonObject
     * @return
     */
    private IndustryBean getIndustryBean(JSONObject jsonObject) {
        IndustryBean bean = null;
        try {
            bean = new IndustryBean();

            if (!jsonObject.isNull("typeId")) {
                bean.setTypeId(jsonObject.getString("typeId"));
            }

            if (!jsonObject.isNull("typeName")) {
                bean.setTypeName(jsonObject.getString("typeName"));
            }

            List<IndustryTagBean> list = new ArrayList<IndustryTagBean>();
            IndustryTagBean tagBean;
            JSONObject jObj;
            if (!jsonObject.isNull("tagList")) {
                JSONArray array = jsonObject.getJSONArray("tagList");
                for (int j = 0; j < array.length(); j++) {
                    // This call sits inside getIndustryBean's try, so a non-object tag element
                    // drops the whole industry, not just that tag.
                    jObj = array.getJSONObject(j);
                    tagBean = getIndustryTagBean(jObj);
                    if (tagBean != null) {
                        list.add(tagBean);
                    }
                }
            }

            // Every industry built without error gets a tag list, which is empty when tagList is
            // missing.
            bean.setTagList(list);

        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * 解析标签Bean
     *
     * @param jsonObject
     * @return
     */
    private IndustryTagBean getIndustryTagBean(JSONObject jsonObject) {
        IndustryTagBean bean = null;
        try {
            bean = new IndustryTagBean();
            if (!jsonObject.isNull("tagId")) {
                bean.setTagId(jsonObject.getString("tagId"));
            }

            if (!jsonObject.isNull("tagName")) {
                bean.setTagName(jsonObject.getString("tagName"));
            }

        } catch (Exception e) {
            // A failure here drops only this tag, and its industry keeps the other tags.
            bean = null;
        }
        return bean;
    }
}
