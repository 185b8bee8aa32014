/*
 * Builds the single order for the detail reply. getResponse reads the order fields from the top
 * level of the reply, not from a nested object, into one new OrderBean and stores it on a
 * GetOrderDetailResponse. ParserBase.parse calls it only when result is 1. No field error is
 * caught here, so a bad value fails the whole reply and parse sets result 0.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.response.GetOrderDetailResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends ParserBase{

    public OrderDetailParser(Context context) {
        super(context);
        mResponse = new GetOrderDetailResponse();
    }

    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        // The base method only writes a log line, so this call adds no parsed data.
        super.getResponse(jsonObject);

        GetOrderDetailResponse response = (GetOrderDetailResponse) mResponse;

        // A bean is always created and set on the response, even when none of the keys below is
        // present.
        OrderBean orderBean = new OrderBean();

        if (!jsonObject.isNull("orderId")) {
            orderBean.setOrderId(jsonObject.getString("orderId"));
        }
        if (!jsonObject.isNull("nickname")) {
            orderBean.setNickname(jsonObject.getString("nickname"));
        }
        if (!jsonObject.isNull("headImage")) {
            orderBean.setHeadImage(jsonObject.getString("headImage"));
        }
        // opinionNum, dealNum and price use getInt, so a non-numeric value throws a JSONException
        // straight up to parse; countdown is read with getLong.
        if (!jsonObject.isNull("opinionNum")) {
            orderBean.setOpinionNum(jsonObject.getInt("opinionNum"));
        }
        if (!jsonObject.isNull("dealNum")) {
            orderBean.setDealNum(jsonObject.getInt("dealNum"));
        }

        if (!jsonObject.isNull("province")) {
            orderBean.setProvince(jsonObject.getString("province"));
        }
        if (!jsonObject.isNull("city")) {
            orderBean.setCity(jsonObject.getString("city"));
        }
        if (!jsonObject.isNull("area")) {
            orderBean.setArea(jsonObject.getString("area"));
        }
        if (!jsonObject.isNull("address")) {
            orderBean.setAddress(jsonObject.getString("address"));
        }
        if (!jsonObject.isNull("price")) {
            orderBean.setPrice(jsonObject.getInt("price"));
        }
        if (!jsonObject.isNull("countdown")) {
            orderBean.setCountdown(jsonObject.getLong("countdown"));
        }
        if (!jsonObject.isNull("tags")) {
            orderBean.setTags(jsonObject.getString("tags"));
        }
        if (!jsonObject.isNull("description")) {
            orderBean.setDescription(jsonObject.getString("description"));
        }
        if (!jsonObject.isNull("image1")) {
            orderBean.setImage1(jsonObject.getString("image1"));
        }
        if (!jsonObject.isNull("image2")) {
            orderBean.setImage2(jsonObject.getString("image2"));
        }
        if (!jsonObject.isNull("image3")) {
            orderBean.setImage3(jsonObject.getString("image3"));
        }
        if (!jsonObject.isNull("image4")) {
            orderBean.setImage4(jsonObject.getString("image4"));
        }


        // userId, userPhone, isPraise, praiseNum and numberLimit are never read in this parser, so
        // they keep the bean's defaults.
        response.setOrderBean(orderBean);

    }

}
