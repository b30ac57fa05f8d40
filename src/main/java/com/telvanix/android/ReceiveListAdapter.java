/*
 * Builds the rows of the received-documents list from share JSON objects and drives paging from
 * the list itself. While more pages may follow, getCount adds one row past the data. When getView
 * is asked for that row, it shows a loading item and starts a FetchReceivesTask, guarded by the
 * fragment's fetchingPage flag. Each data row shows sender, file name, share time and a status
 * worked out from the share's fields. Killed, destructed and expired rows are disabled and covered
 * by an overlay. getView also writes a TimeLeft value back into each share object it draws.
 */
package com.telvanix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ReceiveListAdapter extends ArrayAdapter {
    final ReceiveHomeFragment fragment;
    /**
     * Holds the list passed to the constructor, used as given; getCount, getItem and getReceive
     * all read it rather than the ArrayAdapter's own storage.
     */
    private ArrayList<JSONObject> receives;

    @Override
    public Object getItem(int position) {
        return this.getReceive(position);
    }

    public ReceiveListAdapter(ReceiveHomeFragment fragment, Context context, ArrayList receives) {
        // No objects are given to the ArrayAdapter superclass; the overrides supply all data.
        super(context, R.layout.list_receive_item_layout, android.R.id.text1);
        this.fragment = fragment;
        this.receives = receives;
    }

    @Override
    public int getCount() {
        // One extra row for the paging loader while more pages may follow
        //noinspection SimplifiableIfStatement
        if(fragment.cacheFilled||fragment.filtering){
            // No loader row is added while filtering, so a filtered list never asks for another
            // page through the adapter.
            return receives.size();
        }

        else{
            // Example: 20 receives with more pages pending gives 21 rows, and position 20 becomes
            // the loader row in getView.
            return  receives.size() + 1;
        }

    }

    @Override
    public boolean isEnabled(int position) {
        // Enabled state comes from building the row afresh, so rows disabled for killed,
        // destructed or expired shares are not clickable. On the loader position, this call runs
        // the same fetch check as drawing does.
        return getView(position, null, null).isEnabled();
    }

    public JSONObject getReceive(int index) {
        // Throws IndexOutOfBoundsException for the loader position, which is one past the last
        // receive.
        return receives.get(index);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup root) {
        JSONObject receive;

        ImageView imageView;
        TextView senderName;
        TextView fileName;
        TextView timeRemaining;
        TextView statusText;
        TextView shareTime;
        View arrowImage;

        // This is the trailing loader row. fetchingPage stops a second fetch from starting while
        // one is running; ReceivesLoadTask clears it once the page is loaded.
        if (position == receives.size()&&!fragment.cacheFilled) {
            // Rows are inflated fresh on every call; the recycled rowView argument is not reused.
            rowView = fragment.inflater.inflate(R.layout.paged_loading_item, root, false);

            if (!fragment.fetchingPage&&!fragment.filtering) {
                fragment.fetchingPage = true;
                DebugLog.d("Loading next page");

                fragment.syncTask = new FetchReceivesTask(fragment);
                fragment.syncTask.execute();
            }
        } else {
            rowView = fragment.inflater.inflate(R.layout.list_receive_item_layout, root, false);

            try {
                imageView = (ImageView) rowView.findViewById(R.id.receive_item_image);
                senderName = (TextView) rowView.findViewById(R.id.receive_item_sender_name);
                fileName = (TextView) rowView.findViewById(R.id.receive_item_file_name);
                timeRemaining = (TextView) rowView.findViewById(R.id.receive_item_remainingTime);
                statusText = (TextView) rowView.findViewById(R.id.receive_item_status);
                shareTime = (TextView) rowView.findViewById(R.id.receive_item_shareTime);
                arrowImage = rowView.findViewById(R.id.receive_item_arrow);
                Button deleteBtn = (Button)rowView.findViewById(R.id.receive_item_delete_btn);

                receive = receives.get(position);

                String documentPath = receive.getString("DocumentPath");
                // The file name is the text after the last slash, so "docs/report.pdf" shows
                // "report.pdf". A path without a slash gives lastIndexOf -1, so the whole path is
                // shown.
                String filename = documentPath.substring(documentPath.lastIndexOf("/") + 1);
                String senderLastName = receive.getString("SenderLastName");
                String senderDisplayName = receive.getString("SenderFirstName") + " " + senderLastName;

                senderName.setText(senderDisplayName);
                fileName.setText(filename);

                DateTime today = new DateTime();
                // ShareTime is parsed with Joda-Time's ISO date-time parser. Shares from today
                // show only the clock time with AM/PM; older ones show the date as day/month/year.
                DateTime dateShared = ISODateTimeFormat.dateTime().parseDateTime(receive.getString("ShareTime"));
                if(today.getDayOfYear() == dateShared.getDayOfYear() && today.getYear() == dateShared.getYear()) {
                    shareTime.setText(dateShared.toString("hh:mm aa"));
                } else {
                    shareTime.setText(dateShared.toString("dd/MM/yyyy"));
                }


                // Every view is first reset to the default visible, enabled look, so each status
                // branch below only changes what differs.
                imageView.setVisibility(View.INVISIBLE);
                timeRemaining.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                fileName.setTextColor(TelvanixUtils.getResources().getColor(R.color.text_color));
                senderName.setTextColor(TelvanixUtils.getResources().getColor(R.color.text_color));
                shareTime.setTextColor(TelvanixUtils.getResources().getColor(R.color.text_color));
                arrowImage.setVisibility(View.VISIBLE);
                rowView.setEnabled(true);

                // Statuses are checked in priority order: killed, then destructed, then unviewed,
                // then viewed with a running countdown.
                if (receive.getString("ShareStatus").equals("Killed")) {
                    timeRemaining.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(TelvanixUtils.getResources().getString(R.string.text_access_denied));
                    arrowImage.setVisibility(View.INVISIBLE);
                    rowView.setEnabled(false);
                }
                else if(receive.getBoolean("IsDestructed")) {
                    timeRemaining.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(TelvanixUtils.getResources().getString(R.string.text_destructed));
                    arrowImage.setVisibility(View.INVISIBLE);
                    rowView.setEnabled(false);
                }
                //Not viewed yet
                else if(receive.getInt("ViewCount") == 0
                        || receive.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00")) {
                    // An unviewed share shows its full DestructSeconds as the time left, plus a
                    // dot marker; -1 means it never destructs, so the time is hidden.
                    int timeLeft = receive.getInt("DestructSeconds");
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.blue_dot);
                    // TimeLeft is stored on the share object itself, so other readers of the same
                    // JSONObject see the value from the last time the row was drawn.
                    receive.put("TimeLeft", timeLeft);
                    timeRemaining.setText(TelvanixUtils.formatDuration(timeLeft));

                    if(receive.getInt("DestructSeconds")==-1){
                        timeRemaining.setVisibility(View.GONE);

                    }

                }
                //Has been viewed
                else {

                    //If is Never Destructed
                    if(receive.getInt("DestructSeconds") == -1) {
                        timeRemaining.setText(TelvanixUtils.getResources().getString(R.string.text_never));
                        timeRemaining.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.VISIBLE);
                        // A never-destructing share keeps TimeLeft at -1.
                        receive.put("TimeLeft", receive.getInt("DestructSeconds"));
                    }
                    //Doc has a destruct time set
                    else {
                        DateTime viewedTimeFirst = TelvanixUtils.parseDate(receive.getString("ViewFirstTime"));
                        // timeDiff is in milliseconds, which is why the check below compares it
                        // with DestructSeconds times 1000.
                        long timeDiff = (today.getMillis() - viewedTimeFirst.getMillis());
                        long elapsedTime = TelvanixUtils.divideRounded(timeDiff);
                        long timeLeft = receive.getLong("DestructSeconds") - elapsedTime;
                        // Example: DestructSeconds 600 and a first view 700000 ms ago fails the
                        // check (700000 is not below 600000), so TimeLeft becomes 0 and the row
                        // shows as destructed and disabled.
                        if(timeDiff < (receive.getLong("DestructSeconds") * 1000)
                                && timeLeft > 0){
                            // The cap keeps TimeLeft no larger than DestructSeconds. This matters
                            // when the elapsed value is negative, as with a first-view time later
                            // than now.
                            receive.put("TimeLeft", timeLeft > receive.getLong("DestructSeconds") ? receive.getLong("DestructSeconds") : timeLeft);
                        }
                        else {
                            timeLeft = 0;
                            receive.put("TimeLeft", 0);
                        }
                        if (timeLeft > 0) {
                            timeRemaining.setText(TelvanixUtils.formatDuration(timeLeft));
                        } else {
                            timeRemaining.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(TelvanixUtils.getResources().getString(R.string.text_destructed));
                            arrowImage.setVisibility(View.INVISIBLE);
                            rowView.setEnabled(false);
                        }
                    }


                }

                // For the selected row, the countdown comes from the fragment's timeLeft instead
                // of the value computed above, and the unviewed dot is hidden.
                if(position == fragment.selectedPosition) {
                    imageView.setVisibility(View.INVISIBLE);
                    if(receive.getLong("DestructSeconds") != -1) {
                        if (fragment.timeLeft > 0) {
                            timeRemaining.setText(TelvanixUtils.formatDuration(fragment.timeLeft));
                        } else {
                            timeRemaining.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(TelvanixUtils.getResources().getString(R.string.text_destructed));
                            rowView.setEnabled(false);
                        }
                    }
                }
                String shareGuid = receive.getString("ShareGuid");
                // The listener carries this row's position and GUID, which DeleteReceiveTask and
                // DeleteCancelListener later use to delete and drop the entry.
                deleteBtn.setOnClickListener(new DeleteButtonListener(this, position, shareGuid));
                deleteBtn.setClickable(false);

            } catch (JSONException jsonExc) {
                // A missing or mistyped field stops filling the row at that point, leaving the
                // remaining views as last set.
                jsonExc.printStackTrace();
            }


            //Show the overlay on disabled rows
            if (!rowView.isEnabled()) {
                rowView.findViewById(R.id.receive_item_overlay).setVisibility(View.VISIBLE);
            }else{
                rowView.findViewById(R.id.receive_item_overlay).setVisibility(View.GONE);
            }


        }

        return rowView;
    }
}
