/*
 * Copies the fileUrl string from an upload response into UploadImgRes. When the key is missing or
 * null, setFileUrl is never called.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.UploadImgRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgParser extends ParserBase {

	public UploadImgParser(Context context) {
		super(context);
		mResponse = new UploadImgRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		UploadImgRes res = (UploadImgRes) mResponse;
		if (!jObj.isNull("fileUrl")) {
			res.setFileUrl(jObj.getString("fileUrl"));
		}
	}
}
