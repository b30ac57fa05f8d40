/*
 * Holds one pager page's image view, progress bar and position, which ImageDecodeTask checks
 * before drawing.
 */
package com.telvanix.android.adapters;

import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class ImagePageHolder {
    final ImagePagerAdapter owner;

    ImageViewTouch imageView;
    View progressBar;
    int pageNumber;

    ImagePageHolder(ImagePagerAdapter owner) {
        this.owner = owner;
    }
}
