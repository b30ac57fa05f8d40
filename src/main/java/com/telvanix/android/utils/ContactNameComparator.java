/*
 * Sorts list entries alphabetically by their name field, ignoring case; compare just forwards to
 * compareByName, and a null name on either side throws.
 */
package com.telvanix.android.utils;

import java.util.Comparator;

final class ContactNameComparator implements Comparator<ListEntry> {
    @Override
    public int compare(ListEntry first, ListEntry second) {
      return compareByName(first, second);
    }

    public int compareByName(ListEntry first, ListEntry second) {
      return first.name.compareToIgnoreCase(second.name);
    }
  }
