/*
 * Callback told which row of an ActionPopup was clicked: its position and its item id.
 */
package com.telvanix.android.popup;

public interface OnActionListener {
    public void onActionSelected(ActionPopup popup, int index, int actionId);
}
