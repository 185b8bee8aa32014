/*
 * Parser for the add-project submission reply. The constructor installs a GetAddProjectSubmitRes,
 * and getResponse copies projectId into it only when the key is present and not JSON null.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.GetAddProjectSubmitRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProjectSubmitParser extends ParserBase {

	public AddProjectSubmitParser(Context mContext) {
		super(mContext);
		mResponse = new GetAddProjectSubmitRes();
	}

	@Override
	public void getResponse(JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
		GetAddProjectSubmitRes response = (GetAddProjectSubmitRes) mResponse;
		if(!jsonObject.isNull("projectId")) {
			response.setProjectId(jsonObject.getString("projectId"));
		}
	}

	
}
