/*
 * Setting the search box to empty text makes the track screen's own text watcher show the full,
 * unfiltered list again.
 */
package com.telvanix.android;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final TrackHomeFragment fragment;

    SearchClearClickListener(TrackHomeFragment trackHomeFragment) {
        this.fragment = trackHomeFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.searchBox.setText("");
    }
}
