/*
 * Holds the result of a version check from the server: an update status, the server's numeric
 * version and display name, a download url and a description, on top of what ResponseBase carries.
 */
package com.elvifen.engineer.response;

public class CheckVersionResponse extends ResponseBase {

	/*更新状态*/
	private int updateStatus;
	
	/*服务器版本号*/
	private int serverVersionNum;
	
	/*服务器版本名*/
	private String serverVersionShow;
	
	/*升级软件下载地址*/
	private String url;
	
	/*升级描述*/
	private String des;

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	/**
	 * serverVersionNum is an int, so it can be compared numerically, while serverVersionShow is
	 * text for display.
	 */
	public int getServerVersionNum() {
		return serverVersionNum;
	}

	public void setServerVersionNum(int serverVersionNum) {
		this.serverVersionNum = serverVersionNum;
	}

	public String getServerVersionShow() {
		return serverVersionShow;
	}

	public void setServerVersionShow(String serverVersionShow) {
		this.serverVersionShow = serverVersionShow;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
	
}
