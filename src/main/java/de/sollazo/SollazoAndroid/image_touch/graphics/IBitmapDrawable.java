package de.sollazo.SollazoAndroid.image_touch.graphics;

import android.graphics.Bitmap;

/**
 *
 *  interface should be implemented by drawable classes and whenever you
 *  need to access to internal bitmap
 */
public interface IBitmapDrawable {
    /**
     * Gives access to the bitmap held inside the drawable.
     */
    public Bitmap getBitmap();
}
