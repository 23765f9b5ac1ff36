package com.torvoto.weddingdressesmarried.StickerView;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One sticker on the StickerView: its image, drawn at its natural size, and the matrix that
 * places it on the view.
 */
public class StickerItem {
    final Drawable drawable;
    final Matrix matrix = new Matrix();
    boolean placed;

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] < drawable.getIntrinsicWidth() && point[1] < drawable.getIntrinsicHeight();
    }
}
