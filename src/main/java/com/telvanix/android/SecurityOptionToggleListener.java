package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.TelvanixUtils;

/**
 * Toggles one of the three security options; level is its index into optionEnabled.
 */
class SecurityOptionToggleListener implements View.OnClickListener {
    final ShareSecurityFragment fragment;
    final int level;

    SecurityOptionToggleListener(ShareSecurityFragment shareSecurityFragment, int i) {
        this.fragment = shareSecurityFragment;
        this.level = i;
    }

    @Override
    public void onClick(View v) {
        // Option 2 can change only when previewable is set; otherwise a toast is shown and the
        // flag stays as it is.
        if (this.level != 2 || this.fragment.previewable) {
            Object obj;
            ShareSecurityFragment shareSecurityFragment = this.fragment;
            boolean[] enabled = shareSecurityFragment.optionEnabled;
            int i = this.level;
            // obj is null exactly when the option was on, so the assignment below flips the flag.
            if (enabled[i]) {
                obj = null;
            } else {
                obj = 1;
            }
            enabled[i] = obj != null;
            shareSecurityFragment.updateOption(i);
            this.fragment.updateSubmitText();
            return;
        }
        TelvanixUtils.showToastDefault(this.fragment.getActivity(), this.fragment.getString(R.string.message_error_extra_encryption_not_supported), 0);
    }
}
