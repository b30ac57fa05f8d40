/*
 * Keeps the app's shared values in public static fields that any class reads and assigns directly,
 * with no accessors. The values last for the whole process, so a change made by one screen or one
 * test stays until something assigns the field again; ReceiveTrackTest resets timeServers and
 * showInactive after each test for that reason.
 */
package com.telvanix.android.auth;

import android.os.Environment;

/**
 * The app's global state: texts, settings and flags that BaseActivity, TelvanixApi and the tasks
 * read and set, and the constant tables of TelvanixUtils.
 */
public class Messages {
	/**
	 * Empty rather than null until assigned, like noNetworkMessage and pushChannel;
	 * destructionTimes and passcode, by contrast, stay null until something sets them.
	 */
	public static String appVersion = "";
	/** The network-error text, R.string.message_no_network, set by BaseActivity. */
	public static String noNetworkMessage = "";
	public static String[] destructionTimes;

	public static String passcode;
	/** A passcode is configured. */
	public static boolean passcodeSet;
	/** The app is in the foreground and past the passcode lock; dialogs and toasts show only then. */
	public static boolean passcodeVerified;
	public static long lastPauseTime;

	public static boolean loggedIn;
	public static boolean emailNotificationsEnabled;
	public static String pushChannel = "";
	/** Push notifications are wanted; UserActivity subscribes on resume while it is on. */
	public static boolean pushEnabled = true;
	public static boolean showInactive;
	public static boolean watermarkEnabled;
	public static boolean passwordEnabled;

	/** NTP servers of the clock check. */
	public static String[] timeServers = {"pool.ntp.org", "time.google.com", "time.nist.gov"};
	/**
	 * The first entry is read from Environment when the class first loads, and the fixed paths
	 * after it may name the same directory, so the array can hold one directory twice.
	 */
	public static String[] storagePaths = {Environment.getExternalStorageDirectory().getPath(),
			"/storage/emulated/0", "/storage/sdcard0", "/mnt/sdcard", "/sdcard"};
	/** Supported file extensions, index-parallel to mimeTypes. */
	public static String[] extensions = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt",
			"jpg", "jpeg", "png", "gif", "bmp", "dwg", "dxf"};
	/**
	 * Same length and order as extensions, 15 entries each: index 8 "jpg" and index 9 "jpeg" both
	 * give image/jpeg, and index 13 "dwg" gives image/vnd.dwg.
	 */
	public static String[] mimeTypes = {"application/pdf", "application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation",
			"text/plain", "image/jpeg", "image/jpeg", "image/png", "image/gif", "image/bmp",
			"image/vnd.dwg", "image/vnd.dxf"};
	/** Google Drive documents that are shared as their PDF export. */
	public static String[] documentTypes = {"application/vnd.google-apps.document",
			"application/vnd.google-apps.spreadsheet", "application/vnd.google-apps.presentation",
			"application/vnd.google-apps.drawing"};
	/** CAD files, which get a warning before they are shared. */
	public static String[] cadExtensions = {"dwg", "dxf"};
	/**
	 * Holds a third type besides the two that cadExtensions maps to, and mimeTypes does not
	 * contain it.
	 */
	public static String[] cadMimeTypes = {"image/vnd.dwg", "image/vnd.dxf", "application/acad"};
	/** Characters a file name may not hold. */
	public static char[] disallowedChars = {'/', '\\', ':', '*', '?', '"', '<', '>', '|'};
}
