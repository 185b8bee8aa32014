/*
 * Server reply holding one SkillAuthBean, the single-item counterpart of GetSkillAuthListRes.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.SkillAuthBean;

public class GetSkillAuthRes extends ResponseBase {
	private SkillAuthBean skillAuth;
	public SkillAuthBean getSkillAuth() {
		return skillAuth;
	}
	public void setSkillAuth(SkillAuthBean skillAuth) {
		this.skillAuth = skillAuth;
	}
	
}
