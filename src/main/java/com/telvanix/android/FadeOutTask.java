/*
 * Timer callback for the fade-out. Timer runs it on a background thread, so it posts each
 * FadeOutStep to the activity's UI thread.
 */
package com.telvanix.android;

import java.util.Timer;
import java.util.TimerTask;

class FadeOutTask extends TimerTask {
    final ViewerActivity activity;
    final Timer timer;

    FadeOutTask(ViewerActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    public void run() {
        activity.runOnUiThread(new FadeOutStep(this));
    }
}
