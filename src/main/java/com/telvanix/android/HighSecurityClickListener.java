/*
 * Applies the highest security level to the share security screen when its button is clicked. It
 * writes level 2 into the fragment's shared securityLevel, recolors the pickers with that level's
 * color, bolds the high button while greying the other two, shows all three description lines, and
 * shows the options panel. Unlike the low level, it hides the limit-recipient and watermark
 * switches without changing whether they are checked.
 */
package com.telvanix.android;

import android.graphics.Typeface;
import android.view.View;

class HighSecurityClickListener implements View.OnClickListener {
    final ShareSecurityFragment fragment;
    final View rootView;

    HighSecurityClickListener(ShareSecurityFragment shareSecurityFragment, View view) {
        this.fragment = shareSecurityFragment;
        this.rootView = view;
    }

    @Override
    public void onClick(View v) {
        // Set first, because the picker calls below index levelColors with it.
        this.fragment.securityLevel = 2;
        this.fragment.unitPicker.setLevelColor(this.fragment.securityLevel, this.fragment.levelColors[this.fragment.securityLevel]);
        // The value picker keeps its color when the unit picker's value is 3.
        if (this.fragment.unitPicker.getValue() != 3) {
            this.fragment.valuePicker.setLevelColor(this.fragment.securityLevel, this.fragment.levelColors[this.fragment.securityLevel]);
        }
        this.fragment.lowButton.setTypeface(Typeface.DEFAULT);
        this.fragment.lowButton.setTextColor(this.fragment.getResources().getColor(R.color.security_grey));
        this.fragment.mediumButton.setTypeface(Typeface.DEFAULT);
        this.fragment.mediumButton.setTextColor(this.fragment.getResources().getColor(R.color.security_grey));
        this.fragment.highButton.setTypeface(Typeface.DEFAULT_BOLD);
        this.fragment.highButton.setTextColor(this.fragment.getResources().getColor(R.color.security_high_level));
        this.fragment.descView.setText(this.fragment.getString(R.string.text_security_high_desc));
        this.fragment.desc1View.setVisibility(View.VISIBLE);
        this.fragment.desc2View.setVisibility(View.VISIBLE);
        this.fragment.desc3View.setVisibility(View.VISIBLE);
        this.fragment.timerInput.setTextColor(this.fragment.getResources().getColor(R.color.security_high_level));
        // Runs the selected timer label's click handler again, now that the level has changed.
        this.fragment.timerLabels[this.fragment.selectedTimerLabel].performClick();
        this.fragment.limitRecipientSwitch.setVisibility(View.GONE);
        this.fragment.watermarkSwitch.setVisibility(View.GONE);
        this.fragment.submitButton.setBackgroundResource(R.drawable.high_button);
        this.rootView.findViewById(R.id.share_security_options).setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            // updateOption runs for all three option indices, whether enabled or not.
            this.fragment.updateOption(i);
        }
    }
}
