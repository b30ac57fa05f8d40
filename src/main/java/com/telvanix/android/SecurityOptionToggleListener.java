/*
 * Flips one security option when its control is clicked, then has the fragment redraw that option
 * and refresh its submit text.
 */
package com.telvanix.android;

import android.view.View;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

/**
 * Toggles one of the three security options; option is its index into optionEnabled.
 */
class SecurityOptionToggleListener implements View.OnClickListener {
    final ShareSecurityFragment fragment;
    final int option;

    SecurityOptionToggleListener(ShareSecurityFragment shareSecurityFragment, int option) {
        this.fragment = shareSecurityFragment;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        // Option 2 flips only when the fragment's previewable flag is set; otherwise a short toast
        // appears and optionEnabled stays as it was. Options 0 and 1 always flip.
        if (this.option != 2 || this.fragment.previewable) {
            boolean[] enabled = this.fragment.optionEnabled;
            enabled[this.option] = !enabled[this.option];
            this.fragment.updateOption(this.option);
            this.fragment.updateSubmitText();
            return;
        }
        TelvanixUtils.showToastDefault(this.fragment.getActivity(), this.fragment.getString(R.string.message_error_extra_encryption_not_supported), Toast.LENGTH_SHORT);
    }
}
