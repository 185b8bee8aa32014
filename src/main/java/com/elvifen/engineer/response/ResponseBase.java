/*
 * The base of every answer class here; each subclass adds its own fields to result, code and msg.
 */
package com.elvifen.engineer.response;

/**
 * What every answer carries: result 1 success, 0 refusal; code tells the refusal; msg is shown to the user.
 */
public class ResponseBase {

	/**
	 * When unset, this reads 0, the same as a refusal, so an answer that lacks it counts as
	 * refused.
	 */
	private int result;
	private int code;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
