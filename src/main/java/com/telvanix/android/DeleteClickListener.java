package com.telvanix.android;

import android.view.View;

/**
 * Starts a delete for one share. Position and guid are fixed when the row was bound, not read at
 * click time.
 */
class DeleteClickListener
    implements android.view.View.OnClickListener {
    final SharesAdapter adapter;
    final int position;
    final String shareGuid;

    DeleteClickListener(SharesAdapter sharesadapter, int i1, String s1) {
        adapter = sharesadapter;
        position = i1;
        shareGuid = s1;
    }

    @Override
    public void onClick(View view) {
        String as[] = new String[1];
        as[0] = shareGuid;
        (new DeleteShareTask(adapter.fragment, position)).execute(as);
    }
}
