/*
 * Answers questions about the device and the app: screen size class and orientation, brand and
 * model, app version, emulator heuristics, Play services state, location provider state and
 * location permission grants. Most helpers are static and read Build fields, the Configuration or
 * a system service on every call. Only the screen-size and dp/px conversions need an instance,
 * because they use the DisplayMetrics captured once in the constructor. Those metrics are never
 * refreshed, so after a rotation an existing instance still reports the size it saw when it was
 * built.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

public class DeviceAttributes {

    //screen
    private DisplayMetrics metrics;

    /**
     * Pixels per dp taken from the captured metrics, e.g. 2.625 on a 420 dpi screen. It is the
     * divisor or factor for every dp/px conversion below.
     */
    private float density;


    public DeviceAttributes(Activity activity) {

        // The metrics object is created and filled in one call, so both metrics and density are
        // set before any instance method can run.
        activity.getWindowManager().getDefaultDisplay().getMetrics( metrics=new DisplayMetrics() );
        density = metrics.density;

    }

    public static boolean isTablet(Context c) {
        // The size bits of screenLayout are masked out and compared by their order, so large and
        // xlarge layouts both count as a tablet, while small and normal do not.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String deviceBranding() {
        return Build.BRAND;
    }

    public static String deviceInfo() { return Build.MODEL; }

    /**
     * The flag does not switch to the version code; it only adds the "SollazoAndroid_" prefix, so
     * "2.1" becomes "SollazoAndroid_2.1". Returns null when the package lookup fails.
     */
    public static String appVersion(Context con, boolean versionName) {
        String version = null;
        String specialString = "";

        if(versionName) {
            specialString = "SollazoAndroid_";
        }

        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            version = specialString + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("deviceAttributes", e.getMessage());
        }

        return version;
    }

    public static String deviceCategory(Context con) {

        // Maps the isTablet test to the two category strings; there is no third value for other
        // sizes.
        if(isTablet(con)) {
            return "tablet";
        } else {
            return "mobile";
        }

    }

    public static String getDeviceId() {
        // Reads the Firebase instance ID from the default instance on each call, with no caching
        // here.
        return FirebaseInstanceId.getInstance().getId();
    }

    //return screen sizes in px

    public int[] getPXScreenSizes() {
        int screenSize[] = new int[2];

        // widthPixels is already an int, so the rounding leaves it unchanged. Index 0 is the width
        // and index 1 the height, in the orientation seen at construction.
        screenSize[0] = Math.round(metrics.widthPixels);
        screenSize[1] = Math.round(metrics.heightPixels);

        return screenSize;
    }

    //return screen sizes in dp

    public int[] getDPScreenSizes() {
        int screenSize[] = new int[2];

        // The division by density happens in float before rounding, e.g. 1080 px / 2.625 = 411.43
        // gives 411 dp.
        screenSize[0] = Math.round((metrics.widthPixels/density));
        screenSize[1] = Math.round((metrics.heightPixels/density));

        return screenSize;
    }

    //return dp from px

    public int dpFromPx(float px) {
        // Rounds to the nearest whole dp, so 10 px at density 2.625 gives 3.81, returned as 4.
        return Math.round(px/density);
    }

    //return px from dp

    public int pxFromDp(float dp) {
        // For example, 16 dp at density 2.625 gives exactly 42 px; fractional results round half
        // up.
        return Math.round(dp*density);
    }

    //if the device is an emulator

    public static boolean isEmulator() {
        // Any single one of these build-string patterns is enough to return true, so a real device
        // that reports such values is also treated as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") ||  Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))|| "google_sdk".equals(Build.PRODUCT);
    }

    //if is landscape

    public static boolean landscape(Context c){
        // Landscape and portrait are tested separately, so when the orientation is undefined both
        // helpers return false.
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //if is portrait

    public static boolean portrait(Context c){
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    //check if google play services available

    public static boolean isGooglePlayServicesAvailable(Activity act, boolean userResolutionRequest) {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, including an update being required or the service being
        // disabled, makes the method return false.
        int result = googleAPI.isGooglePlayServicesAvailable(act);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result) && userResolutionRequest) {
                // The error dialog appears only when the caller asks for it and the user can
                // resolve the error. 2404 is passed as the request code for the resolution flow
                // started from the dialog.
                googleAPI.getErrorDialog(act, result, 2404).show();
            }

            return false;
        }
        return true;
    }

    public static boolean isLocationEnable(Context c) {
        boolean network_enabled = false;

        // Only the network provider is checked, so a device with just GPS switched on is reported
        // as disabled. A null LocationManager also gives false.
        LocationManager lm =  (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);

        if(lm != null) {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return network_enabled;
    }

    public static boolean isFineLocationApproved(Context con) {
        if(ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFineLocationApprovedForGeofence(Context con) {

        // From API 29 (Q) on, both the fine and the background location grants are required. Older
        // versions only need fine location, which the delegate checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if(ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return isFineLocationApproved(con);
        }
    }

    public static String deviceOS() {
        return "Android";
    }

}
