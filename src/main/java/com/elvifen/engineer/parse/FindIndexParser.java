/*
 * Parses a feed reply into a GetFindIndexResponse whose project list pairs each project with its
 * engineer's profile and the fans who praised it. getResponse loops over "projectList" and calls
 * getFindIndexBean for each element. That helper in turn calls getFansBean for each entry of the
 * nested "vermicelliList". Failures nest the same way: a bad fan entry is dropped on its own,
 * while a bad project field drops the whole project.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.bean.FindIndexBean;
import com.elvifen.engineer.response.GetFindIndexResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindIndexParser extends ParserBase {

    public FindIndexParser(Context c) {
        super(c);
        mResponse = new GetFindIndexResponse();
    }

    @Override
    public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
        GetFindIndexResponse response = (GetFindIndexResponse) mResponse;

        if (!jObj.isNull("dataSize")) {
            response.setDatasize(jObj.getInt("dataSize"));
        }
        // The list is always set, so the response holds an empty list rather than null when
        // "projectList" is absent or JSON null.
        List<FindIndexBean> list = new ArrayList<FindIndexBean>();
        if (!jObj.isNull("projectList")) {
            JSONArray array = jObj.getJSONArray("projectList");
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException here, outside getFindIndexBean's
                // guard, and aborts the parse instead of skipping one project.
                JSONObject obj = array.getJSONObject(i);
                FindIndexBean bean = getFindIndexBean(obj);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        response.setProjectList(list);
    }

    /**
     * @param obj
     * @return 点赞、工程师信息
     */
    private FindIndexBean getFindIndexBean(JSONObject obj) {
        // Engineer fields, project fields and praise data are all read from the same flat JSON
        // object, so one bad value of any kind costs the whole entry.
        FindIndexBean bean = null;
        try {
            bean = new FindIndexBean();
            if (!obj.isNull("engineerId")) {
                bean.setEngineerId(obj.getString("engineerId"));
            }
            if (!obj.isNull("nickname")) {
                bean.setNickname(obj.getString("nickname"));
            }
            if (!obj.isNull("headImage")) {
                bean.setHeadImage(obj.getString("headImage"));
            }
            if (!obj.isNull("nameAuth")) {
                bean.setNameAuth(obj.getInt("nameAuth"));
            }
            if (!obj.isNull("skillAuth")) {
                bean.setSkillAuth(obj.getInt("skillAuth"));
            }
            if (!obj.isNull("moneyAuth")) {
                bean.setMoneyAuth(obj.getInt("moneyAuth"));
            }
            if (!obj.isNull("volume")) {
                bean.setVolume(obj.getInt("volume"));
            }
            if (!obj.isNull("amount")) {
                bean.setAmount(obj.getInt("amount"));
            }
            if (!obj.isNull("praise")) {
                bean.setPraise(obj.getInt("praise"));
            }
            if (!obj.isNull("general")) {
                bean.setGeneral(obj.getInt("general"));
            }
            if (!obj.isNull("poor")) {
                bean.setPoor(obj.getInt("poor"));
            }
            if (!obj.isNull("projectId")) {
                bean.setProjectId(obj.getString("projectId"));
            }
            if (!obj.isNull("title")) {
                bean.setTitle(obj.getString("title"));
            }
            if (!obj.isNull("tags")) {
                bean.setTags(obj.getString("tags"));
            }
            if (!obj.isNull("description")) {
                bean.setDescription(obj.getString("description"));
            }
            if (!obj.isNull("image1")) {
                bean.setImage1(obj.getString("image1"));
            }
            if (!obj.isNull("image2")) {
                bean.setImage2(obj.getString("image2"));
            }
            if (!obj.isNull("image3")) {
                bean.setImage3(obj.getString("image3"));
            }
            if (!obj.isNull("image4")) {
                bean.setImage4(obj.getString("image4"));
            }
            // The fan list is built inside the try. A fan element that is not an object therefore
            // throws into the catch below and discards the whole project, not just that fan.
            List<FansBean> list = new ArrayList<FansBean>();
            if (!obj.isNull("vermicelliList")) {
                JSONArray array = obj.getJSONArray("vermicelliList");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject fansObj = array.getJSONObject(j);
                    FansBean fansBean = getFansBean(fansObj);
                    // A fan whose own fields fail returns null from getFansBean and is skipped,
                    // while the project is kept. For example, three fans with one bad entry give a
                    // list of two.
                    if (fansBean != null) {
                        list.add(fansBean);
                    }
                }
            }
            bean.setVermicelliList(list);
            if (!obj.isNull("praiseTotal")) {
                bean.setPraiseTotal(obj.getInt("praiseTotal"));
            }
            if (!obj.isNull("isPraise")) {
                // isPraise is read as an int, not a boolean. A JSON true here makes getInt throw,
                // and the project is dropped.
                bean.setIsPraise(obj.getInt("isPraise"));
            }
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * @param obj
     * @return 点赞粉丝信息
     */
    private FansBean getFansBean(JSONObject obj) {
        // Uses the same keys and the same null-on-failure rule as getFansBean in FansListParser.
        // It is a separate copy, so a change to the fan fields has to be made in both places.
        FansBean fansBean = null;
        try {
            fansBean = new FansBean();
            if (!obj.isNull("engineerId")) {
                fansBean.setEngineerId(obj.getString("engineerId"));
            }
            if (!obj.isNull("nickname")) {
                fansBean.setNickname(obj.getString("nickname"));
            }
            if (!obj.isNull("headImage")) {
                fansBean.setHeadImage(obj.getString("headImage"));
            }
        } catch (Exception e) {
            fansBean = null;
        }
        return fansBean;
    }

}
