/*
 * Reads the userId from a successful reply into a PraiseUserResponse and leaves it unset when the
 * key is absent or null; result, code and msg come from ParserBase.parse.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.PraiseUserResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseUserParser extends ParserBase{

    public PraiseUserParser(Context context) {
        super(context);
        mResponse = new PraiseUserResponse();
    }

    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        PraiseUserResponse response = (PraiseUserResponse) mResponse;
        if (!jsonObject.isNull("userId")) {
            response.setUserId(jsonObject.getString("userId"));
        }
    }

}
