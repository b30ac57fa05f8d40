/*
 * Plain holder for one contact row, with check and header flags.
 */
package com.telvanix.android.utils;

public class Contact {
	public String contactName;
	public String emailAddress;
	public Boolean isContactChecked = false;
	public Boolean isHeader = false;
}
