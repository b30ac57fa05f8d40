/*
 * Confirm click returns RESULT_OK to the starting activity with activity.fileLabel under the
 * "shareInfo" extra, then closes the activity.
 */
package com.telvanix.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ShareConfirmListener implements View.OnClickListener {

    final ExtraEncryptionShareActivity activity;

    ShareConfirmListener(ExtraEncryptionShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("shareInfo", activity.fileLabel);
        // The result has to be set before finish(), or the caller will not receive it.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
