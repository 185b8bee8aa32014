/*
 * Server reply carrying a list of IndustryBean entries as typeList, exposed through a getter and
 * setter alongside ResponseBase's fields.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.IndustryBean;

import java.util.List;

public class GetAddProjectRes extends ResponseBase {
	private List<IndustryBean> typeList;
	public List<IndustryBean> getTypeList() {
		return typeList;
	}
	public void setTypeList(List<IndustryBean> typeList) {
		this.typeList = typeList;
	}
}
