/*
 * Server reply for one engineer's details: an EngineerBean, lists of ProjectBean and
 * DealRecordBean entries, and a dataSize count.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.DealRecordBean;
import com.elvifen.engineer.bean.EngineerBean;
import com.elvifen.engineer.bean.ProjectBean;

import java.util.List;

public class GetEngineerDetailRes extends ResponseBase {
	/**
	 * dataSize is set separately from the lists, so it need not match either list's size.
	 */
	private int dataSize;
	private EngineerBean engineer;
	private List<ProjectBean> projectList;
	private List<DealRecordBean> dealList;
	
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public EngineerBean getEngineer() {
		return engineer;
	}
	public void setEngineer(EngineerBean engineer) {
		this.engineer = engineer;
	}
	public List<ProjectBean> getProjectList() {
		return projectList;
	}
	public void setProjectList(List<ProjectBean> projectList) {
		this.projectList = projectList;
	}
	public List<DealRecordBean> getDealList() {
		return dealList;
	}
	public void setDealList(List<DealRecordBean> dealList) {
		this.dealList = dealList;
	}
	
	
}
