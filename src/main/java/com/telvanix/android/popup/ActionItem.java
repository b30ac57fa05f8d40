/*
 * An entry for ActionPopup that holds an id, an optional title and icon, and a selected flag. A
 * click on a selected item leaves the popup open.
 */
package com.telvanix.android.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private Drawable icon;
	private String title;
	private int id = -1;
	private boolean selected; 
	
	public ActionItem(int id, String title,Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.id = id;
	}
	
	/**
	 * Gives id -1 with no title or icon. ActionPopup shows such an item with both its icon and
	 * title views hidden.
	 */
	public ActionItem() {
		this(-1, null, null);
	}
	

	public String getTitle() {
		return this.title;
	}
	
	public Drawable getIcon() {
		return this.icon;
	}
	
	public int getId() {
		return this.id;
	}

	public boolean isSelected() {
		return this.selected;
	}
	
}
