package com.telvanix.android.adapters;

import android.text.TextUtils;
import android.widget.Filter;

import com.telvanix.android.utils.ListEntry;

import java.util.ArrayList;

/**
 * Filters the adapter's full contact list by a case-insensitive substring match on name or path.
 */
class ContactFilter extends Filter {
    final ContactAdapter adapter;

    /**
     * Constructor for the {@link ContactFilter} object.
     */
    ContactFilter(ContactAdapter adapter) {
        super();

        this.adapter = adapter;
    }

    /**
     * Compares the prefix to the name and e-mail address of every contact in the adapter.
     * Matching is defined as contains (case insensitive).
     * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
     */
    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        // A null prefix counts as empty. The query is lowercased once, so each comparison
        // lowercases only the contact side; "Ann" matches "joANNa".
        String searchFor = (prefix == null) ? "" : prefix.toString().toLowerCase();
        final FilterResults result = new FilterResults();

        // if search string is blank, return an empty result.
        if (TextUtils.isEmpty(searchFor.trim())) {
            // result.values stays null here, so publishResults keeps the list that is currently
            // visible.
            return result;
        }

        ArrayList<ListEntry> matchingValues = new ArrayList<ListEntry>();

        for (ListEntry recipient : this.adapter.allContacts) {
            if (recipient.name.toLowerCase().contains(searchFor) ||
                    recipient.path.toLowerCase().contains(searchFor)) {
                matchingValues.add(recipient);
            }
        }

        result.values = matchingValues;
        result.count = matchingValues.size();

        return result;
    }

    /**
     * Hook to force publish of new list.
     * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values come only from a blank query. Any non-null result, even an empty one,
        // replaces the visible list.
        if (results.values != null) {
            this.adapter.visibleContacts = (ArrayList<ListEntry>)results.values;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the contact's e-mail address instead of its name.
     * @see android.widget.Filter#convertResultToString(java.lang.Object)
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((ListEntry)resultValue).path;
    }
}
