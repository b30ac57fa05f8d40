/*
 * Keeps the fragment's valuePicker in step with a unit picker: the last unit switches valuePicker
 * off, and any other unit switches it back on. values is used only for its length. levelColors
 * must hold at least four entries, and securityLevel must be a valid index into it.
 */
package com.telvanix.android;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Reacts to a value change in a number picker by updating valuePicker.
 */
class TimerUnitPickerListener implements NumberPicker.OnValueChangeListener {
    final ShareSecurityFragment fragment;
    final String[] values;

    TimerUnitPickerListener(ShareSecurityFragment shareSecurityFragment, String[] values) {
        this.fragment = shareSecurityFragment;
        this.values = values;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The last entry of values disables valuePicker and greys it with levelColors[3]; any
        // other entry re-enables it in the current level's colour.
        if (newVal == this.values.length - 1) {
            this.fragment.valuePicker.setEnabled(false);
            this.fragment.valuePicker.setLevelColor(-1, this.fragment.levelColors[3]);
            return;
        }
        this.fragment.valuePicker.setEnabled(true);
        this.fragment.valuePicker.setLevelColor(this.fragment.securityLevel, this.fragment.levelColors[this.fragment.securityLevel]);
    }
}
