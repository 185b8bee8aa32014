/*
 * Copies the real-name authentication record (name, idNumber and three image values) from a
 * successful reply directly onto a GetNameAuthRes, with no lists or nested objects.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetNameAuthRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证解析
 */
public class NameAuthParser extends ParserBase{

    public NameAuthParser(Context context) {
        super(context);
        mResponse = new GetNameAuthRes();
    }

    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetNameAuthRes response = (GetNameAuthRes)mResponse;

        // Each key is optional: if it is absent or JSON null, the field stays unset. getString
        // also returns a numeric value in its text form instead of failing.
        if (!jsonObject.isNull("name")) {
            response.setName(jsonObject.getString("name"));
        }
        if (!jsonObject.isNull("idNumber")) {
            response.setIdNumber(jsonObject.getString("idNumber"));
        }
        if (!jsonObject.isNull("image1")) {
            response.setImage1(jsonObject.getString("image1"));
        }
        if (!jsonObject.isNull("image2")) {
            response.setImage2(jsonObject.getString("image2"));
        }
        if (!jsonObject.isNull("image3")) {
            response.setImage3(jsonObject.getString("image3"));
        }

    }
}
