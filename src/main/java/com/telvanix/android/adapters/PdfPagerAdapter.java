/*
 * Shows the pages of an in-memory PDF in a ViewPager and renders each page in the background with
 * a PdfRenderTask. The document is opened once in the constructor. The pager gets the page count
 * plus two positions: position 0 repeats the last page and the final position repeats the first,
 * so paging wraps around. Rendered first and last page bitmaps are kept here and reused for later
 * views of those positions, and running renders are tracked in a PdfTaskRegistry. release cancels
 * those renders, closes the document and stops further page creation.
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
import com.telvanix.android.utils.DebugLog;
import com.radaee.pdf.Document;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PdfPagerAdapter extends PagerAdapter {

    private int pageCount;
    /**
     * Shared by all render tasks, so failure messages appear only once per adapter.
     */
    boolean errorShown;
    ViewerActivity activity;
    private LayoutInflater inflater;
    /**
     * The document is also the lock that renders and release synchronize on.
     */
    Document document;
    private final int windowSize = 3;
    int width;
    int height;
    /**
     * True only after the PDF opens and until release. While it is false, instantiateItem returns
     * null.
     */
    private boolean loaded;
    Bitmap firstPageBitmap;
    Bitmap lastPageBitmap;
    /**
     * Set by the render of page 2. Together with the two cached bitmaps, it decides when a view is
     * recorded.
     */
    boolean secondPageReady;
    PdfTaskRegistry tasks;

    public PdfPagerAdapter(ViewerActivity activity, int width, int height, byte[] data) {
        this.activity = activity;
        this.errorShown = false;
        this.width = width;
        this.height = height;
        this.lastPageBitmap = null;
        this.firstPageBitmap = null;
        this.tasks = new PdfTaskRegistry(this, windowSize);
        this.loadDocument(data);
    }

    private void loadDocument(byte[] data) {
        document = new Document();
        // A PDF that does not open has no pages. It gets no positions at all, since the two
        // wrap-around positions would point at each other and instantiateItem would recurse.
        if (document.OpenMem(data, null) != 0) {
            // The activity's page count is left unset in this case.
            pageCount = 0;
            DebugLog.d("Could not open the PDF");
            return;
        }

        // Two extra positions wrap around to the last and the first page
        pageCount = document.GetPageCount() + 2;
        // The activity gets the real page count, without the two wrap-around positions.
        this.activity.setPageCount(document.GetPageCount());

        this.loaded = true;

        DebugLog.d("Loaded data with "+document.GetPageCount()+" pages");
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
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        if (this.loaded) {
            if (position == 0) {
                // The mapped call builds, adds and returns its own view, so a wrapped view's
                // holder carries the real position.
                return instantiateItem(container, getCount() - 2);
            } else if (position == getCount() - 1) {
                return instantiateItem(container, 1);
            } else {

                // Create a new view for the page
                final PdfPageHolder holder = new PdfPageHolder(this);

                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.image_slider_layout, container, false);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder.imageView = (ImageViewTouch) view.findViewById(R.id.imgView);
                holder.imageView.setTag("View " + position);
                holder.imageView.setVisibility(ImageViewTouch.INVISIBLE);
                holder.imageView.setSingleTapListener(new PdfTapListener(this));
                holder.progressBar = view.findViewById(R.id.prog_bar);
                holder.pageNumber = position;

                // For a single-page PDF the count is 3, so getCount() - 2 is 1 and this branch
                // also serves position 1.
                if (position == getCount() - 2 && this.lastPageBitmap != null) {
                    holder.imageView.setImageBitmap(this.lastPageBitmap);
                    if (this.lastPageBitmap.getWidth() > this.width || this.lastPageBitmap.getHeight() > this.height) {
                        holder.imageView.zoomTo(1.0f, 1.0f);
                    }
                    holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (position == 1 && this.firstPageBitmap != null) {
                    holder.imageView.setImageBitmap(this.firstPageBitmap);
                    if (this.firstPageBitmap.getWidth() > this.width || this.firstPageBitmap.getHeight() > this.height) {
                        holder.imageView.zoomTo(1.0f, 1.0f);
                    }
                    holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    // The image stays invisible until the task's showPage reveals it. Registering
                    // the task lets release cancel it.
                    final PdfRenderTask task = new PdfRenderTask(this, position, holder);
                    task.execute();
                    this.tasks.addTask(task);
                }
                view.setTag(holder);

                // Add the page to the container
                ((ViewPager) container).addView(view);

                return view;
            }
        }
        // Reached when the PDF failed to open or after release.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((CustomViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * Pending renders are cancelled before document.Close() is called, which waits for a render
     * still running. Afterwards instantiateItem returns null.
     */
    public void release() {
        this.tasks.cancelAll();
        // Holding the document's monitor is what makes Close wait. PdfRenderTask renders inside
        // the same lock and rechecks isCancelled on entering it, so cancelling first keeps a
        // waiting render from touching the closed document.
        synchronized (this.document) {
            this.document.Close();
        }
        this.activity = null;
        this.loaded = false;
    }
}
