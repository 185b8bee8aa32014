/*
 * Thin wrappers over android.util.Log that print only when PackageUtil.DEBUG is true and skip a
 * null message. The one-argument forms log under the fixed tag "Engineer", and the two-argument
 * forms take the caller's tag.
 */
package com.elvifen.engineer.util;

import android.util.Log;

public class LogUtil {
	
	public static final String LOGTAG = "Engineer";

	public static void v(String log) {
		if (log == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.v(LOGTAG, log);
		}
	}

	public static void d(String log) {
		if (log == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.d(LOGTAG, log);
		}
	}

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (PackageUtil.DEBUG) {
            Log.d(tag, msg);
        }
    }
	
	public static void i(String log) {
		if (log == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.i(LOGTAG, log);
		}
	}
	
	public static void e(String log) {
		if (log == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.e(LOGTAG, log);
		}
	}
	
	public static void v(String tag, String msg) {
		if (msg == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.v(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (msg == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.i(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (msg == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Skips only when both the message and the throwable are null, so a throwable on its own is
	 * still logged with a null message.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (msg == null && tr == null) {
			return;
		}
		if (PackageUtil.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}

}
