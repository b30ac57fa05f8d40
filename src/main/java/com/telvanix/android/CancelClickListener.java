/*
 * Closes the copy-link screen on a click, marking the result as RESULT_CANCELED first so the
 * caller gets a cancelled result and no data.
 */
package com.telvanix.android;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final CopyLinkActivity activity;

    CancelClickListener(CopyLinkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
