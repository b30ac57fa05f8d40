/*
 * Dialog button listener created with a RegisterTask; a click cancels the dialog, which also fires
 * any cancel listener set on that dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the held task is not used.
 */
class EmailInUseDismissListener implements DialogInterface.OnClickListener {
    final RegisterTask registerTask;

    EmailInUseDismissListener(RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
