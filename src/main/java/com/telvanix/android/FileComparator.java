/*
 * Orders files for the storage list: folders first, then by name ignoring case.
 */
package com.telvanix.android;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
	final LocalStorageFragment fragment; FileComparator(LocalStorageFragment fragment) { this.fragment = fragment; }

	public int compare(Object objA, Object objB) {
		return compare((File) objA, (File) objB);
	}

	public int compare(File fileA, File fileB) {
		if (fileA == fileB)
			return 0;
		// A missing path is neither folder nor file, so it falls through to name order.
		if (fileA.isDirectory() && fileB.isFile())
			return -1;
		if (fileA.isFile() && fileB.isDirectory())
			return 1;
		return fileA.getName().compareToIgnoreCase(fileB.getName());
	}
}
