package com.telvanix.android.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.net.UnknownHostException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Renders one PDF page to a bitmap at twice the page size, off the main thread, and binds it to
 * its holder.
 */
class PdfRenderTask extends AsyncTask<Void, Void, Bitmap> {
    final PdfPagerAdapter owner;
    private PdfPageHolder holder;
    private int pageNumber;
    private boolean failed;
    private Exception error;

    /**
     * Initialize the task
     * @param owner the pdf adapter
     * @param pageNumber the page number
     * @param holder the holder of the views to which the bitmap should be set
     */
    public PdfRenderTask(final PdfPagerAdapter owner, final int pageNumber, PdfPageHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.pageNumber = pageNumber;
        this.failed = false;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        return renderPage(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showPage(result);
    }

    protected Bitmap renderPage(final Void... params) {
        // A cancelled task returns null, which showPage treats as a failure.
        if(isCancelled()) return null;

        // Names the worker thread after the page, so it can be told apart in thread dumps.
        Thread.currentThread().setName("Loading page "+this.pageNumber);
        int pageIndex = this.pageNumber - 1; // position 0 is the wrap-around page

        // Release closes the document only between renders: a render holds it, and one that
        // waited for release finds itself cancelled.
        synchronized (this.owner.document) {
            if(isCancelled()) return null;
            try {
                int width = (int) this.owner.document.GetPageWidth(pageIndex);
                int height = (int) this.owner.document.GetPageHeight(pageIndex);

                Page page = this.owner.document.GetPage(pageIndex);
                // Doubling each side quadruples the pixels: a 612x792 page gives a 1224x1584 bitmap, about
                // 7.8 MB at 4 bytes per pixel.
                Bitmap bitmap = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);

                // Any area the page leaves undrawn comes out white rather than transparent.
                bitmap.eraseColor(Color.WHITE);

                page.RenderToBmp(bitmap, new Matrix(2, -2, 0.0f, height * 2));
                page.Close();

                return bitmap;
            } catch (OutOfMemoryError | RuntimeException ex) {
                // A page too large to render shows as not fully rendered.
                ex.printStackTrace();
                this.failed = true;
                return null;
            }
        }
    }

    protected void showPage(Bitmap result) {
        if (result != null) {
            // onStartPageShown runs only for the page equal to getStartPosition's value.
            if (this.pageNumber == this.owner.activity.getStartPosition()) {
                this.owner.activity.onStartPageShown();
            }

            // Each cached bitmap is set only once. In a one-page document, page 1 is both first
            // and last.
            if (this.pageNumber == 1 && this.owner.firstPageBitmap == null)
                this.owner.firstPageBitmap = result;
            if (this.pageNumber == this.owner.getCount() - 2 && this.owner.lastPageBitmap == null)
                this.owner.lastPageBitmap = result;

            // Only display the image if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                // Visibility changes only for the matching holder. A holder showing another page
                // keeps its current state.
                this.holder.progressBar.setVisibility(View.GONE);
                this.holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                this.holder.imageView.setImageBitmap(result);
                if (result.getWidth() > this.owner.width || result.getHeight() > this.owner.height)
                    this.holder.imageView.zoomTo(1.0f, 10.0f);
                // The task leaves the registry here only if it bound its result.
                this.owner.tasks.removeTask(this);
            }
            if (this.pageNumber == 2) {
                this.owner.secondPageReady = true;
            }
            // A one-page document counts as viewed as soon as its single page renders.
            if (this.owner.getCount() == 3) {
                DebugLog.d("One page is converted");
                this.owner.activity.recordView();
            }
            // Once pages 1, 2 and the last are ready, this condition stays true, so every later
            // render calls recordView again.
            if (this.owner.firstPageBitmap != null && this.owner.lastPageBitmap != null && this.owner.secondPageReady) {
                DebugLog.d("Page 1, 2 and " + (this.owner.getCount() - 2) + " converted.");
                this.owner.activity.recordView();
            }
        } else {
            DebugLog.d("Page " + this.pageNumber + " return null.");

            // Only display the error if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                this.holder.progressBar.setVisibility(View.GONE);
                this.holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                this.holder.imageView.setImageResource(R.drawable.broken_file);
            }

            // Show the error messages only once.
            if(!this.owner.errorShown) {
                this.owner.errorShown = true;

                if(this.failed) {
                    TelvanixUtils.showToastDefault(this.owner.activity, TelvanixUtils.getResources().getString(R.string.message_error_view_not_fully_rendered), Toast.LENGTH_LONG);
                }

                if(this.error instanceof UnknownHostException) {
                    TelvanixUtils.showToastDefault(this.owner.activity, Messages.noNetworkMessage, Toast.LENGTH_LONG);
                }

                // If we are not in timed mode, then close this document.
                if (!this.owner.activity.isTimerRunning()) {
                    this.owner.activity.onBackPressed();
                }
            }

            super.onPostExecute(result);
            this.owner.tasks.removeTask(this);
        }
    }
}
