package com.telvanix.android;

import android.view.View;

/**
 * Starts deletion of one share. The row position is kept so the list entry can be removed once the
 * delete completes.
 */
class DeleteButtonListener implements View.OnClickListener {
    final ReceiveListAdapter adapter;

    final int position;
    final String shareGuid;

    DeleteButtonListener(ReceiveListAdapter adapter, int position, String shareId) {
        this.adapter = adapter;
        this.position = position;
        this.shareGuid = shareId;
    }

    @Override
    public void onClick(View view) {
        int currentPosition = this.position;
        new DeleteReceiveTask(adapter.fragment,currentPosition).execute(shareGuid);
    }
}
