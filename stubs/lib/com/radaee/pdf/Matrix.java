// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Matrix (a native PDF renderer that no
// registry serves and that cannot run on this host): maps page points to bitmap pixels as
// x' = x0 + sx * x, y' = y0 + sy * y.
package com.radaee.pdf;

public class Matrix {
    final float sx;
    final float sy;
    final float x0;
    final float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }
}
