/*
 * Downloads one page of a server-side document as a bitmap and shows it in its pager page. In the
 * background, the page is fetched by number through TelvanixApi, with the file GUID given to
 * execute as the only parameter and a separate call when viewing as sender. onPostExecute runs on
 * the UI thread. It caches the first and last real pages in the owning UrlPagerAdapter for the
 * wrap-around positions and records a view once pages 1, 2 and the last have loaded. On failure it
 * shows a broken-file image and one error message per adapter, and leaves the document outside
 * timed mode.
 */
package com.telvanix.android.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.net.UnknownHostException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class PageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    final UrlPagerAdapter owner;
    private UrlPageHolder holder;
    private int pageNumber;
    /**
     * Set when the API returns null without throwing. This selects the not-fully-rendered message
     * rather than the network one.
     */
    private boolean pageMissing;
    /**
     * Holds the exception caught while downloading. Only an UnknownHostException gets its own
     * message.
     */
    private Exception error;

    /**
     * Initialize the task
     * @param owner the url adapter
     * @param pageNumber the page number
     * @param holder the holder of the views to which the bitmap should be set
     */
    public PageDownloadTask(final UrlPagerAdapter owner, final int pageNumber, UrlPageHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.pageNumber = pageNumber;
        this.pageMissing = false;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadPage(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showPage(result);
    }

    protected Bitmap downloadPage(String... params) {
        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so this null
        // never reaches showPage.
        if (isCancelled()) return null;

        try {
            DebugLog.d("Downloading page " + this.pageNumber);

            Bitmap result;
            // Viewing as sender uses a separate call. params[0] is the file GUID passed to execute.
            if (!this.owner.activity.isViewAsSender()) {
                result = TelvanixApi.getPageImage(params[0], this.pageNumber,
                        this.owner.senderEmail);
            }
            else {
                result = TelvanixApi.getSenderPageImage(params[0], this.pageNumber,
                        this.owner.senderEmail);
            }

            if (result == null) {
                this.pageMissing = true;
            }

            return result;
        } catch (final Exception ex) {
            ex.printStackTrace();
            this.error = ex;
            return null;
        }
    }

    protected void showPage(Bitmap result) {
        if (result != null) {
            // onStartPageShown runs only for the page equal to getStartPosition's value.
            if (this.pageNumber == this.owner.activity.getStartPosition()) {
                this.owner.activity.onStartPageShown();
            }

            // Only the first page-1 bitmap is kept. instantiateItem reuses it for position 1,
            // which the last wrap position also maps to.
            if (this.pageNumber == 1 && this.owner.firstPageBitmap == null) {
                this.owner.firstPageBitmap = result;
            }

            // getCount() - 2 is the last real position. With a count of 7, positions 1 to 5 are
            // pages and 5 is cached here.
            if (this.pageNumber == this.owner.getCount() - 2 && this.owner.lastPageBitmap == null) {
                this.owner.lastPageBitmap = result;
            }

            // Only display the image if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                this.holder.imageView.setImageBitmap(result);
                if (result.getWidth() > this.owner.maxWidth || result.getHeight() > this.owner.maxHeight) {
                    this.holder.imageView.zoomTo(1.0f, 10.0f);
                }
                // The task leaves the registry on success only when its page is still shown.
                this.owner.tasks.removeTask(this);
            }

            if (this.pageNumber == 2) {
                this.owner.secondPageLoaded = true;
            }
            // A count of 3 means a single real page, so each successful load records a view.
            if (this.owner.getCount() == 3) {
                DebugLog.d("One page is loaded");
                this.owner.activity.recordView();
            }
            // The three conditions stay true once met, so every later successful load records a
            // view here as well.
            if (this.owner.firstPageBitmap != null && this.owner.lastPageBitmap != null && this.owner.secondPageLoaded) {
                DebugLog.d("Page 1, 2 and " + (this.owner.getCount() - 2) + " loaded.");
                this.owner.activity.recordView();
            }

        } else {

            DebugLog.d("Page " + this.pageNumber + " return null.");

            // Only display the error if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                this.holder.imageView.setImageResource(R.drawable.broken_file);
            }

            // Show the error messages only once.
            if (!this.owner.errorShown) {
                this.owner.errorShown = true;

                if (this.pageMissing) {
                    TelvanixUtils.showToastDefault(this.owner.activity, TelvanixUtils.getResources()
                            .getString(R.string.message_error_view_not_fully_rendered),
                            Toast.LENGTH_LONG);
                }

                if (this.error instanceof UnknownHostException) {
                    TelvanixUtils.showToastDefault(this.owner.activity, Messages.noNetworkMessage,
                            Toast.LENGTH_LONG);
                }

                // If we are not in timed mode, then close this document.
                if (!this.owner.activity.isTimerRunning()) {
                    this.owner.activity.onBackPressed();
                }
            }

            super.onPostExecute(result);
            // A failed task always leaves the registry, whether or not its page is still shown.
            this.owner.tasks.removeTask(this);
        }
        // This runs for success and failure alike and replaces the hidden-image, progress state
        // set up in instantiateItem.
        this.holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
        this.holder.progressBar.setVisibility(View.GONE);

    }
}
