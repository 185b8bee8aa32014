/*
 * Copies the user's profile fields from a successful reply directly onto a GetPersonInfoRes, with
 * no lists or nested objects. ParserBase.parse has already stored result, code and msg before this
 * runs.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetPersonInfoRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人信息解析
 */
public class PersonInfoParser extends ParserBase{
    public PersonInfoParser(Context context) {
        super(context);
        mResponse = new GetPersonInfoRes();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetPersonInfoRes response = (GetPersonInfoRes)mResponse;
        // Every key is optional: if it is absent or JSON null, the setter is skipped and the field
        // keeps its value on the response object, which this parser reuses across parse calls.
        if (!jsonObject.isNull("introduction")) {
            response.setIntroduction(jsonObject.getString("introduction"));
        }
        // sex and jobType are the only numeric fields. A non-numeric value throws a JSONException,
        // and parse turns the whole reply into result 0.
        if (!jsonObject.isNull("sex")) {
            response.setSex(jsonObject.getInt("sex"));
        }
        if (!jsonObject.isNull("jobType")) {
            response.setJobType(jsonObject.getInt("jobType"));
        }
        if (!jsonObject.isNull("province")) {
            response.setProvince(jsonObject.getString("province"));
        }
        if (!jsonObject.isNull("city")) {
            response.setCity(jsonObject.getString("city"));
        }
        if (!jsonObject.isNull("area")) {
            response.setArea(jsonObject.getString("area"));
        }
        if (!jsonObject.isNull("address")) {
            response.setAddress(jsonObject.getString("address"));
        }
        if (!jsonObject.isNull("email")) {
            response.setEmail(jsonObject.getString("email"));
        }
        if (!jsonObject.isNull("bankName")) {
            response.setBankName(jsonObject.getString("bankName"));
        }
        if (!jsonObject.isNull("bank")) {
            response.setBank(jsonObject.getString("bank"));
        }
        if (!jsonObject.isNull("bankAccount")) {
            response.setBankAccount(jsonObject.getString("bankAccount"));
        }
    }
}
