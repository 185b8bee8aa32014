/*
 * Holds one skill certificate, with its id, skill name, review state and up to three images,
 * through plain accessors; being Serializable, it can be passed as an extra.
 */
package com.elvifen.engineer.bean;

import java.io.Serializable;

/**
 * A skill certificate. state: 0 checking, 1 passed, 2 refused.
 */
public class SkillAuthBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String skillName;
	/**
	 * Not checked, so a value outside 0 to 2 is stored as is; an unset state reads 0, the same as
	 * checking.
	 */
	private int state;
	private String image1;
	private String image2;
	private String image3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}
}
