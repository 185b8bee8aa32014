/*
 * Converts an order-list JSON reply into a GetFourOrderListRes holding a count and a list of
 * FourOrderBean. getResponse walks "orderList" and passes each element to getFourOrderBean, which
 * copies each optional key that is present and not JSON null onto one bean. An entry that fails to
 * read is left out, so the list can be shorter than the array.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.response.GetFourOrderListRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourOrderListParser extends ParserBase {

    public FourOrderListParser(Context c) {
        super(c);
        mResponse = new GetFourOrderListRes();
    }

    @Override
    public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
        GetFourOrderListRes response = (GetFourOrderListRes) mResponse;

        if (!jObj.isNull("dataSize")) {
            response.setDataSize(jObj.getInt("dataSize"));
        }
        // The list is set even when "orderList" is absent or JSON null, giving an empty list.
        // "dataSize" is copied as sent and is not checked against the list length.
        List<FourOrderBean> list = new ArrayList<FourOrderBean>();
        if (!jObj.isNull("orderList")) {
            JSONArray array = jObj.getJSONArray("orderList");
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException here, outside the helper's guard, and
                // ends the whole parse instead of skipping one order.
                JSONObject obj = array.getJSONObject(i);
                FourOrderBean bean = getFourOrderBean(obj);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        response.setOrderList(list);
    }

    private FourOrderBean getFourOrderBean(JSONObject jObj) {
        // Returns null on any failure. A bad value anywhere, such as "price":"abc", discards the
        // order along with every field set before it, and the caller skips the order.
        FourOrderBean bean = null;
        try {
            bean = new FourOrderBean();
            if (!jObj.isNull("orderId")) {
                bean.setOrderId(jObj.getString("orderId"));
            }
            if (!jObj.isNull("orderTime")) {
                bean.setOrderTime(jObj.getString("orderTime"));
            }
            if (!jObj.isNull("status")) {
                bean.setStatus(jObj.getInt("status"));
            }
            if (!jObj.isNull("description")) {
                bean.setDescription(jObj.getString("description"));
            }
            if (!jObj.isNull("price")) {
                bean.setPrice(jObj.getInt("price"));
            }
            if (!jObj.isNull("nickname")) {
                bean.setNickname(jObj.getString("nickname"));
            }
            if (!jObj.isNull("headImage")) {
                bean.setHeadImage(jObj.getString("headImage"));
            }
            if (!jObj.isNull("countdown")) {
                // countdown, payCountdown and waitCheckCountdown go through getLong, so values
                // beyond the int range survive. The other numeric keys go through getInt and throw
                // if the value is not numeric.
                bean.setCountdown(jObj.getLong("countdown"));
            }
            if (!jObj.isNull("bidMaxNum")) {
                bean.setBidMaxNum(jObj.getInt("bidMaxNum"));
            }
            if (!jObj.isNull("bidNum")) {
                bean.setBidNum(jObj.getInt("bidNum"));
            }
            if (!jObj.isNull("queuesTotal")) {
                bean.setQueuesTotal(jObj.getInt("queuesTotal"));
            }
            if (!jObj.isNull("queuePosition")) {
                bean.setQueuePosition(jObj.getInt("queuePosition"));
            }
            if (!jObj.isNull("confirmPrice")) {
                bean.setConfirmPrice(jObj.getInt("confirmPrice"));
            }
            if (!jObj.isNull("payCountdown")) {
                bean.setPayCountdown(jObj.getLong("payCountdown"));
            }
            if (!jObj.isNull("payFinishTime")) {
                bean.setPayFinishTime(jObj.getString("payFinishTime"));
            }
            if (!jObj.isNull("checkFinishTime")) {
                bean.setCheckFinishTime(jObj.getString("checkFinishTime"));
            }
            if (!jObj.isNull("agencyCostRate")) {
                bean.setAgencyCostRate(jObj.getInt("agencyCostRate"));
            }
            if (!jObj.isNull("userPhone")) {
                bean.setUserPhone(jObj.getString("userPhone"));
            }
            if (!jObj.isNull("waitCheckCountdown")) {
                bean.setWaitCheckCountdown(jObj.getLong("waitCheckCountdown"));
            }
            if (!jObj.isNull("guerdon")) {
                bean.setGuerdon(jObj.getInt("guerdon"));
            }
            if (!jObj.isNull("checkTime")) {
                bean.setCheckTime(jObj.getString("checkTime"));
            }
            if (!jObj.isNull("isEvaluation")) {
                // isEvaluation and userEvaluation are read as ints. A JSON boolean in either one
                // makes getInt throw, and the whole order is dropped.
                bean.setIsEvaluation(jObj.getInt("isEvaluation"));
            }
            if (!jObj.isNull("evaluationTime")) {
                bean.setEvaluationTime(jObj.getString("evaluationTime"));
            }
            if (!jObj.isNull("refundReason")) {
                bean.setRefundReason(jObj.getString("refundReason"));
            }
            if (!jObj.isNull("userEvaluation")) {
                bean.setUserEvaluation(jObj.getInt("userEvaluation"));
            }
            if (!jObj.isNull("userComment")) {
                bean.setUserComment(jObj.getString("userComment"));
            }
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

}
