/* Stand-in for Easemob's EMCallBack (com.easemob): the answer to a chat-service call. */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
