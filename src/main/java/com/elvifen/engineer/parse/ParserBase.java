/*
 * Provides the parse flow shared by every reply type. parse reads the envelope fields result, code
 * and msg. Only when result is 1 does it pass the whole object to getResponse, which subclasses
 * override to fill the response their constructor created. Malformed JSON, a missing result or
 * code, or a JSONException from getResponse all end with result 0 and the exception message as
 * msg.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserBase {

	protected Context mContext;
	/**
	 * Subclass constructors set this field. Every parse call on one instance returns this same
	 * object, so fields absent from a later reply keep their earlier values.
	 */
	protected ResponseBase mResponse;

	public ParserBase(Context context) {
		this.mContext = context;
	}

	public ResponseBase parse(String jsonstr) {
        if (mResponse == null) {
            mResponse = new ResponseBase();
        }
        try {
            JSONObject jobj = new JSONObject(jsonstr);
            int result = jobj.getInt("result");
            mResponse.setResult(result);
            mResponse.setCode(jobj.getInt("code"));
            if (!jobj.isNull("msg")) {
                mResponse.setMsg(jobj.getString("msg"));
            }
            if (result == 1) { // 数据正确， 去解析
                getResponse(jobj);
            }

        } catch (JSONException e) {
            // Fields that getResponse set before it threw are left in place, but result 0 marks
            // the response as failed.
            mResponse.setResult(0);
            mResponse.setMsg(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            mResponse.setResult(0);
            mResponse.setMsg(e.getMessage());
        }


		return mResponse;
	}

	public void getResponse(JSONObject jobj) throws JSONException,
			UnsupportedEncodingException {
	    LogUtil.d("start to parse json!");
	}

}
