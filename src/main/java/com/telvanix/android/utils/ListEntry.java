/*
 * Mutable list item holding a name and path, with selected and checked starting false.
 */
package com.telvanix.android.utils;

public class ListEntry {
	public String name;
	public String path;
	public Boolean selected;
	public Boolean checked;
	public ListEntry() {
		this.selected = false;
		this.checked  = false;
	}
	
}
