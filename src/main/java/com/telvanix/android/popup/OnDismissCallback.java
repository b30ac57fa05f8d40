/*
 * Callback that ActionPopup's onDismiss invokes when the popup closes without an action taken.
 */
package com.telvanix.android.popup;

public interface OnDismissCallback {
    public void onDismissed();
}
