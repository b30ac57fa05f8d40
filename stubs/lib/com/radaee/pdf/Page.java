// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Page (a native PDF renderer that no registry
// serves and that cannot run on this host). Rendering paints a plain white page: the page's
// area, placed by the Matrix, is filled; no PDF content is drawn.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class Page {
    private final float width;
    private final float height;
    private boolean closed;

    Page(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        if (closed || bitmap == null || matrix == null) {
            return false;
        }
        float left = Math.min(matrix.x0, matrix.x0 + matrix.sx * width);
        float right = Math.max(matrix.x0, matrix.x0 + matrix.sx * width);
        float top = Math.min(matrix.y0, matrix.y0 + matrix.sy * height);
        float bottom = Math.max(matrix.y0, matrix.y0 + matrix.sy * height);
        int x0 = Math.max(0, Math.round(left));
        int x1 = Math.min(bitmap.getWidth(), Math.round(right));
        int y0 = Math.max(0, Math.round(top));
        int y1 = Math.min(bitmap.getHeight(), Math.round(bottom));
        if (x1 > x0 && y1 > y0) {
            int[] row = new int[x1 - x0];
            Arrays.fill(row, Color.WHITE);
            for (int y = y0; y < y1; y++) {
                bitmap.setPixels(row, 0, row.length, x0, y, row.length, 1);
            }
        }
        return true;
    }

    public void Close() {
        closed = true;
    }
}
