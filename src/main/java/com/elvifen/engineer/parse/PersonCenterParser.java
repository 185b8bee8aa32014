/*
 * Builds the personal center data: getResponse copies each optional key of a successful reply into
 * a fresh UserInfo and hands it to the GetPersonalCenterRes made by the constructor.
 * ParserBase.parse calls it only when result is 1, after storing result, code and msg.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.response.GetPersonalCenterRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人中心解析
 */
public class PersonCenterParser extends ParserBase{
    public PersonCenterParser(Context context) {
        super(context);
        mResponse = new GetPersonalCenterRes();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetPersonalCenterRes response = (GetPersonalCenterRes)mResponse;
        // A new UserInfo is made on every call, so nothing carries over from an earlier parse on
        // this instance. It is set on the response even when every key is missing.
        UserInfo userInfo = new UserInfo();
        if (!jsonObject.isNull("nickname")) {
            userInfo.setNickname(jsonObject.getString("nickname"));
        }
        if (!jsonObject.isNull("headImage")) {
            userInfo.setHeadImage(jsonObject.getString("headImage"));
        }
        // The auth flags and counters use getInt. A non-numeric value throws a JSONException out
        // of getResponse, and parse then reports result 0 rather than a partly filled user.
        if (!jsonObject.isNull("nameAuth")) {
            userInfo.setNameAuth(jsonObject.getInt("nameAuth"));
        }
        if (!jsonObject.isNull("skillAuth")) {
            userInfo.setSkillAuth(jsonObject.getInt("skillAuth"));
        }
        if (!jsonObject.isNull("moneyAuth")) {
            userInfo.setMoneyAuth(jsonObject.getInt("moneyAuth"));
        }
        if (!jsonObject.isNull("praise")) {
            userInfo.setPraise(jsonObject.getInt("praise"));
        }
        if (!jsonObject.isNull("general")) {
            userInfo.setGeneral(jsonObject.getInt("general"));
        }
        if (!jsonObject.isNull("poor")) {
            userInfo.setPoor(jsonObject.getInt("poor"));
        }
        if (!jsonObject.isNull("volume")) {
            userInfo.setVolume(jsonObject.getInt("volume"));
        }
        if (!jsonObject.isNull("amount")) {
            userInfo.setAmount(jsonObject.getInt("amount"));
        }
        // money alone is read with getLong, so it keeps values beyond the int range that amount is
        // limited to.
        if (!jsonObject.isNull("money")) {
            userInfo.setMoney(jsonObject.getLong("money"));
        }
        if (!jsonObject.isNull("isNewMsg")) {
            userInfo.setIsNewMsg(jsonObject.getInt("isNewMsg"));
        }
        if (!jsonObject.isNull("invitationCode")) {
            userInfo.setInvitationCode(jsonObject.getString("invitationCode"));
        }
        if (!jsonObject.isNull("engineerId")) {
            userInfo.setEngineerId(jsonObject.getString("engineerId"));
        }
        response.setUserInfo(userInfo);
    }
}
