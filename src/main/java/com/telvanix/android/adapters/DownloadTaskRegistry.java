/*
 * Tracks the PageDownloadTask objects a UrlPagerAdapter has started so that release can cancel
 * them together. The adapter adds each task after executing it. A task removes itself when it
 * fails, or when it succeeds while its page is still shown.
 */
package com.telvanix.android.adapters;

import java.util.ArrayList;
import java.util.Iterator;

class DownloadTaskRegistry {
    final UrlPagerAdapter owner;

    private ArrayList<PageDownloadTask> tasks;

    public DownloadTaskRegistry(UrlPagerAdapter owner, int windowSize) {
        this.owner = owner;
        this.tasks = new ArrayList<>();
    }

    public void cancelAll() {
        Iterator<PageDownloadTask> iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            PageDownloadTask task = iterator.next();
            // cancel(true) also interrupts a running download. Tasks stay in the list after
            // cancelling.
            task.cancel(true);
        }
    }

    public void removeTask(PageDownloadTask task) {
        this.tasks.remove(task);
    }

    public void addTask(PageDownloadTask task) {
        this.tasks.add(task);
    }
}
