/*
 * Holds one downloaded page's image view, progress bar and position, which PageDownloadTask checks
 * before drawing.
 */
package com.telvanix.android.adapters;

import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class UrlPageHolder {
    final UrlPagerAdapter owner;

    ImageViewTouch imageView;
    View progressBar;
    int pageNumber;

    UrlPageHolder(UrlPagerAdapter owner) {
        this.owner = owner;
    }
}
