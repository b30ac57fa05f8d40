/*
 * Opens an action popup anchored to the tapped row button, with an "Email" entry (id 1) and a
 * "Copy Link" entry (id 2), and routes the choice to ShareMenuItemListener.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.popup.ActionItem;
import com.telvanix.android.popup.ActionPopup;
import com.telvanix.android.utils.TelvanixUtils;

class ShareMenuClickListener implements View.OnClickListener {

    ShareMenuClickListener(final DropboxListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        // The popup needs an activity, reached through the adapter's fragment.
        final ActionPopup actionPopup = new ActionPopup(adapter.fragment.getActivity(), 0);
        final ActionItem mailItem = new ActionItem(1, "Email", TelvanixUtils.getResources().getDrawable(R.drawable.mail_icon));
        final ActionItem linkItem = new ActionItem(2, "Copy Link", TelvanixUtils.getResources().getDrawable(R.drawable.link_icon));

        actionPopup.addAction(mailItem);
        actionPopup.addAction(linkItem);
        // The listener keeps this object, and through it the adapter and fragment.
        actionPopup.setActionListener(new ShareMenuItemListener(this));
        actionPopup.show(view);
    }

    final DropboxListAdapter adapter;
}
