/*
 * Reads the projectId returned by a successful praise request into a PraiseResponse. The
 * constructor must create that response so the cast in getResponse succeeds.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.PraiseResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseParser extends ParserBase{

    public PraiseParser(Context context) {
        super(context);
        mResponse = new PraiseResponse();
    }

    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        PraiseResponse response = (PraiseResponse) mResponse;
        if (!jsonObject.isNull("projectId")) {
            response.setProjectId(jsonObject.getString("projectId"));
        }
    }

}
