/*
 * Bitmap helpers. One draws a view onto a new bitmap the size of the view; the other stacks
 * several bitmaps top to bottom into one and recycles the inputs.
 */
package com.sina.jr.newshare.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

    /**
     * 截取指定 view 的快照
     */
    public static Bitmap captureView(View view) {

        Bitmap bitmap = null;

        if (view != null) {

            // Uses the view's laid-out size. createBitmap throws for a zero width or height, so
            // the view must already be measured and laid out.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            view.draw(canvas);
        }

        return bitmap;
    }

    public static Bitmap mergeVertically(Bitmap[] bitmaps) {
        Bitmap bitmap = null;
        if (bitmaps != null && bitmaps.length > 0) {
            // The result is as wide as the widest input and as tall as all inputs together. For
            // example, 100x50 and 80x30 give 100x80, with the narrower image left-aligned and a
            // blank strip to its right.
            int width = 0;
            int height = 0;
            for (int i = 0; i < bitmaps.length; i++) {
                width = Math.max(width, bitmaps[i].getWidth());
                height += bitmaps[i].getHeight();
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int curTop = 0;
            for (int i = 0; i < bitmaps.length; i++) {
                // 绘制一张bitmap
                canvas.drawBitmap(bitmaps[i], 0, curTop, null);
                // 累加高度
                curTop += bitmaps[i].getHeight();
            }

            // Inputs are recycled after drawing, so callers must not use them again; every element
            // must be non-null.
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].recycle();
            }
        }

        return bitmap;
    }
}
