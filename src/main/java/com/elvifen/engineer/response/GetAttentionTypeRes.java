/*
 * Server reply holding the engineer's attention list as IndustryBean entries, the same bean type
 * GetAddProjectRes uses; the getter returns the stored list itself.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.IndustryBean;

import java.util.List;

public class GetAttentionTypeRes extends ResponseBase {
	private List<IndustryBean> engineerAttentionList;

	public List<IndustryBean> getEngineerAttentionList() {
		return engineerAttentionList;
	}

	public void setEngineerAttentionList(List<IndustryBean> engineerAttentionList) {
		this.engineerAttentionList = engineerAttentionList;
	}
	
}
