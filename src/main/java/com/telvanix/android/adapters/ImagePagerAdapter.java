/*
 * Shows a single image, decoded from a byte array, in a three-position ViewPager. Every position
 * resolves to position 1, so a swipe in either direction lands on the same picture. The first
 * ImageDecodeTask to succeed stores its bitmap in renderedBitmap. Views created later reuse it,
 * and later tasks return it instead of decoding again. width and height are the bounds beyond
 * which a bitmap is zoomed.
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

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImagePagerAdapter extends PagerAdapter {

    private int pageCount;
    byte[] data;
    boolean errorShown;
    ViewerActivity activity;
    private LayoutInflater inflater;
    int width;
    int height;
    /**
     * Null until a decode succeeds. While null, each new page view starts its own decode.
     */
    Bitmap renderedBitmap;

    public ImagePagerAdapter(ViewerActivity activity, int width, int height, byte[] data) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        // There is one real position between two wrap-around positions: position 0 maps to 3 - 2 =
        // 1, and position 2 maps to 1.
        this.pageCount = 3;
        this.data = data;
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
        // The mapped call builds, adds and returns its own view, so a wrap-around position gets a
        // holder whose pageNumber is 1.
        if (position == 0) {
            return instantiateItem(container, getCount() - 2);
        }
        else if (position == getCount() - 1) {
            return instantiateItem(container, 1);
        }
        else {
            final ImagePageHolder holder = new ImagePageHolder(this);

            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.image_slider_layout, container, false);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder.imageView = (ImageViewTouch) view.findViewById(R.id.imgView);
            holder.imageView.setTag("View "+position);
            holder.imageView.setVisibility(ImageViewTouch.INVISIBLE);
            holder.imageView.setSingleTapListener(new ImageTapListener(this));
            holder.progressBar = view.findViewById(R.id.prog_bar);
            // This setting holds only until one of the branches below overrides it.
            if (this.activity.isTimerRunning()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.pageNumber = position;

            if (this.renderedBitmap != null) {
                DebugLog.d("not null img");
                holder.imageView.setImageBitmap(this.renderedBitmap);

                // A bitmap wider or taller than the bounds is zoomed so that it fits.
                if (this.renderedBitmap.getWidth() > this.width || this.renderedBitmap.getHeight() > this.height) {
                    holder.imageView.zoomTo(1.0f, 1.0f);
                }
                holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                DebugLog.d("null img");
                // The decode finishes after this method returns. Until showBitmap runs on the UI
                // thread and swaps them, the image stays hidden and the progress bar stays
                // visible.
                new ImageDecodeTask(this, position, holder).execute();
                holder.imageView.setVisibility(ImageViewTouch.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            view.setTag(holder);

            ((ViewPager) container).addView(view);

            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((CustomViewPager) container).removeView((RelativeLayout) object);
    }
}
