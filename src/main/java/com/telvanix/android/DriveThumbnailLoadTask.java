/*
 * Loads the thumbnail for one row of DriveFileListFragment's list. doInBackground downloads and
 * decodes the image over HttpURLConnection off the UI thread, and onPostExecute caches any bitmap
 * under its URL and draws it into the ViewHolder only if the row still belongs to this position.
 * The URL is kept in a field during the download so the UI-thread step can use it as the cache
 * key.
 */
package com.telvanix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.telvanix.android.utils.AppPrefs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one row thumbnail and paints it only if that row is still on screen. Started with plain
 * execute(), so thumbnails run one after another on AsyncTask's serial executor.
 */
class DriveThumbnailLoadTask extends AsyncTask<String, Void, Bitmap>
{

    final DriveFileListFragment fragment;
    private String url;
    private ViewHolder holder;
    private int position;

    public DriveThumbnailLoadTask(DriveFileListFragment listFragment, int position, ViewHolder holder)
    {
        super();
        fragment = listFragment;
        this.holder = holder;
        this.position = position;
    }

    protected Bitmap loadBitmap(String urls[])
    {
        HttpURLConnection urlConnection = null;
        // Only the first URL is used; an empty array throws ArrayIndexOutOfBoundsException, which
        // no catch here covers.
        url = urls[0];
        try
        {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection)uri.openConnection();
            urlConnection.setDoInput(true);
            // Only the connect is capped, at 5000 ms.
            urlConnection.setConnectTimeout(5000);
            // Anything but HTTP 200, or any IOException, yields null, and the row keeps its
            // spinner.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // The stream is decoded in full before the finally block disconnects; decodeStream
                // returns null for data it cannot decode, and showBitmap ignores a null.
                return BitmapFactory.decodeStream(urlConnection.getInputStream());
            }
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // This runs on every path, including the early return; urlConnection is still null
            // only if openConnection was never reached.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

    protected void showBitmap(Bitmap bitmap)
    {
        if(bitmap != null)
        {
            // Cached under the same URL the adapter checks first, even if the row has since
            // scrolled away.
            AppPrefs.cacheBitmap(url, bitmap);
            // A late result must not paint a row that now shows another file, so it draws only
            // while the row's view still shows this position and the position is visible.
            if(holder.thumbnail.getTag().equals(holder.position) && position >= fragment.listView.getFirstVisiblePosition() && position <= fragment.listView.getLastVisiblePosition())
            {
                holder.loadingView.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnail.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {
        return loadBitmap(urls);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        showBitmap(bitmap);
    }
}
