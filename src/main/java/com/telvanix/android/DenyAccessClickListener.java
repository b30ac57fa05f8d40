/*
 * On click, shows a disabling loading dialog and starts DisableShareTask on the fragment's share.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class DenyAccessClickListener implements View.OnClickListener {
    final TrackInfoFragment fragment;

    DenyAccessClickListener(TrackInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(),
                TelvanixUtils.getResources().getString(R.string.message_disabling));
        fragment.progressDialog.show();
        // The dialog is kept in the fragment's field, reachable via the fragment the task
        // receives; shareGuid is the sole argument.
        new DisableShareTask(fragment).execute(new String[]{fragment.shareGuid});
    }
}
