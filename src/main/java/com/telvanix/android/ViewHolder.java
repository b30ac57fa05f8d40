package com.telvanix.android;

import android.view.View;
import android.widget.ImageView;

/**
 * Ties a row's spinner and image to its position for DriveThumbnailLoadTask.
 */
class ViewHolder

{
    final DriveFileListFragment fragment;
    View loadingView;
    ImageView thumbnail;
    int position;

    ViewHolder(DriveFileListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
