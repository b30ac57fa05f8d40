/*
 * Click handler for one popup action row. It reports the row's index and item id to the popup's
 * listener, then closes the popup and marks an action taken, unless the item is selected.
 */
package com.telvanix.android.popup;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final ActionPopup popup;
	final int index;
	final int itemId;
	ActionClickListener(ActionPopup popup, int index, int itemId){
		this.popup = popup;
		this.index = index;
		this.itemId = itemId;
		
	}
	@Override
	public void onClick(View v) {
		
		if (popup.actionListener != null) {
            popup.actionListener.onActionSelected(popup, index, itemId); 
        }
		
		if (!popup.getItem(index).isSelected()) {
			
			// With actionTaken set, ActionPopup.onDismiss skips the dismiss callback.
			popup.actionTaken = true;
			popup.dismiss();
		}
		
	}

}
