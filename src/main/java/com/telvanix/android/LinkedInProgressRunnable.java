/*
 * Run on the UI thread by LinkedInLoginTask, it builds and shows a loading dialog naming
 * homePage.accountEmail and stores it in the task so handleLinkedInResult can close it.
 */
package com.telvanix.android;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

class LinkedInProgressRunnable implements Runnable {
    final LinkedInLoginTask task;

    LinkedInProgressRunnable(LinkedInLoginTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog = DialogHelper.createLoadingDialog(task.homePage,
                String.format(TelvanixUtils.getResources().getString(R.string.message_login_loading), task.homePage.accountEmail));
        task.progressDialog.show();
    }
}
