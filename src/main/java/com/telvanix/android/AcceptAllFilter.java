/*
 * Swipe callback for the track list whose canSwipe answers true for every position, so any row can
 * be swiped.
 */
package com.telvanix.android;

import com.telvanix.android.customcomponents.SwipeCallback;

class AcceptAllFilter implements SwipeCallback {
    final TrackHomeFragment fragment;

    AcceptAllFilter(TrackHomeFragment trackHomeFragment) {
        fragment = trackHomeFragment;
    }

    @Override
    public boolean canSwipe(int position) {
        return true;
    }
}
