/*
 * Shows the no-network toast on the fragment's activity; LoadMetadataTask posts it to the UI
 * thread when the Dropbox host cannot be resolved.
 */
package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixUtils;

class ShowErrorRunnable implements Runnable {

    final LoadMetadataTask task;

    ShowErrorRunnable(final LoadMetadataTask task) {
        this.task = task;
    }

    public void run() {
        // Reaches the activity through the task's fragment, since the task holds no activity
        // itself.
        TelvanixUtils.showToastDefault(task.fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
    }
}
