/*
 * Turns a fans-list JSON reply into a GetFansListResponse: the total count plus one FansBean per
 * entry of "vermicelliList". getResponse walks the array and hands each element to getFansBean,
 * keeping only the beans that come back non-null. The list is always set, and it is empty when the
 * key is absent or JSON null.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.response.GetFansListResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListParser extends ParserBase {

    public FansListParser(Context c) {
        super(c);
        mResponse = new GetFansListResponse();
    }

    @Override
    public void getResponse(JSONObject jObj) throws JSONException,
            UnsupportedEncodingException {
        GetFansListResponse response = (GetFansListResponse) mResponse;

        if (!jObj.isNull("dataSize")) {
            response.setDataSize(jObj.getInt("dataSize"));
        }
        List<FansBean> list = new ArrayList<FansBean>();
        if (!jObj.isNull("vermicelliList")) {
            JSONArray array = jObj.getJSONArray("vermicelliList");
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object throws here, outside getFansBean's guard,
                // and ends the whole parse.
                JSONObject obj = array.getJSONObject(i);
                FansBean bean = getFansBean(obj);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        response.setVermicelliList(list);
    }

    private FansBean getFansBean(JSONObject obj) {
        // Returns null if any read fails, so the caller drops the entry instead of keeping a
        // half-filled fan.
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
