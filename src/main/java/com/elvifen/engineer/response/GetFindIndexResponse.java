/*
 * Server reply pairing FindIndexBean entries under projectList with a dataSize count.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.FindIndexBean;

import java.util.List;

public class GetFindIndexResponse extends ResponseBase {

	private int dataSize;
	private List<FindIndexBean> projectList;
	
	public int getDataSize() {
		return dataSize;
	}
	/**
	 * This setter, spelled setDatasize, is the only writer of dataSize in the class.
	 */
	public void setDatasize(int datasize) {
		this.dataSize = datasize;
	}
	public List<FindIndexBean> getProjectList() {
		return projectList;
	}
	public void setProjectList(List<FindIndexBean> projectList) {
		this.projectList = projectList;
	}
	
}
