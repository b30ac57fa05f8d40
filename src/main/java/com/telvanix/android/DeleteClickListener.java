/*
 * Click handler for a share row's delete button. It starts DeleteShareTask for the share's guid,
 * using the adapter's fragment and the row position captured when the row was bound.
 */
package com.telvanix.android;

import android.view.View;

class DeleteClickListener
    implements android.view.View.OnClickListener {
    final SharesAdapter adapter;
    final int position;
    final String shareGuid;

    DeleteClickListener(SharesAdapter sharesAdapter, int rowPosition, String guid) {
        adapter = sharesAdapter;
        position = rowPosition;
        shareGuid = guid;
    }

    @Override
    public void onClick(View view) {
        new DeleteShareTask(adapter.fragment, position).execute(new String[]{shareGuid});
    }
}
