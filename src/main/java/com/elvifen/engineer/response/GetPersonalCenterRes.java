/*
 * An answer wrapping a UserInfo beside ResponseBase's fields; userInfo is null until it is set.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.local.UserInfo;

public class GetPersonalCenterRes extends ResponseBase {

	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
