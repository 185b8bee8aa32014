/*
 * Holds one showcase project: its title, tags, description, up to four images, id, creation time,
 * praise count and the image-pager position. Being Serializable, a project can be put into an
 * Intent or Bundle; every field is a String or an int, so all of them serialize.
 */
package com.elvifen.engineer.bean;

import java.io.Serializable;

/**
 * A showcase project of the engineer; pos is the image page last shown.
 */
public class ProjectBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable while the fields stay compatible; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String tags;
	private String description;
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	private String projectId;
	private String createTime;
	/**
	 * A count only; this class holds no flag for whether the current user has praised the project.
	 */
	private int praiseNumber;
	/**
	 * Starts at 0, the first page; nothing here bounds it by how many of image1 to image4 are set.
	 */
	private int pos;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getImage4() {
		return image4;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
