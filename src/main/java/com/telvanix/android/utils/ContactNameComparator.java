package com.telvanix.android.utils;

import java.util.Comparator;

final class ContactNameComparator implements Comparator<ListEntry> {
    @Override
    public int compare(ListEntry a1, ListEntry a2) {
      return compareByName(a1, a2);
    }

    public int compareByName(ListEntry a1, ListEntry a2) {
      return a1.name.compareToIgnoreCase(a2.name);
    }
  }
