/*
 * Runs one UI-thread tick of the fade-in. While the header alpha is below 1, it raises both the
 * header and footer alpha by 0.05; after that it cancels the timer. Starting from 0, this takes
 * about 20 ticks.
 */
package com.telvanix.android;

class FadeInStep implements Runnable {
    final FadeInTask task;

    FadeInStep(FadeInTask task) {
        this.task = task;
    }

    public void run() {
        if (task.activity.headerView.getAlpha() < 1) {
            task.activity.headerView.setAlpha(task.activity.headerView.getAlpha() + 0.05f);
            task.activity.footerView.setAlpha(task.activity.footerView.getAlpha() + 0.05f);
        } else {
            task.timer.cancel();
        }
    }
}
