/*
 * Copies withdrawal details into WithdrawalsRes: money as a long, plus the bankName, bank and
 * bankAccount strings. Keys that are missing or null skip their setter. A money value that getLong
 * cannot read throws JSONException out of getResponse.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.response.WithdrawalsRes;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsParser extends ParserBase {

	public WithdrawalsParser(Context context) {
		super(context);
		mResponse = new WithdrawalsRes();
	}

	@Override
	public void getResponse(JSONObject jObj) throws JSONException,
			UnsupportedEncodingException {
		WithdrawalsRes res = (WithdrawalsRes) mResponse;
		if (!jObj.isNull("money")) {
			res.setMoney(jObj.getLong("money"));
		}
		if (!jObj.isNull("bankName")) {
			res.setBankName(jObj.getString("bankName"));
		}
		if (!jObj.isNull("bank")) {
			res.setBank(jObj.getString("bank"));
		}
		if (!jObj.isNull("bankAccount")) {
			res.setBankAccount(jObj.getString("bankAccount"));
		}
	}
}
