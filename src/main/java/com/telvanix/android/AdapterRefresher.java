/*
 * Runnable that calls notifyDataSetChanged on the fragment's adapter, so the list redraws from its
 * current data.
 */
package com.telvanix.android;

class AdapterRefresher implements Runnable {
    final TrackHomeFragment fragment;

    AdapterRefresher(TrackHomeFragment trackHomeFragment) {
        fragment = trackHomeFragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
