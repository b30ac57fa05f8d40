/*
 * Applies the lowest security level, 0, to the share security screen: the pickers take that
 * level's color, the low button is bolded while the others turn grey, and only the first
 * description line is shown. It also resets what the higher levels allow: both switches are
 * unchecked before being hidden, the options panel is removed from the layout, and each option
 * still enabled has its button clicked.
 */
package com.telvanix.android;

import android.graphics.Typeface;
import android.view.View;

class LowSecurityClickListener implements View.OnClickListener {
    final ShareSecurityFragment fragment;
    final View rootView;

    LowSecurityClickListener(ShareSecurityFragment shareSecurityFragment, View view) {
        this.fragment = shareSecurityFragment;
        this.rootView = view;
    }

    @Override
    public void onClick(View v) {
        // Written before the recoloring below, which reads it to pick the color from levelColors.
        this.fragment.securityLevel = 0;
        this.fragment.unitPicker.setLevelColor(this.fragment.securityLevel, this.fragment.levelColors[this.fragment.securityLevel]);
        // As at the other levels, the value picker is recolored only when the unit picker's value
        // is not 3.
        if (this.fragment.unitPicker.getValue() != 3) {
            this.fragment.valuePicker.setLevelColor(this.fragment.securityLevel, this.fragment.levelColors[this.fragment.securityLevel]);
        }
        this.fragment.lowButton.setTypeface(Typeface.DEFAULT_BOLD);
        this.fragment.lowButton.setTextColor(this.fragment.getResources().getColor(R.color.security_low_level));
        this.fragment.mediumButton.setTypeface(Typeface.DEFAULT);
        this.fragment.mediumButton.setTextColor(this.fragment.getResources().getColor(R.color.security_grey));
        this.fragment.highButton.setTypeface(Typeface.DEFAULT);
        this.fragment.highButton.setTextColor(this.fragment.getResources().getColor(R.color.security_grey));
        this.fragment.descView.setText(this.fragment.getString(R.string.text_security_low_desc));
        this.fragment.desc1View.setVisibility(View.VISIBLE);
        // INVISIBLE hides a view but keeps its space; GONE removes it from the layout.
        this.fragment.desc2View.setVisibility(View.INVISIBLE);
        this.fragment.desc3View.setVisibility(View.INVISIBLE);
        this.fragment.timerInput.setTextColor(this.fragment.getResources().getColor(R.color.security_low_level));
        this.fragment.timerLabels[this.fragment.selectedTimerLabel].performClick();
        this.fragment.limitRecipientSwitch.setChecked(false);
        this.fragment.limitRecipientSwitch.setVisibility(View.GONE);
        this.fragment.watermarkSwitch.setChecked(false);
        this.fragment.watermarkSwitch.setVisibility(View.GONE);
        this.fragment.submitButton.setBackgroundResource(R.drawable.low_button);
        this.rootView.findViewById(R.id.share_security_options).setVisibility(View.GONE);
        // Only enabled options are clicked and disabled ones are left untouched, unlike the other
        // levels, which call updateOption for every index.
        for (int i = 0; i < 3; i++) {
            if (this.fragment.optionEnabled[i]) {
                this.fragment.optionButtons[i].performClick();
            }
        }
    }
}
