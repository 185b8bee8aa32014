/*
 * Parses the reply listing the user's projects into a GetMyProjectRes with a dataSize and a list
 * of ProjectBean. ParserBase.parse calls getResponse only when result is 1. getResponse walks
 * myProjectList and asks getProjectBean to build each item. getProjectBean catches any error
 * inside one item and returns null, which the loop skips, so one bad project drops out while the
 * others remain.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.response.GetMyProjectRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作品列表解析
 */
public class MyProjectParser extends ParserBase{
    public MyProjectParser(Context context) {
        super(context);
        mResponse = new GetMyProjectRes();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetMyProjectRes response = (GetMyProjectRes)mResponse;

        if (!jsonObject.isNull("dataSize")) {
            response.setDataSize(jsonObject.getInt("dataSize"));
        }

        // This list is set on the response even when myProjectList is absent or null, giving an
        // empty list rather than null.
        List<ProjectBean> harvestList = new ArrayList<ProjectBean>();
        if (!jsonObject.isNull("myProjectList")) {
            JSONArray array = jsonObject.getJSONArray("myProjectList");
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object throws here, outside the helper's catch,
                // and the whole reply becomes result 0.
                JSONObject obj = array.getJSONObject(i);
                ProjectBean projectBean = getProjectBean(obj);
                if (projectBean != null) {
                    harvestList.add(projectBean);
                }
            }
        }
        response.setMyProjectList(harvestList);

    }

    private ProjectBean getProjectBean(JSONObject jsonObject) {
        ProjectBean item = null;
        try {

            item = new ProjectBean();

            if (!jsonObject.isNull("projectId")) {
                item.setProjectId(jsonObject.getString("projectId"));
            }
            if (!jsonObject.isNull("title")) {
                item.setTitle(jsonObject.getString("title"));
            }

            if (!jsonObject.isNull("tags")) {
                item.setTags(jsonObject.getString("tags"));
            }
            if (!jsonObject.isNull("description")) {
                item.setDescription(jsonObject.getString("description"));
            }
            if (!jsonObject.isNull("image1")) {
                item.setImage1(jsonObject.getString("image1"));
            }
            if (!jsonObject.isNull("image2")) {
                item.setImage2(jsonObject.getString("image2"));
            }
            if (!jsonObject.isNull("image3")) {
                item.setImage3(jsonObject.getString("image3"));
            }
            if (!jsonObject.isNull("image4")) {
                item.setImage4(jsonObject.getString("image4"));
            }
            if (!jsonObject.isNull("createTime")) {
                item.setCreateTime(jsonObject.getString("createTime"));
            }
            // praiseNumber is the only numeric field. A non-numeric value throws inside the try
            // and the project is dropped; for example, two projects with one bad count leave one.
            if (!jsonObject.isNull("praiseNumber")) {
                item.setPraiseNumber(jsonObject.getInt("praiseNumber"));
            }

        } catch (Exception e) {
            item = null;
        }
        return item;

    }
}
