package com.telvanix.android.utils;

/*
 * A customized exception for easy passing of error message.
 * Members:
 * 		eMsg: The error message.
 */

public class RWSException extends Exception{
	
	public String eMsg;
	
	/**
	 * The message is held only in eMsg; getMessage returns null.
	 */
	public RWSException(String msg) {
		eMsg = msg;
	}
}
