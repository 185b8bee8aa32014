/*
 * Reads the orderId of a bond payment from a successful reply into a GetPayBondRes.
 * ParserBase.parse has already stored result, code and msg, and an absent or null orderId leaves
 * the field unset.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetPayBondRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付保证金解析器
 */
public class PayBondParser extends ParserBase{
    public PayBondParser(Context context) {
        super(context);
        mResponse = new GetPayBondRes();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetPayBondRes response = (GetPayBondRes)mResponse;
        if(!jsonObject.isNull("orderId")){
            response.setOrderId(jsonObject.getString("orderId"));
        }
    }
}
