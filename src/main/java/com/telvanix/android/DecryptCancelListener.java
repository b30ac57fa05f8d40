/*
 * When the decrypt error message is cancelled, this closes the viewer through the activity held by
 * the owning DecryptTask.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DecryptCancelListener implements DialogInterface.OnCancelListener {
    final DecryptTask parent;

    DecryptCancelListener(DecryptTask parent) {
        this.parent = parent;
    }

    public void onCancel(DialogInterface dialogInterface) {
        parent.activity.closeViewer();
    }
}
