/*
 * Tracks the PdfRenderTask objects a PdfPagerAdapter has started so that release can cancel them
 * together. A task removes itself when it fails, or when it succeeds while its page is still
 * shown.
 */
package com.telvanix.android.adapters;

import java.util.ArrayList;
import java.util.Iterator;

class PdfTaskRegistry {
    final PdfPagerAdapter owner;

    private ArrayList<PdfRenderTask> tasks;

    public PdfTaskRegistry(PdfPagerAdapter owner, int windowSize) {
        this.owner = owner;
        this.tasks = new ArrayList<>();
    }

    public void cancelAll() {
        Iterator<PdfRenderTask> iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            PdfRenderTask task = iterator.next();
            // cancel(true) also interrupts a running render. Tasks remain in the list afterwards.
            task.cancel(true);
        }
    }

    public void removeTask(PdfRenderTask task) {
        this.tasks.remove(task);
    }

    public void addTask(PdfRenderTask task) {
        this.tasks.add(task);
    }
}
