/*
 * Parses the home page reply into a GetHomeIndexRes: the dataSize total, the new-message flag, and
 * a list of OrderBean built by getOrderBean. ParserBase.parse reaches getResponse only when result
 * is 1 and passes it the whole reply object. Every order field is guarded by isNull, so a missing
 * key leaves the bean's default. An exception while reading one item turns that item into null,
 * and the loop skips it, so one malformed order does not empty the list.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.response.GetHomeIndexRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页请求解析
 */
public class HomeIndexparser extends ParserBase{

    /**
     * Sets the concrete response type that getResponse casts to; parse falls back to ResponseBase
     * only when this is null.
     */
    public HomeIndexparser(Context context) {
        super(context);
        mResponse = new GetHomeIndexRes();
    }

    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetHomeIndexRes response = (GetHomeIndexRes)mResponse;

        if (!jsonObject.isNull("dataSize")) {
            response.setDataSize(jsonObject.getInt("dataSize"));
        }

        if (!jsonObject.isNull("isNewMsg")) {
            response.setIsNewMsg(jsonObject.getInt("isNewMsg"));
        }

        // A fresh list is set on every call, and it is empty when orderList is absent or null.
        List<OrderBean> orderList = new ArrayList<OrderBean>();
        if (!jsonObject.isNull("orderList")) {
            JSONArray array = jsonObject.getJSONArray("orderList");
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws a JSONException here, outside
                // getOrderBean's catch, and parse then marks the whole reply as result 0.
                JSONObject obj = array.getJSONObject(i);
                OrderBean orderBean = getOrderBean(obj);
                if (orderBean != null) {
                    orderList.add(orderBean);
                }
            }
        }
        response.setOrderList(orderList);

    }

    private OrderBean getOrderBean(JSONObject jsonObject) {
        OrderBean item = null;
        try {

            item = new OrderBean();

            if (!jsonObject.isNull("orderId")) {
                item.setOrderId(jsonObject.getString("orderId"));
            }
            if (!jsonObject.isNull("userId")) {
                item.setUserId(jsonObject.getString("userId"));
            }
            if (!jsonObject.isNull("userPhone")) {
                item.setUserPhone(jsonObject.getString("userPhone"));
            }
            if (!jsonObject.isNull("nickname")) {
                item.setNickname(jsonObject.getString("nickname"));
            }

            if (!jsonObject.isNull("headImage")) {
                item.setHeadImage(jsonObject.getString("headImage"));
            }
            // The counters and price use getInt, so a text value that is not a number throws and
            // the catch drops the order. countdown alone uses getLong, so it can hold values
            // beyond the int range.
            if (!jsonObject.isNull("opinionNum")) {
                item.setOpinionNum(jsonObject.getInt("opinionNum"));
            }
            if (!jsonObject.isNull("dealNum")) {
                item.setDealNum(jsonObject.getInt("dealNum"));
            }

            if (!jsonObject.isNull("province")) {
                item.setProvince(jsonObject.getString("province"));
            }
            if (!jsonObject.isNull("city")) {
                item.setCity(jsonObject.getString("city"));
            }
            if (!jsonObject.isNull("area")) {
                item.setArea(jsonObject.getString("area"));
            }
            if (!jsonObject.isNull("address")) {
                item.setAddress(jsonObject.getString("address"));
            }
            if (!jsonObject.isNull("price")) {
                item.setPrice(jsonObject.getInt("price"));
            }
            if (!jsonObject.isNull("countdown")) {
                item.setCountdown(jsonObject.getLong("countdown"));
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
            // isPraise, praiseNum and numberLimit are read only by this list helper;
            // OrderDetailParser never sets them.
            if (!jsonObject.isNull("isPraise")) {
                item.setIsPraise(jsonObject.getInt("isPraise"));
            }
            if (!jsonObject.isNull("praiseNum")) {
                item.setPraiseNum(jsonObject.getInt("praiseNum"));
            }


            if (!jsonObject.isNull("numberLimit")) {
                item.setNumberLimit(jsonObject.getInt("numberLimit"));
            }


        } catch (Exception e) {
            // Returning null instead of rethrowing keeps the rest of the list, because the caller
            // tests for null before adding.
            item = null;
        }
        return item;

    }

}
