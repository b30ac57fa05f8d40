/*
 * Shows the pages of a server-side document in a ViewPager and downloads each page as an image
 * with a PageDownloadTask. The page count is used as given, and positions wrap: 0 repeats position
 * getCount() - 2 and the final position repeats position 1. The tasks cache the first and last
 * page bitmaps here and share errorShown and secondPageLoaded. Later views of those positions
 * reuse the cached bitmaps instead of downloading again. release cancels the downloads tracked in
 * the registry and drops the activity.
 */
package com.telvanix.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvanix.android.R;
import com.telvanix.android.ViewerActivity;
import com.telvanix.android.customcomponents.CustomViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class UrlPagerAdapter extends PagerAdapter {
    /**
     * Passed to every task's execute call, where it becomes the download's params[0].
     */
    private String fileGuid;
    /**
     * Positions 1 to pageCount - 2 are real pages and the two ends are wrap-arounds, so a count of
     * 6 gives real positions 1 to 4.
     */
    private int pageCount;

    boolean secondPageLoaded;
    /**
     * Sent with every page request, in both the normal and the sender variant.
     */
    String senderEmail;
    boolean errorShown;
    ViewerActivity activity;
    /**
     * maxWidth and maxHeight are the bounds beyond which a shown bitmap is zoomed.
     */
    int maxWidth;
    int maxHeight;
    Bitmap firstPageBitmap;
    Bitmap lastPageBitmap;
    private final int windowSize = 3;
    DownloadTaskRegistry tasks;

    private LayoutInflater inflater;

    public UrlPagerAdapter(ViewerActivity activity, String fileGuid, int width, int height,
                           int pageCount, String senderEmail) {
        this.activity = activity;
        this.errorShown = false;
        this.maxWidth = width;
        this.maxHeight = height;
        this.fileGuid = fileGuid;
        this.senderEmail = senderEmail;
        this.pageCount = pageCount;
        this.lastPageBitmap = null;
        this.firstPageBitmap = null;
        tasks = new DownloadTaskRegistry(this, windowSize);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The mapped call creates and adds the real position's view, and its holder carries that
        // real position.
        if (position == 0) {
            return instantiateItem(container, getCount() - 2);
        }
        else if (position == getCount() - 1) {
            return instantiateItem(container, 1);
        }
        else {
            // Create a new view for the page
            final UrlPageHolder holder = new UrlPageHolder(this);

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.image_slider_layout, container, false);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder.imageView = (ImageViewTouch) view.findViewById(R.id.imgView);
            holder.imageView.setTag("View " + position);
            holder.imageView.setVisibility(ImageViewTouch.INVISIBLE);
            holder.imageView.setSingleTapListener(new UrlTapListener(this));
            holder.progressBar = view.findViewById(R.id.prog_bar);
            // The cached branches below hide the bar again, and otherwise the task's showPage
            // hides it when it finishes.
            if (this.activity.isTimerRunning()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.pageNumber = position;

            // This reuses the cached last page. With a count of 3, getCount() - 2 is 1, so this
            // branch also serves position 1.
            if (position == getCount() - 2 && this.lastPageBitmap != null) {
                holder.imageView.setImageBitmap(this.lastPageBitmap);
                if (this.lastPageBitmap.getWidth() > this.maxWidth || this.lastPageBitmap.getHeight() > this.maxHeight) {
                    holder.imageView.zoomTo(1.0f, 1.0f);
                }
                holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else if (position == 1 && this.firstPageBitmap != null) {
                holder.imageView.setImageBitmap(this.firstPageBitmap);
                if (this.firstPageBitmap.getWidth() > this.maxWidth || this.firstPageBitmap.getHeight() > this.maxHeight) {
                    holder.imageView.zoomTo(1.0f, 1.0f);
                }
                holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                // There is no cached bitmap, so the page is downloaded. Registering the task lets
                // release cancel it.
                final PageDownloadTask task = new PageDownloadTask(this, position, holder);
                task.execute(fileGuid);
                this.tasks.addTask(task);
            }

            view.setTag(holder);

            // Add the page to the container
            ((ViewPager) container).addView(view);

            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((CustomViewPager) container).removeView((RelativeLayout) object);
    }

    public void release() {
        // Cancelled downloads get onCancelled instead of onPostExecute, so showPage does not run
        // for them.
        this.tasks.cancelAll();
        this.activity = null;
    }
}
