/*
 * Runs when the delete-success dialog is cancelled, and drops the deleted receive from the
 * fragment's list and cache.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnCancelListener {
    final DeleteReceiveTask task;

    DeleteCancelListener(DeleteReceiveTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both removals look the share up through the adapter's item at the saved position, so
        // that position must still point at the deleted receive.
        task.fragment.cachedShares.remove(task.fragment.adapter.getReceive(task.position));
        task.fragment.shares.remove(task.fragment.adapter.getReceive(task.position));
        task.fragment.adapter.notifyDataSetChanged();
        task.fragment.scrollTouchListener.reset();
        // Saving persists the cache without the removed entry.
        task.fragment.saveCache(task.fragment.cachedShares);
    }
}
