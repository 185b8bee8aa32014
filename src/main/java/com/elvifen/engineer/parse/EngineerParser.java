/*
 * Builds a GetEngineerDetailRes from an engineer-detail JSON reply: the engineer's profile, a list
 * of published projects and a list of deal records. getResponse first passes the object to the
 * base implementation. It then fills the count, the profile and both lists, using one private
 * helper per bean type. The helpers catch their own errors, but a failure while reading the arrays
 * themselves propagates as JSONException.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.DealRecordBean;
import com.elvifen.engineer.bean.EngineerBean;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.response.GetEngineerDetailRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerParser extends ParserBase {

    public EngineerParser(Context c) {
        super(c);
        mResponse = new GetEngineerDetailRes();
    }

    @Override
    public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
        super.getResponse(jObj);
        GetEngineerDetailRes response = (GetEngineerDetailRes) mResponse;
        if (!jObj.isNull("dataSize")) {
            response.setDataSize(jObj.getInt("dataSize"));
        }
        // 解析工程师个人信息
        EngineerBean eBean = getEngineerBean(jObj);
        response.setEngineer(eBean);
        // 解析项目实例
        List<ProjectBean> list = new ArrayList<ProjectBean>();
        if (!jObj.isNull("projectList")) {
            JSONArray array = jObj.getJSONArray("projectList");
            for (int j = 0; j < array.length(); j++) {
                // getJSONObject throws JSONException if an element is not an object. That call
                // sits outside the helper's try, so one such element aborts the whole parse
                // instead of being skipped.
                JSONObject obj = array.getJSONObject(j);
                ProjectBean bean = getProjectBean(obj);
                // A null bean marks an entry the helper could not read, and it is dropped. For
                // example, with three entries where the second fails, the list holds two.
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        response.setProjectList(list);
        // 解析成交记录实例
        List<DealRecordBean> dealList = new ArrayList<DealRecordBean>();
        if (!jObj.isNull("dealList")) {
            JSONArray array = jObj.getJSONArray("dealList");
            for (int j = 0; j < array.length(); j++) {
                JSONObject obj = array.getJSONObject(j);
                DealRecordBean dealbean = getDealRecordBean(obj);
                if (dealbean != null) {
                    dealList.add(dealbean);
                }
            }
        }
        response.setDealList(dealList);
    }

    /**
     * @param obj
     * @return 成交记录
     */
    private DealRecordBean getDealRecordBean(JSONObject obj) {
        // Any exception while filling the bean throws it away entirely, including fields already
        // set. The null return tells getResponse to skip this record.
        DealRecordBean bean = null;
        try {
            bean = new DealRecordBean();
            if (!obj.isNull("createTime")) {
                bean.setCreateTime(obj.getString("createTime"));
            }
            if (!obj.isNull("evaluation")) {
                bean.setEvaluation(obj.getInt("evaluation"));
            }
            if (!obj.isNull("description")) {
                bean.setDescription(obj.getString("description"));
            }
            if (!obj.isNull("tags")) {
                bean.setTags(obj.getString("tags"));
            }
            if (!obj.isNull("price")) {
                bean.setPrice(obj.getInt("price"));
            }
            if (!obj.isNull("finishTime")) {
                bean.setFinishTime(obj.getString("finishTime"));
            }
            if (!obj.isNull("userName")) {
                bean.setUserName(obj.getString("userName"));
            }
            if (!obj.isNull("userComment")) {
                bean.setUserComment(obj.getString("userComment"));
            }
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * @param obj
     * @return 已发布项目
     */
    private ProjectBean getProjectBean(JSONObject obj) {
        // Follows the same pattern as getDealRecordBean. image1 to image4 are copied as separate
        // keys, and any failure returns null so the project is left out of the list.
        ProjectBean bean = null;
        try {
            bean = new ProjectBean();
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
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * @param obj
     * @return 工程师个人信息
     */
    private EngineerBean getEngineerBean(JSONObject obj) {
        // Reads from the top-level reply object, so these keys share that object's namespace with
        // dataSize and the two arrays.
        EngineerBean bean = null;
        try {
            bean = new EngineerBean();
            if (!obj.isNull("nickname")) {
                bean.setNickname(obj.getString("nickname"));
            }
            if (!obj.isNull("headImage")) {
                bean.setHeadImage(obj.getString("headImage"));
            }
            if (!obj.isNull("introduction")) {
                bean.setIntroduction(obj.getString("introduction"));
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
            if (!obj.isNull("praise")) {
                bean.setPraise(obj.getInt("praise"));
            }
            if (!obj.isNull("general")) {
                bean.setGeneral(obj.getInt("general"));
            }
            if (!obj.isNull("poor")) {
                bean.setPoor(obj.getInt("poor"));
            }
        } catch (Exception e) {
            bean = null;
        }
        // Unlike the other helpers, a failure here yields a fresh empty EngineerBean instead of
        // null. For example, a non-numeric "praise" throws after nickname has been set, and the
        // nickname is lost along with every other field.
        if (bean == null) {
            bean = new EngineerBean();
        }
        return bean;
    }
}
