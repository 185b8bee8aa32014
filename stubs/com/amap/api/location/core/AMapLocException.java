/* Stand-in for AMap's AMapLocException (com.amap.api.location.core): a fix's error code, 0 for success. */
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
