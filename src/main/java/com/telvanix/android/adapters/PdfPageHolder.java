/*
 * Holds one PDF page's image view, progress bar and position, which PdfRenderTask checks before
 * drawing.
 */
package com.telvanix.android.adapters;

import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class PdfPageHolder {
    final PdfPagerAdapter owner;

    ImageViewTouch imageView;
    View progressBar;
    int pageNumber;

    PdfPageHolder(PdfPagerAdapter owner) {
        this.owner = owner;
    }
}
