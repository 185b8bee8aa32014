/*
 * Server reply carrying SkillAuthBean entries in skillList, the list form of the single entry
 * GetSkillAuthRes holds.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.SkillAuthBean;

import java.util.List;

public class GetSkillAuthListRes extends ResponseBase {
	private List<SkillAuthBean> skillList;
	public List<SkillAuthBean> getSkillList() {
		return skillList;
	}
	public void setSkillList(List<SkillAuthBean> skillList) {
		this.skillList = skillList;
	}

}
