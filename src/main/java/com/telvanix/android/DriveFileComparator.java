/*
 * Comparator that asks the owning fragment's isFolder about each file, orders by that result first
 * and then by title.
 */
package com.telvanix.android;

import com.google.api.services.drive.model.File;

import java.util.Comparator;

/**
 * Folders sort before files, then by title ignoring case. For example, folder "b", "A.pdf",
 * "a.txt" sorts to b, A.pdf, a.txt. Titles and mime types must be non-null.
 */
class DriveFileComparator implements Comparator<File> {

    final DriveFileListFragment fragment;

    DriveFileComparator(DriveFileListFragment fragment) { this.fragment = fragment; }

    @Override
    public int compare(File file, File file2) {
        return compareFiles(file, file2);
    }

    /**
     * Two distinct files whose titles differ only in case, such as "Doc" and "doc", compare as 0,
     * so a stable sort keeps them in their input order.
     */
    public int compareFiles(File file, File file2) {

        // The same instance compares equal without touching its fields.
        if (file == file2)
            return 0;
        else if (fragment.isFolder(file) && !fragment.isFolder(file2))
            return -1;
        else if (!fragment.isFolder(file) && fragment.isFolder(file2))
            return 1;
        else
            return file.getTitle().compareToIgnoreCase(file2.getTitle());
    }
}
