package com.telvanix.android;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts directories before files, then by name ignoring case. E.g. directory "b" comes before file
 * "A.txt".
 */
class FileComparator implements Comparator {
	final LocalStorageFragment fragment; FileComparator(LocalStorageFragment fragment) { this.fragment = fragment; }

	public int compare(Object arg0, Object arg1) {
		return compare((File) arg0, (File) arg1);
	}

	public int compare(File arg0, File arg1) {
		if (arg0 == arg1)
			return 0;
		if (arg0.isDirectory() && arg1.isFile())
			return -1;
		if (arg0.isFile() && arg1.isDirectory())
			return 1;
		// Two directories or two files compare by name only, so "a" and "A" tie at 0.
		return arg0.getName().compareToIgnoreCase(arg1.getName());
	}
}
