/*
 * Runs one UI-thread tick of the fade-out. While the header alpha is above 0, it lowers both the
 * header and footer alpha by 0.05. Once the header alpha reaches 0, it hides both views with GONE
 * and cancels the timer.
 */
package com.telvanix.android;

import android.view.View;

class FadeOutStep implements Runnable {
    final FadeOutTask task;

    FadeOutStep(FadeOutTask task) {
        this.task = task;
    }

    public void run() {
        if (task.activity.headerView.getAlpha() > 0) {
            task.activity.headerView.setAlpha(task.activity.headerView.getAlpha() - 0.05f);
            task.activity.footerView.setAlpha(task.activity.footerView.getAlpha() - 0.05f);
        } else {
            task.activity.headerView.setVisibility(View.GONE);
            task.activity.footerView.setVisibility(View.GONE);
            task.timer.cancel();
        }
    }
}
