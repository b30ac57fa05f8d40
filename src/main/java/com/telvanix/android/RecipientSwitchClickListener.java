/*
 * Turns a click on one recipient's switch into an access change for that recipient on the
 * fragment's share. The switch's checked state picks EnableRecipientAccessTask or
 * DisableRecipientAccessTask. Either task gets the shareGuid and the email fixed at construction,
 * after a matching loading dialog is shown.
 */
package com.telvanix.android;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class RecipientSwitchClickListener implements View.OnClickListener {
    final TrackInfoFragment fragment;
    final Switch recipientSwitch;
    final String email;
    final TextView label;

    RecipientSwitchClickListener(TrackInfoFragment fragment, Switch recipientSwitch, TextView label, String email) {
        this.fragment = fragment;
        this.recipientSwitch = recipientSwitch;
        this.email = email;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // A disabled switch makes the click a no-op.
        if(recipientSwitch.isEnabled()) {
            // A fresh holder per click carries the row's label to the task.
            RecipientViewHolder holder = new RecipientViewHolder(fragment);
            holder.label = label;

            // A Switch toggles before its click listener runs, so checked here means access was
            // just turned on.
            if (this.recipientSwitch.isChecked()) {
                fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(),
                        TelvanixUtils.getResources().getString(R.string.message_enabling));
                fragment.progressDialog.show();
                new EnableRecipientAccessTask(fragment, holder).execute(new String[]{fragment.shareGuid, email});
            } else {
                fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(),
                        TelvanixUtils.getResources().getString(R.string.message_disabling));
                fragment.progressDialog.show();
                new DisableRecipientAccessTask(fragment, holder).execute(new String[]{fragment.shareGuid, email});
            }
        }
    }
}
