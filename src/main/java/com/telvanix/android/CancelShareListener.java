/*
 * Click handler that ends the share activity as cancelled. The result is set before finish() so
 * that the caller receives it.
 */
package com.telvanix.android;

import android.app.Activity;
import android.view.View;

/**
 * Cancel reports RESULT_CANCELED and stops whichever step runningStep currently holds.
 */
class CancelShareListener implements View.OnClickListener {

    final ExtraEncryptionShareActivity activity;

    CancelShareListener(ExtraEncryptionShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        // cancel(true) also interrupts the worker thread if the step is still inside
        // doInBackground.
        activity.runningStep.cancel(true);
        activity.finish();
    }
}
