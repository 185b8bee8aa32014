/* Stand-in for Easemob's EaseMobException (com.easemob.exceptions): a refusal of the chat service, with its code. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
