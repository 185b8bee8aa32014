/*
 * Turns a preview-order list response into a GetPreviewOrderListRes. The constructor creates the
 * response object that getResponse later fills. getResponse first calls the base class's
 * getResponse on the same JSON, then reads dataSize and walks orderList, passing each element to
 * getOrderBean. Keys that are missing or JSON null are skipped, so those beans keep their
 * defaults.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.response.GetPreviewOrderListRes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewOrderParser extends ParserBase {

	public PreviewOrderParser(Context context) {
		super(context);
		mResponse = new GetPreviewOrderListRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		super.getResponse(jObj);
		GetPreviewOrderListRes res = (GetPreviewOrderListRes) mResponse;
		// isNull is true for a missing key and for an explicit null, so the setter runs only when
		// a value is present.
		if (!jObj.isNull("dataSize")) {
			res.setDataSize(jObj.getInt("dataSize"));
		}
		OrderBean order;
		// The list is built even when orderList is absent, so setOrderList always gets a non-null,
		// possibly empty list.
		List<OrderBean> orderList = new ArrayList<OrderBean>();
		if (!jObj.isNull("orderList")) {
			JSONArray array = jObj.getJSONArray("orderList");
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object, and nothing here catches
				// it, so one such element ends the whole parse.
				JSONObject cObj = array.getJSONObject(i);
				order = getOrderBean(cObj);
				if (order != null) {
					orderList.add(order);
				}
			}
		}
		res.setOrderList(orderList);
	}

	/**
	 * 解析出订单（ORDER）信息
	 */
	private OrderBean getOrderBean(JSONObject jObj) {
		OrderBean order = null;
		// Any failed conversion below, such as getInt on a price of "abc", drops the partly filled
		// bean and returns null, so the caller leaves that order out.
		try {
			order = new OrderBean();
			if (!jObj.isNull("orderId")) {
				order.setOrderId(jObj.getString("orderId"));
			}
			if (!jObj.isNull("nickname")) {
				order.setNickname(jObj.getString("nickname"));
			}
			if (!jObj.isNull("headImage")) {
				order.setHeadImage(jObj.getString("headImage"));
			}
			if (!jObj.isNull("opinionNum")) {
				order.setOpinionNum(jObj.getInt("opinionNum"));
			}
			if (!jObj.isNull("dealNum")) {
				order.setDealNum(jObj.getInt("dealNum"));
			}
			if (!jObj.isNull("province")) {
				order.setProvince(jObj.getString("province"));
			}
			if (!jObj.isNull("city")) {
				order.setCity(jObj.getString("city"));
			}
			if (!jObj.isNull("area")) {
				order.setArea(jObj.getString("area"));
			}
			if (!jObj.isNull("address")) {
				order.setAddress(jObj.getString("address"));
			}
			if (!jObj.isNull("price")) {
				order.setPrice(jObj.getInt("price"));
			}
			if (!jObj.isNull("countdown")) {
				order.setCountdown(jObj.getLong("countdown"));
			}
			if (!jObj.isNull("tags")) {
				order.setTags(jObj.getString("tags"));
			}
			if (!jObj.isNull("description")) {
				order.setDescription(jObj.getString("description"));
			}
			if (!jObj.isNull("image1")) {
				order.setImage1(jObj.getString("image1"));
			}
			if (!jObj.isNull("image2")) {
				order.setImage2(jObj.getString("image2"));
			}
			if (!jObj.isNull("image3")) {
				order.setImage3(jObj.getString("image3"));
			}
			if (!jObj.isNull("image4")) {
				order.setImage4(jObj.getString("image4"));
			}
		} catch (Exception e) {
			return null;
		}
		return order;
	}
}
