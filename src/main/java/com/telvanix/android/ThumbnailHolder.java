package com.telvanix.android;

import android.view.View;
import android.widget.ImageView;

/**
 * The row views that one DropboxThumbnailLoadTask updates, with the list position they were set up for.
 */
class ThumbnailHolder  {

    ThumbnailHolder(final DropboxBrowserFragment fragment) {
        this.fragment = fragment;
    }

    ImageView imageView;
    int position;
    final DropboxBrowserFragment fragment;
    View loadingView;
}
