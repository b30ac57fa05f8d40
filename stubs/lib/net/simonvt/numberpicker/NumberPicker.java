// Stand-in for the app's own modified copy of the SimonVT android-numberpicker widget
// (net.simonvt.numberpicker.NumberPicker), which can't be had. It is the framework's
// android.widget.NumberPicker (so it inflates from a layout with no extra theme attribute),
// with the library's own OnValueChangeListener type and the app's extra colour method,
// setLevelColor(level, color).
package net.simonvt.numberpicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener((android.widget.NumberPicker.OnValueChangeListener) null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Shows the picker in the colour of a security level: level 0-2, or -1 for "off"; color is
     * the level's colour (ShareSecurityFragment.levelColors). Only the colour changes the look.
     */
    public void setLevelColor(int level, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        invalidate();
    }
}
