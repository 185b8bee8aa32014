/*
 * Holds the name of one pop-up menu item.
 */
package com.elvifen.engineer.bean;

public class PopMenuItem {

	private String itemName;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
