package com.telvanix.android.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.ExifUtils;

import java.net.UnknownHostException;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Decodes the adapter's image bytes off the main thread, rotates them as EXIF says and scales them
 * to the texture limit, then binds the result to one page holder.
 */
class ImageDecodeTask extends AsyncTask<Void, Void, Bitmap> {
    final ImagePagerAdapter owner;

    private int pageNumber;
    private ImagePageHolder holder;
    private boolean failed;
    private Exception error;

    /**
     * Initialize the task
     * @param owner the image adapter
     * @param pageNumber the page number
     * @param holder the holder of the views to which the bitmap should be set
     */
    public ImageDecodeTask(ImagePagerAdapter owner, int pageNumber, ImagePageHolder holder) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.pageNumber = pageNumber;
        this.failed = false;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        return decodeImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap decodeImage(final Void... params) {
        Bitmap bitmap = null;
        // A cancelled task returns null, which showBitmap treats as a failure.
        if(isCancelled()) return null;

        // Another task may already have produced the bitmap for the same bytes.
        if(this.owner.renderedBitmap != null) return this.owner.renderedBitmap;

        // Rotation comes before scaling, so the size limit is checked against the final
        // orientation; 4000x3000 rotated 90 degrees becomes 3000x4000.
        int rotationDegrees = ExifUtils.getRotationDegrees(this.owner.data);
        Bitmap decoded = BitmapFactory.decodeByteArray(this.owner.data, 0, this.owner.data.length);
        // Bytes that are not an image decode to null; the page then shows as not rendered.
        if (decoded == null) {
            this.failed = true;
            return null;
        }

        //rotate the bitmap
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        // Scale the bitmap down if it exceeds half the maximum texture size. Without OpenGL ES (a
        // host with no driver) the size is unknown, and the bitmap keeps its size.
        int textureSize;
        try {
            textureSize = TelvanixUtils.getMaxTextureSize() / 2;
        } catch (LinkageError noOpenGl) {
            textureSize = Integer.MAX_VALUE;
        }

        DebugLog.d("Max size "+textureSize);
        // The longer oversized side is set to the limit and the other side scaled by the same
        // ratio: with a limit of 2048, 3000x4000 gives ratio 0.512 and a result of 1536x2048.
        if( bitmap.getHeight() > textureSize && bitmap.getHeight() >= bitmap.getWidth() ) {
            float ratio = (float)textureSize / (float)bitmap.getHeight();

            DebugLog.d("scale "+ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth() * ratio),textureSize,true);
        }
        else if( bitmap.getWidth() > textureSize ) {
            float ratio = (float)textureSize / (float)bitmap.getWidth();

            DebugLog.d("scale "+ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap,textureSize,(int)(bitmap.getHeight() * ratio),true);
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap result) {
        if(result != null) {

            this.owner.activity.onStartPageShown();

            // The first successful result is kept for later pages, and later results never replace
            // it.
            if(owner.renderedBitmap == null) {
                this.owner.renderedBitmap = result;
            }

            // Only display the image if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                this.holder.imageView.setImageBitmap(result);
                if (result.getWidth() > owner.width || result.getHeight() > owner.height) {
                    this.holder.imageView.zoomTo(1.0f, 10.0f);
                }
            }
            // recordView runs after every successful decode.
            this.owner.activity.recordView();
        } else {
            DebugLog.d("Page " + this.pageNumber + " return null.");

            // Only display the error if it is still the active page
            if (this.holder.pageNumber == this.pageNumber) {
                this.holder.imageView.setImageResource(R.drawable.broken_file);
            }

            // Show the error messages only once.
            if (!owner.errorShown) {
                owner.errorShown = true;

                if (this.failed) {
                    TelvanixUtils.showToastDefault(owner.activity, TelvanixUtils.getResources()
                            .getString(R.string.message_error_view_not_fully_rendered),
                            Toast.LENGTH_LONG);
                }

                if (this.error instanceof UnknownHostException) {
                    TelvanixUtils.showToastDefault(owner.activity, Messages.noNetworkMessage,
                            Toast.LENGTH_LONG);
                }

                // If we are not in timed mode, then close this document.
                if (!owner.activity.isTimerRunning()) {
                    owner.activity.onBackPressed();
                }
            }

            super.onPostExecute(result);
        }
        // The view is revealed whatever the outcome, so a failure shows the broken-file image
        // rather than a spinner.
        this.holder.imageView.setVisibility(ImageViewTouch.VISIBLE);
        this.holder.progressBar.setVisibility(View.GONE);
    }
}
