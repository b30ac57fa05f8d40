/*
 * Raw Comparator over DropboxEntry objects: compare casts both arguments and hands them to
 * compareItems, which tests isDir before it compares fileName values. An element of any other type
 * makes the cast throw ClassCastException.
 */
package com.telvanix.android;

import java.util.Comparator;

import com.telvanix.android.customcomponents.DropboxEntry;

/**
 * Folders sort before files, then names sort case-insensitively, so "a.pdf" comes before "B.doc".
 */
class DropboxEntryComparator implements Comparator {
    DropboxEntryComparator(final DropboxBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public int compare(final Object objA, final Object objB) {
        return compareItems((DropboxEntry) objA, (DropboxEntry) objB);
    }

    public int compareItems(final DropboxEntry entryA, final DropboxEntry entryB) {
        // The identity check returns 0 for the same entry without calling fileName.
        if (entryA == entryB) {
            return 0;
        } else if (entryA.isDir && !entryB.isDir) {
            return -1;
        } else if (!entryA.isDir && entryB.isDir) {
            return 1;
        } else {
            // Names that differ only in case compare as 0, and Collections.sort is stable, so they
            // keep their listed order.
            return entryA.fileName().compareToIgnoreCase(entryB.fileName());
        }
    }

    final DropboxBrowserFragment fragment;
}
