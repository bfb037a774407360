package de.sollazo.SollazoAndroid.image_touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.sollazo.SollazoAndroid.image_touch.graphics.IBitmapDrawable;
import de.sollazo.SollazoAndroid.image_touch.utils.IDisposable;

/**
 * Image view that draws its bitmap through two matrices: the base matrix places the bitmap as the
 * display type says, and the user matrix (zoom and pan, in view pixels) is applied on top of it.
 * A user scale of 1 is the bitmap as placed by the base matrix.
 */
public class ImageViewTouchBase extends AppCompatImageView implements IDisposable {

    public enum DisplayType {
        /**
         * The whole bitmap fits the view, centred, scaled up or down.
         */
        FIT_TO_SCREEN
    }

    /**
     * Without a display type the bitmap is drawn at its own size from the top left corner.
     */
    private DisplayType displayType;
    private Matrix baseMatrix = new Matrix();
    private Matrix suppMatrix = new Matrix();
    protected float minZoom = 1f;
    protected float maxZoom = 1f;
    private OnDrawableChangeListener onDrawableChangeListener;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        requestLayout();
    }

    /**
     * @param matrix  the user matrix to start from, e.g. one taken from getDisplayMatrix before a
     *                reload, so the view stays where the user left it; null starts unzoomed.
     * @param minZoom smallest user scale.
     * @param maxZoom largest user scale.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        suppMatrix = matrix != null ? new Matrix(matrix) : new Matrix();
        setImageDrawable(bitmap != null ? new PageDrawable(getResources(), bitmap) : null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();

        if (onDrawableChangeListener != null) {
            onDrawableChangeListener.onDrawableChanged(drawable);
        }
    }

    /**
     * A copy of the user matrix (zoom and pan).
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(suppMatrix);
    }

    public void setOnDrawableChangedListener(OnDrawableChangeListener listener) {
        onDrawableChangeListener = listener;
    }

    @Override
    public void dispose() {
        setImageDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A bitmap set before the view had its size is placed again once the size is known.
        if (changed) {
            updateMatrix();
        }
    }

    /**
     * The current user scale.
     */
    protected float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales the user matrix to the given scale (kept between minZoom and maxZoom) around a point
     * of the view.
     */
    protected void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(minZoom, Math.min(maxZoom, scale));
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The bitmap's rectangle on the view, or null without a bitmap.
     */
    protected RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;

        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    private Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        baseMatrix.reset();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) return;

        if (displayType == DisplayType.FIT_TO_SCREEN) {
            float bitmapWidth = drawable.getIntrinsicWidth();
            float bitmapHeight = drawable.getIntrinsicHeight();
            float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);

            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2f,
                    (viewHeight - bitmapHeight * scale) / 2f);
        }

        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Keeps the bitmap on the view: centred on an axis where it is smaller than the view, else
     * with no gap at either edge.
     */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect == null) return;

        suppMatrix.postTranslate(getDelta(rect.left, rect.right, getWidth()),
                getDelta(rect.top, rect.bottom, getHeight()));
    }

    private float getDelta(float start, float end, int viewSize) {
        if (end - start < viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    public interface OnDrawableChangeListener {
        void onDrawableChanged(Drawable drawable);
    }

    /**
     * The page bitmap as a drawable that gives its bitmap back.
     */
    private static class PageDrawable extends BitmapDrawable implements IBitmapDrawable {

        PageDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }
    }
}
