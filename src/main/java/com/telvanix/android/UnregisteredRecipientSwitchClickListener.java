/*
 * Handles clicks on a switch for a recipient, changing that email's access to the fragment's
 * share. When the switch is enabled, a new holder takes the label, and a loading dialog with the
 * enabling or disabling message is shown and stored on the fragment. The matching task then starts
 * with shareGuid, then email.
 */
package com.telvanix.android;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class UnregisteredRecipientSwitchClickListener implements View.OnClickListener {
    final TrackInfoFragment fragment;
    final Switch recipientSwitch;
    final String email;
    final TextView label;

    UnregisteredRecipientSwitchClickListener(TrackInfoFragment fragment, Switch recipientSwitch, TextView label, String email) {
        this.fragment = fragment;
        this.recipientSwitch = recipientSwitch;
        this.email = email;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // Clicks on a disabled switch are ignored.
        if(recipientSwitch.isEnabled()) {
            RecipientViewHolder holder = new RecipientViewHolder(fragment);
            holder.label = label;

            // The checked state is already the toggled one here, so checked starts the enable
            // path.
            if (this.recipientSwitch.isChecked()) {
                fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_enabling));
                fragment.progressDialog.show();
                new EnableRecipientAccessTask(fragment, holder).execute(new String[]{fragment.shareGuid, email});
            } else {
                fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_disabling));
                fragment.progressDialog.show();
                new DisableRecipientAccessTask(fragment, holder).execute(new String[]{fragment.shareGuid, email});
            }
        }
    }
}
