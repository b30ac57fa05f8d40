package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the held task is not used.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final RegisterTask registerTask;

    DismissDialogListener2(RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
