/*
 * Copies the flat fields of a bargain-info JSON reply onto the GetBargainInfoRes that the
 * constructor stores in mResponse. getResponse later casts mResponse back to that type, so the
 * constructor and getResponse must stay paired. Every key is optional: a key that is absent or
 * JSON null leaves the matching field of the response untouched.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetBargainInfoRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BargainInfoParser extends ParserBase {

    public BargainInfoParser(Context c) {
        super(c);
        mResponse = new GetBargainInfoRes();
    }

    @Override
    public void getResponse(JSONObject jObj) throws JSONException, UnsupportedEncodingException {
        // The cast succeeds only because the constructor stored a GetBargainInfoRes; putting any
        // other type into mResponse would make this line throw ClassCastException.
        GetBargainInfoRes response = (GetBargainInfoRes) mResponse;

        if (!jObj.isNull("countdown")) {
            // Countdown is read with getLong, unlike the int fields below, so a value beyond the
            // int range is kept whole.
            response.setCountdown(jObj.getLong("countdown"));
        }
        if (!jObj.isNull("nickname")) {
            response.setNickname(jObj.getString("nickname"));
        }
        if (!jObj.isNull("headImage")) {
            response.setHeadImage(jObj.getString("headImage"));
        }
        if (!jObj.isNull("userId")) {
            response.setUserId(jObj.getString("userId"));
        }
        if (!jObj.isNull("opinionNum")) {
            response.setOpinionNum(jObj.getInt("opinionNum"));
        }
        if (!jObj.isNull("dealNum")) {
            response.setDealNum(jObj.getInt("dealNum"));
        }
        if (!jObj.isNull("description")) {
            response.setDescription(jObj.getString("description"));
        }
        if (!jObj.isNull("bidMaxNum")) {
            response.setBidMaxNum(jObj.getInt("bidMaxNum"));
        }
        if (!jObj.isNull("bidNum")) {
            response.setBidNum(jObj.getInt("bidNum"));
        }
        if (!jObj.isNull("queuesTotal")) {
            response.setQueuesTotal(jObj.getInt("queuesTotal"));
        }
        if (!jObj.isNull("price")) {
            // A present but non-numeric value such as "abc" makes getInt throw JSONException out
            // of getResponse. Any fields read before it stay set on the response.
            response.setPrice(jObj.getInt("price"));
        }
        if (!jObj.isNull("agencyCostRate")) {
            response.setAgencyCostRate(jObj.getInt("agencyCostRate"));
        }
        if (!jObj.isNull("queuePosition")) {
            response.setQueuePosition(jObj.getInt("queuePosition"));
        }
        if (!jObj.isNull("currentOffer")) {
            response.setCurrentOffer(jObj.getInt("currentOffer"));
        }
        if (!jObj.isNull("status")) {
        	response.setStatus(jObj.getInt("status"));
        }
    }

}
