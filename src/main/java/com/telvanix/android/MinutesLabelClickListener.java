/*
 * Selects the first timer tab of ShareSecurityFragment: it recolours the three timerLabels so only
 * index 0 stands out, and records 0 in selectedTimerLabel.
 */
package com.telvanix.android;

import android.view.View;

class MinutesLabelClickListener implements View.OnClickListener {
    final ShareSecurityFragment fragment;

    MinutesLabelClickListener(ShareSecurityFragment shareSecurityFragment) {
        this.fragment = shareSecurityFragment;
    }

    @Override
    public void onClick(View v) {
        // Only the selected tab takes the current level's colour; the other two use
        // levelColors[3].
        this.fragment.timerLabels[0].setTextColor(this.fragment.levelColors[this.fragment.securityLevel]);
        this.fragment.timerLabels[1].setTextColor(this.fragment.levelColors[3]);
        this.fragment.timerLabels[2].setTextColor(this.fragment.levelColors[3]);
        // The level listeners re-click timerLabels[selectedTimerLabel], so this choice survives a level
        // change.
        this.fragment.selectedTimerLabel = 0;
    }
}
