package de.sollazo.SollazoAndroid.image_touch;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zoomable image view: pinch zooms between the minimum and maximum zoom of setImageBitmap, a drag
 * pans the zoomed bitmap, a double tap zooms in or back out, and a confirmed single tap is handed
 * to the single tap listener. Every zoom change reports the new scale to the zoom listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /**
     * Scale a double tap zooms to, limited by the maximum zoom.
     */
    private static final float DOUBLE_TAP_SCALE = 3f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnImageViewTouchSingleTapListener singleTapListener;
    private OnZoomChangedListener onZoomChangedListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(getScale() > minZoom ? minZoom : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A drag is not a pan while two fingers are pinching.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Lets a pager page only when the zoomed bitmap has no more to show in that direction.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getBitmapRect();
        if (rect == null) return false;

        // Rounded, so float noise on a fitted bitmap does not count as more to show.
        return direction < 0 ? Math.round(rect.left) < 0 : Math.round(rect.right) > getWidth();
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnZoomChanged(OnZoomChangedListener listener) {
        onZoomChangedListener = listener;
    }

    private void zoom(float scale, float focusX, float focusY) {
        zoomTo(scale, focusX, focusY);

        if (onZoomChangedListener != null) {
            onZoomChangedListener.onZoomChanged(getScale());
        }
    }

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public interface OnZoomChangedListener {
        void onZoomChanged(float scale);
    }
}
