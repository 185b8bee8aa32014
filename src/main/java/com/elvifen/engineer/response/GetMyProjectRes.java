/*
 * Server reply holding the user's projects as ProjectBean entries in myProjectList, with a
 * dataSize count stored alongside.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.ProjectBean;

import java.util.List;

public class GetMyProjectRes extends ResponseBase {
	/**
	 * dataSize is set on its own and is not computed from myProjectList.
	 */
	private int dataSize;
	private List<ProjectBean> myProjectList;
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public List<ProjectBean> getMyProjectList() {
		return myProjectList;
	}
	public void setMyProjectList(List<ProjectBean> myProjectList) {
		this.myProjectList = myProjectList;
	}
	
}
