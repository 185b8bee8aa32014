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
        super.getResponse(jsonObject);

        GetOrderDetailResponse response = (GetOrderDetailResponse) mResponse;

        OrderBean OrderBean = new OrderBean();

        if (!jsonObject.isNull("orderId")) {
            OrderBean.setOrderId(jsonObject.getString("orderId"));
        }
        if (!jsonObject.isNull("nickname")) {
            OrderBean.setNickname(jsonObject.getString("nickname"));
        }
        if (!jsonObject.isNull("headImage")) {
            OrderBean.setHeadImage(jsonObject.getString("headImage"));
        }
        if (!jsonObject.isNull("opinionNum")) {
            OrderBean.setOpinionNum(jsonObject.getInt("opinionNum"));
        }
        if (!jsonObject.isNull("dealNum")) {
            OrderBean.setDealNum(jsonObject.getInt("dealNum"));
        }

        if (!jsonObject.isNull("province")) {
            OrderBean.setProvince(jsonObject.getString("province"));
        }
        if (!jsonObject.isNull("city")) {
            OrderBean.setCity(jsonObject.getString("city"));
        }
        if (!jsonObject.isNull("area")) {
            OrderBean.setArea(jsonObject.getString("area"));
        }
        if (!jsonObject.isNull("address")) {
            OrderBean.setAddress(jsonObject.getString("address"));
        }
        if (!jsonObject.isNull("price")) {
            OrderBean.setPrice(jsonObject.getInt("price"));
        }
        if (!jsonObject.isNull("countdown")) {
            OrderBean.setCountdown(jsonObject.getLong("countdown"));
        }
        if (!jsonObject.isNull("tags")) {
            OrderBean.setTags(jsonObject.getString("tags"));
        }
        if (!jsonObject.isNull("description")) {
            OrderBean.setDescription(jsonObject.getString("description"));
        }
        if (!jsonObject.isNull("image1")) {
            OrderBean.setImage1(jsonObject.getString("image1"));
        }
        if (!jsonObject.isNull("image2")) {
            OrderBean.setImage2(jsonObject.getString("image2"));
        }
        if (!jsonObject.isNull("image3")) {
            OrderBean.setImage3(jsonObject.getString("image3"));
        }
        if (!jsonObject.isNull("image4")) {
            OrderBean.setImage4(jsonObject.getString("image4"));
        }


        response.setOrderBean(OrderBean);

    }

}
