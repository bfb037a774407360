/*
 * Static helpers for measuring views and images, checking input and applying a device block rule.
 * getBitmapPosition and getImageSizes use the same aspect-ratio test on a bitmap fitted inside an
 * ImageView with its proportions kept. The first gives the offset of the bars on either side and
 * the second gives the shown image size. Both results are in pixels relative to the view's
 * top-left corner, as are the touch points from getViewTouchPositions.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import de.sollazo.SollazoAndroid.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    // Calculate standard ActionBar height
    public static int getToolbarHeight(Context context) {
        // Resolves the theme's actionBarSize attribute, and getDimension yields 0 when it is not
        // defined. The array is recycled only after reading, because a recycled TypedArray must
        // not be used.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize}
        );

        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    public static boolean isValidEmail(CharSequence target) {
        // A null target returns false without calling the matcher.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Position of an touch event / click on imageView in the absolute 2D array of display sizes
    public static int[] getViewTouchPositions(View v, MotionEvent event) {
        // Null when either argument is null. Otherwise the view's screen origin is subtracted from
        // the event's screen coordinates: 500 minus an origin of 100 gives 400.
        if (v != null && event != null) {
            int[] viewLocation = new int[2];
            v.getLocationOnScreen(viewLocation);
            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();
            int finalTouchX = touchX - viewLocation[0];
            int finalTouchY = touchY - viewLocation[1];
            return new int[]{finalTouchX, finalTouchY};
        } else {
            return null;
        }
    }

    // Position / top-left corner of an image bitmap in the absolute 2D array of display sizes
    public static int[] getBitmapPosition(Bitmap bitmap, ImageView imageView) {
        int x = 0, y = 0;
        double bitmapRatio = 0, viewRatio = 0;

        if (bitmap != null && imageView != null) {
            bitmapRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            viewRatio = (double) imageView.getWidth() / (double) imageView.getHeight();

            // A wider bitmap fills the width and leaves bars above and below. For a 1000x500
            // bitmap in a 400x400 view, the shown height is 1/2*400 = 200, so y = (400-200)/2 =
            // 100 and x stays 0.
            if (bitmapRatio > viewRatio) {
                y = (int) ((imageView.getHeight() - (viewRatio / bitmapRatio * imageView.getHeight())) / 2.0);
            } else {
                x = (int) ((imageView.getWidth() - (bitmapRatio / viewRatio * imageView.getWidth())) / 2.0);
            }

            return new int[]{x, y};

        } else {
            return null;
        }
    }

    // Sizes of an image bitmap in display sizes of a device panel
    public static int[] getImageSizes(Bitmap bitmap, ImageView imageView) {
        int x = 0, y = 0;
        double bitmapRatio = 0, viewRatio = 0;

        if (bitmap != null && imageView != null) {
            bitmapRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            viewRatio = (double) imageView.getWidth() / (double) imageView.getHeight();

            // The same test as getBitmapPosition. The 1000x500 bitmap in a 400x400 view gives
            // 400x200, and a taller bitmap instead keeps the full view height.
            if (bitmapRatio > viewRatio) {
                x = imageView.getWidth();
                y = (int) (viewRatio / bitmapRatio * imageView.getHeight());
            } else {
                x = (int) (bitmapRatio / viewRatio * imageView.getWidth());
                y = imageView.getHeight();
            }

            return new int[]{x, y};

        } else {
            return null;
        }
    }

    public static boolean checkForBlockedDevices(String deviceModel) {
        if(deviceModel == null)
            return false;

        JSONArray blockedDevices = DevicesList.blockedDevices();

        for (int i = 0; i < blockedDevices.length(); i++) {
            try {
                String blockedDevice = blockedDevices.getJSONObject(i).getString("device");
                // A device is blocked only when its model equals an entry's "device" string and
                // the running API level is exactly Android N. An entry that fails to parse is
                // printed and skipped, and the loop goes on.
                if(deviceModel.equals(blockedDevice) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
