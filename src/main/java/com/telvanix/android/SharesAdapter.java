/*
 * Adapter that turns the fragment's share JSON objects into track list rows and drives paging.
 * While the fragment is neither loaded nor filtering, it reports one extra row past the shares.
 * Binding that row shows a loading item and, unless a fetch is running, starts FetchSharesTask.
 * Share rows show the file name, send time, a status for killed shares and the recipients, and
 * give the delete button a DeleteClickListener.
 */
package com.telvanix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telvanix.android.utils.TelvanixUtils;
import org.joda.time.DateTime;

class SharesAdapter extends ArrayAdapter<JSONObject> {
    final TrackHomeFragment fragment;
    /**
     * The list handed to the constructor, kept by reference, so changes the fragment makes to it
     * appear after notifyDataSetChanged. Count and items come from it, not from ArrayAdapter's own
     * storage.
     */
    private ArrayList<JSONObject> shares;

    public SharesAdapter(TrackHomeFragment trackHomeFragment, Context context, ArrayList shareList) {
        super(context, R.layout.list_track_item_layout, android.R.id.text1);
        fragment = trackHomeFragment;
        shares = shareList;
    }

    @Override
    public int getCount() {
        // Example: 20 shares with loaded and filtering both false gives 21 rows, row 20 being the
        // loader; with filtering true it stays at 20.
        int count = shares.size();
        // one extra row for the paging loader while more shares remain
        if (!fragment.loaded && !fragment.filtering)
            count++;
        return count;
    }

    @Override
    public JSONObject getItem(int position) {
        return getShare(position);
    }

    /**
     * Valid only for positions below shares.size(); the loader row has no share behind it.
     */
    public JSONObject getShare(int position) {
        return shares.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View row = convertView;
        // The loader row is the position just past the last share.
        if(position == shares.size()
                && !fragment.loaded){
            row = fragment.inflater.inflate(R.layout.paged_loading_item, viewGroup, false);
            // fetching is set before the task starts, so later binds of the loader row while
            // scrolling start no second fetch; ParseSharesTask clears it once the page is in.
            if(!fragment.fetching
                    && !fragment.filtering){
                fragment.fetching = true;
                fragment.loadTask = new FetchSharesTask(fragment);
                fragment.loadTask.execute(new Void[] {
                });
            }
        } else{
            convertView = fragment.inflater.inflate(R.layout.list_track_item_layout, viewGroup, false);
            try{
                ImageView fileThumb = (ImageView)convertView.findViewById(R.id.track_item_image);
                TextView receiverName = (TextView)convertView.findViewById(R.id.track_item_receiver_name);
                TextView fileName = (TextView)convertView.findViewById(R.id.track_item_file_name);
                TextView sentDate = (TextView)convertView.findViewById(R.id.track_item_shareTime);
                TextView shareStatus = (TextView)convertView.findViewById(R.id.track_item_status);
                Button deleteBtn = (Button)convertView.findViewById(R.id.track_item_delete_btn);
                JSONObject share= shares.get(position);

                fileThumb.setVisibility(View.INVISIBLE);
                shareStatus.setVisibility(View.INVISIBLE);

                String path = share.getString("DocumentPath");
                // Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the
                // whole path is kept. Example: "docs/report.pdf" shows "report.pdf".
                String fileNameStr = path
                        .substring(path.lastIndexOf("/") + 1);
                fileName.setText(fileNameStr);

                DateTime sentDateValue = TelvanixUtils.parseDate(share
                        .getString("ShareTime"));
                DateTime now = new DateTime();
                String sentDateStr;
                // A share sent today (same day of year and same year) shows a 12-hour time such as
                // "02:05 PM"; older ones show day/month/year. Checking the year keeps the same day
                // of a past year from showing only a time.
                if (now.getDayOfYear() == sentDateValue
                        .getDayOfYear() && now.getYear() == sentDateValue.getYear()) {
                    sentDateStr = sentDateValue
                            .toString("hh:mm aa");
                } else {
                    sentDateStr = sentDateValue
                            .toString("dd/MM/yyyy");
                }

                sentDate.setText(sentDateStr);

                if (share.getString("ShareStatus").equals("Killed")) {
                    shareStatus.setVisibility(View.VISIBLE);
                    shareStatus.setText(TelvanixUtils.getResources()
                            .getString(R.string.text_access_denied));
                }
                // RecipientEmails arrives as a string holding a JSON array, and the text "null"
                // means absent. In that case RecipientsDisplay is tried next, and failing both,
                // the field is blank.
                if (!share.getString("RecipientEmails").equals(
                        "null")) {
                    JSONArray emailsJson = new JSONArray(share
                            .getString("RecipientEmails"));
                    String[] emails = new String[emailsJson.length()];
                    for (int i = 0; i < emailsJson.length(); i++)
                        emails[i] = emailsJson.getJSONObject(i)
                                .getString("email");

                    if (emailsJson.length() > 0) {
                        JSONArray recipients = new JSONArray(share
                                .getString("Recipients"));
                        // names[j] lines up with emails[j] and is filled only when a recipient's
                        // RecipientUserEmail matches that email exactly. Example: two emails where
                        // only the second matches a recipient named A B gives names [null, "A B"].
                        String[] names = new String[emails.length];
                        for (int i = 0; i < recipients.length(); i++) {
                            JSONObject r = recipients.getJSONObject(i);
                            String userEmail = r
                                    .getString("RecipientUserEmail");
                            String userName = r
                                    .getString("RecipientFirstName")
                                    + " "
                                    + r.getString("RecipientLastName");
                            for (int j = 0; j < emails.length; j++) {
                                if (userEmail.equals(emails[j])) {
                                    names[j] = userName;
                                    // Only the first matching slot gets the name, so a repeated
                                    // email keeps showing the address in its later slot.
                                    break;
                                }
                            }
                        }

                        String output = "";
                        for (int i = 0; i < emails.length; i++) {
                            if (output.length() > 0)
                                output += ", ";
                            // A slot with no matched recipient falls back to its raw email, so the
                            // example shows the first email, then ", A B".
                            if (names[i] != null)
                                output += names[i];
                            else
                                output += emails[i];
                        }
                        receiverName.setText(output);
                    } else {
                        receiverName.setText("");
                    }
                } else if (!share.getString("RecipientsDisplay")
                        .equals("null")) {
                    JSONArray recipients = new JSONArray(share
                            .getString("RecipientsDisplay"));
                    if (recipients.length() > 0) {
                        String output = "";
                        for (int i = 0; i < recipients.length(); i++) {
                            if (i > 0)
                                output += ", ";
                            JSONObject r = recipients.getJSONObject(i);
                            output += r.getString("RecipientFirstName");
                            output += " "
                                    + r.getString("RecipientLastName");
                        }
                        receiverName.setText(output);
                    } else {
                        receiverName.setText("");
                    }
                } else
                    receiverName.setText("");

                String shareGuid = share.getString("ShareGuid");
                // Order matters: setOnClickListener also makes the button clickable, so
                // setClickable(false) must follow it to keep the button off until something else
                // enables it.
                deleteBtn.setOnClickListener(new DeleteClickListener(this,position, shareGuid));
                deleteBtn.setClickable(false);

            } catch (JSONException e) {
                // A missing or malformed field stops filling the row at that point; the partly
                // filled row is still returned.
                e.printStackTrace();
            }
            row = convertView;
        }
        return row;
    }

    /**
     * Removes the share from ArrayAdapter's own list and also from the shares list, which is the
     * one getCount and getShare read.
     */
    @Override
    public void remove(JSONObject share) {
        super.remove(share);
        shares.remove(share);
    }

}
