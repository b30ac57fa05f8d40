/*
 * Cancel listener for the delete-success dialog. On cancel it removes the deleted share from both
 * the full and the filtered lists, redraws the adapter, rewrites the cache from allDocs and resets
 * the swipe listener.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeleteDismissListener
    implements android.content.DialogInterface.OnCancelListener {
    final DeleteShareTask task;

    DeleteDismissListener(DeleteShareTask deleteShareTask) {
        task = deleteShareTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The share is found through the adapter by the row position captured when delete was
        // clicked.
        task.fragment.allDocs.remove(task.fragment.adapter.getShare(task.position));
        task.fragment.filteredDocs.remove(task.fragment.adapter.getShare(task.position));
        task.fragment.adapter.notifyDataSetChanged();
        task.fragment.saveCache(task.fragment.allDocs);
        task.fragment.swipeListener.reset();
    }
}
