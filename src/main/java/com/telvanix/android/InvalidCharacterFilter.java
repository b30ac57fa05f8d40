/*
 * Input filter for registration fields. It rejects any edit containing a character outside
 * printable ASCII, from space to tilde, and shows a centred toast naming the first such character.
 */
package com.telvanix.android;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class InvalidCharacterFilter implements InputFilter {
    final RegisterActivity activity;

    InvalidCharacterFilter(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only printable ASCII characters are accepted
        for (int i = start; i < end; i++) {
            if (!(' ' <= source.charAt(i) && source.charAt(i) <= '~')) {
                Toast toast = Toast.makeText(activity, String.format(
                        TelvanixUtils.getResources().getString(R.string.message_error_invalid_character),
                        source.charAt(i)), Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Returning an empty string drops the whole inserted chunk, not just the bad
                // character; pasting "abé" inserts nothing and the toast names é.
                return "";
            }
        }

        // Returning null tells the framework to keep the input unchanged.
        return null;
    }
}
