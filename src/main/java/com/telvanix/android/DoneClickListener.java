/*
 * Finishes the copy-link screen with RESULT_OK and returns the activity's shareGuid under the
 * "ShareGuid" extra, so the starting activity receives it in the result intent.
 */
package com.telvanix.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final CopyLinkActivity activity;

    DoneClickListener(CopyLinkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("ShareGuid", activity.shareGuid);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
