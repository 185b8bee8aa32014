/*
 * Reads the login token from a successful reply into a LoginResponse. When token is absent or
 * null, setToken is never called, while result and code still come from ParserBase.parse.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.LoginResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录解析
 */
public class LoginParser extends ParserBase{
    public LoginParser(Context context) {
        super(context);
        mResponse = new LoginResponse();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        LoginResponse response = (LoginResponse)mResponse;
        if(!jsonObject.isNull("token")){
            response.setToken(jsonObject.getString("token"));
        }
    }
}
