/*
 * Caches a row's two text views so that recycled rows skip the lookups.
 */
package com.telvanix.android.adapters;

import android.widget.TextView;

public class ContactViewHolder {
    public TextView nameView;
    public TextView emailView;
}
