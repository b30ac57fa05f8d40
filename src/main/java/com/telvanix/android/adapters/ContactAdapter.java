/*
 * Feeds ListEntry rows to a list view and supports text filtering. Two lists are kept: allContacts
 * holds the full set, and visibleContacts holds the rows shown, which getCount, getItem and
 * getView read. The Filter from getFilter searches allContacts and replaces visibleContacts with
 * its matches. setContacts swaps in a new full set. getView binds each row through a
 * ContactViewHolder kept in the row view's tag.
 */
package com.telvanix.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telvanix.android.R;
import com.telvanix.android.utils.ListEntry;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ContactAdapter extends ArrayAdapter implements Filterable {

    /**
     * Filter results may replace visibleContacts, but only the constructor and setContacts assign
     * allContacts, so it keeps the full set for the next search.
     */
    ArrayList<ListEntry> visibleContacts, allContacts;
    private LayoutInflater inflater;

    public ContactAdapter(Context context, int viewResourceId, ArrayList<ListEntry> contacts){
        super(context, viewResourceId);
        this.visibleContacts = contacts;
        // The clone shares the entries but is its own list, so later changes to the list passed in
        // reach visibleContacts only.
        this.allContacts = (ArrayList<ListEntry>) this.visibleContacts.clone();

        // Cache the LayoutInflater to avoid asking for a new one each time.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.visibleContacts.size();
    }

    public Object getItem(int position) {
        return this.getContact(position);
    }

    public ListEntry getContact(int position) {
        return this.visibleContacts.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated. Recycled rows
        // carry their holder in the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item_layout, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ContactViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.emailView = (TextView) convertView.findViewById(R.id.email);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ListEntry contact = this.getContact(position);

        holder.nameView.setText(contact.name);
        holder.emailView.setText(contact.path);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new ContactFilter(this);
    }

    /**
     * Resetting both lists drops any filter result. The notify call makes the view redraw with the
     * new count.
     */
    public void setContacts(ArrayList<ListEntry> newContacts) {
        this.visibleContacts = newContacts;
        this.allContacts = (ArrayList<ListEntry>) this.visibleContacts.clone();
        this.notifyDataSetChanged();
    }
}
