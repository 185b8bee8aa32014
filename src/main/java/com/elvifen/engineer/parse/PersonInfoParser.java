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
        if (!jsonObject.isNull("introduction")) {
            String introduction = jsonObject.getString("introduction");
            response.setIntroduction(introduction);
        }
        if (!jsonObject.isNull("sex")) {
            response.setSex(jsonObject.getInt("sex"));
        }
        if (!jsonObject.isNull("jobType")) {
            response.setJobType(jsonObject.getInt("jobType"));
        }
        if (!jsonObject.isNull("province")) {
            String province = jsonObject.getString("province");
            response.setProvince(province);
        }
        if (!jsonObject.isNull("city")) {
            String city = jsonObject.getString("city");
            response.setCity(city);
        }
        if (!jsonObject.isNull("area")) {
            String area = jsonObject.getString("area");
            response.setArea(area);
        }
        if (!jsonObject.isNull("address")) {
            String address = jsonObject.getString("address");
            response.setAddress(address);
        }
        if (!jsonObject.isNull("email")) {
            response.setEmail(jsonObject.getString("email"));
        }
        if (!jsonObject.isNull("bankName")) {
            String bankName = jsonObject.getString("bankName");
            response.setBankName(bankName);
        }
        if (!jsonObject.isNull("bank")) {
            String bank = jsonObject.getString("bank");
            response.setBank(bank);
        }
        if (!jsonObject.isNull("bankAccount")) {
            response.setBankAccount(jsonObject.getString("bankAccount"));
        }
    }
}
