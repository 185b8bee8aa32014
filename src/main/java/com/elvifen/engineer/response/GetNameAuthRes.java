/*
 * An answer carrying a name, an idNumber and three image strings on top of ResponseBase's result,
 * code and msg.
 */
package com.elvifen.engineer.response;

public class GetNameAuthRes extends ResponseBase {

	private String name;
	/**
	 * Text rather than a number, so leading zeros and letters are kept as sent.
	 */
	private String idNumber;
	private String image1;
	private String image2;
	private String image3;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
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
