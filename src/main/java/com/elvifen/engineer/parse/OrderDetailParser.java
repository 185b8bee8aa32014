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
            String nickname = jsonObject.getString("nickname");
            OrderBean.setNickname(nickname);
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
            String province = jsonObject.getString("province");
            OrderBean.setProvince(province);
        }
        if (!jsonObject.isNull("city")) {
            String city = jsonObject.getString("city");
            OrderBean.setCity(city);
        }
        if (!jsonObject.isNull("area")) {
            String area = jsonObject.getString("area");
            OrderBean.setArea(area);
        }
        if (!jsonObject.isNull("address")) {
            String address = jsonObject.getString("address");
            OrderBean.setAddress(address);
        }
        if (!jsonObject.isNull("price")) {
            OrderBean.setPrice(jsonObject.getInt("price"));
        }
        if (!jsonObject.isNull("countdown")) {
            OrderBean.setCountdown(jsonObject.getLong("countdown"));
        }
        if (!jsonObject.isNull("tags")) {
            String tags = jsonObject.getString("tags");
            OrderBean.setTags(tags);
        }
        if (!jsonObject.isNull("description")) {
            String description = jsonObject.getString("description");
            OrderBean.setDescription(description);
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
