/*
 * Click handler for a row's delete button. It starts a DeleteReceiveTask for the row's share GUID
 * and passes the row position along, so the list entry can be removed later.
 */
package com.telvanix.android;

import android.view.View;

class DeleteButtonListener implements View.OnClickListener {
    final ReceiveListAdapter adapter;

    final int position;
    final String shareGuid;

    DeleteButtonListener(ReceiveListAdapter adapter, int position, String shareGuid) {
        this.adapter = adapter;
        this.position = position;
        this.shareGuid = shareGuid;
    }

    @Override
    public void onClick(View view) {
        new DeleteReceiveTask(adapter.fragment,position).execute(shareGuid);
    }
}
