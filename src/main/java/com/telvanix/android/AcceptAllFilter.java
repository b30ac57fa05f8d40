package com.telvanix.android;

import com.telvanix.android.customcomponents.SwipeFilter;

/**
 * Swipe filter that never vetoes: every row position may be swiped.
 */
class AcceptAllFilter implements SwipeFilter {
    final TrackHomeFragment fragment;

    AcceptAllFilter(TrackHomeFragment trackhomefragment) {
        fragment = trackhomefragment;
    }

    @Override
    public boolean canSwipe(int i1) {
        return true;
    }
}
