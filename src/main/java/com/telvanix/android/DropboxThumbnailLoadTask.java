/*
 * Raw-typed AsyncTask: doInBackground casts its params to String[] and fetches the thumbnail
 * through the shared Dropbox API session off the UI thread, and onPostExecute casts the result
 * back to Bitmap for showThumbnail on the UI thread. The path is kept in a field between the two
 * steps because it is the cache key, and the row is drawn only if the holder and the list's
 * visible range still match this position.
 */
package com.telvanix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DropboxSessionHelper;

/**
 * Downloads a 64x64 JPEG thumbnail for one Dropbox path. It draws the thumbnail into the holder's
 * row if that position is still visible.
 */
class DropboxThumbnailLoadTask extends AsyncTask {

    public DropboxThumbnailLoadTask(final DropboxBrowserFragment fragment, final int position, final ThumbnailHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
        this.position = position;
    }

    @Override
    protected Bitmap doInBackground(final Object[] objects) {
        return downloadThumbnail((String[]) objects);
    }

    @Override
    protected void onPostExecute(final Object bitmap) {
        showThumbnail((Bitmap) bitmap);
    }

    protected Bitmap downloadThumbnail(final String... params) {
        // Stays null if the Dropbox call or the read throws, and showThumbnail then leaves the row
        // as it is.
        Bitmap result = null;
        try {
            // Kept in a field so showThumbnail caches under the same path key the adapter looks
            // up.
            url = params[0];
            java.io.InputStream stream = DropboxSessionHelper.getApi()
                    .getThumbnailStream(url, com.dropbox.client2.DropboxAPI.ThumbSize.ICON_64x64, com.dropbox.client2.DropboxAPI.ThumbFormat.JPEG);
            // decodeStream returns null for data it cannot decode, and showThumbnail then does
            // nothing.
            result = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (com.dropbox.client2.exception.DropboxException ex) {
            ex.printStackTrace();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    protected void showThumbnail(final Bitmap bitmap) {
        if (bitmap != null) {
            // Cached even when the row has scrolled away, so the next getView uses the cache.
            AppPrefs.cacheBitmap(url, bitmap);
            // The image view's tag is compared with holder.position; when they differ, the bitmap
            // is only cached and not drawn.
            if (holder.imageView.getTag().equals(holder.position)) {
                // Both ends of the visible range are inclusive.
                if ((position >= fragment.listView.getFirstVisiblePosition())
                        && (position <= fragment.listView.getLastVisiblePosition())) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private String url;
    private ThumbnailHolder holder;
    final DropboxBrowserFragment fragment;
    private int position;
}
