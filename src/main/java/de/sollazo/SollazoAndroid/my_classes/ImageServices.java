package de.sollazo.SollazoAndroid.my_classes;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageServices {

    /**
     * Puts two pages side by side in one bitmap, left then right (a landscape spread). Returns
     * null when a page is missing or the bitmap cannot be allocated.
     */
    public static Bitmap combineImages(Bitmap left, Bitmap right) {
        if (left == null || right == null) return null;
        try {
            Bitmap combined = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                    Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(left, 0f, 0f, null);
            canvas.drawBitmap(right, left.getWidth(), 0f, null);
            return combined;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
