/*
 * Builds image and store URLs for the app by filling "{size}" and "{page}" placeholders in server
 * paths and by choosing size tokens such as "500x500_lc" from screen pixels that DeviceAttributes
 * reports for the held Activity. Base URLs are not built here: setBaseURLs stores a map through
 * SharedPreferencesController, and the root and tracking getters read it back by the two tag
 * constants. The screen-based methods and the store URL methods need an instance made with a
 * non-null Activity. The preference methods need only a non-null Context.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public class URLUtilities {
    /**
     * Fixed size segments for callers to put into URLs; MARKER_SIZE and LOGO_SIZE end with a
     * slash, the others do not.
     */
    public final String MARKER_SIZE = "90x90_m/";
    public final String LOGO_SIZE = "140x140/";
    public final String LOGO_SIZE_NEW = "140x140";
    public final String BROCHURE_PRE_VIEW_SIZE = "200x300";
    public final String BROCHURE_PRE_VIEW_TABLET_SIZE = "260x360";

    // Identifications for baseURLs
    public static final String SOLLAZO_ROOT_URL_TAG = "sollazoRootURL";
    public static final String SOLLAZO_TRACKING_BASE_URL_TAG = "sollazoTrackingBaseURL";

    private Activity activity;
    private SharedPreferencesController sharedPreferencesController;

    // Constructors
    public URLUtilities(Activity activity) {
        // With a null activity both fields stay null, so no method that uses them can be called on
        // this instance.
        if (activity != null) {
            this.activity = activity;
            sharedPreferencesController = new SharedPreferencesController(activity);
        }
    }

    /**
     * Leaves activity null, so only setBaseURLs and the two preference getters are usable on an
     * instance built this way.
     */
    public URLUtilities(Context context) {
        if (context != null)
            sharedPreferencesController = new SharedPreferencesController(context);
    }

    // createURL
    // =============================================================================

    public String createURL(String rootUrl, String urlContent, String elementID, String fileType) {
        // Plain concatenation with a slash only before elementID: ("r/", "img", "7", ".jpg") gives
        // "r/img/7.jpg", so rootUrl must carry its own trailing separator.
        return rootUrl + urlContent + "/" + elementID + fileType;
    }

    // setImgUrl
    // =============================================================================

    public String setImgUrl(String path, String size, int page) {
        String pageFormatted;
        String parsedPath = null;
        String sizeString = "{size}";
        String pageString = "{page}";

        // A null path returns null. Otherwise every "{size}" and "{page}" is replaced, with the
        // page padded to four digits: ("a/{size}/{page}.jpg", "140x140", 3) gives
        // "a/140x140/0003.jpg".
        if (path != null) {
            pageFormatted = getNumberFormatted(page);
            parsedPath = path.replace(sizeString, size);
            parsedPath = parsedPath.replace(pageString, pageFormatted);
        }
        return parsedPath;
    }

    public String setImgUrl(String path, int page) {
        String pageFormatted;
        String parsedPath = null;
        String pageString = "{page}";

        if (path != null) {
            pageFormatted = getNumberFormatted(page);
            // Only "{page}" is filled; any "{size}" stays in the returned string.
            parsedPath = path.replace(pageString, pageFormatted);
        }
        return parsedPath;
    }

    public String setImgUrl(String path, String size) {
        String parsedPath = null;
        String sizeString = "{size}";

        if (path != null) {
            // Only "{size}" is filled; any "{page}" stays in the returned string.
            parsedPath = path.replace(sizeString, size);
        }
        return parsedPath;
    }

    public String getPhysScreenSizes(boolean largeScreen) {
        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        String additionalTag = (largeScreen) ? "_l" : "";

        int[] screenSizes = deviceAttributes.getPXScreenSizes();
        // Joins the first two entries of the pixel screen sizes, for example "1080x1920_l" when
        // largeScreen is true.
        return screenSizes[0] + "x" + screenSizes[1] + additionalTag;
    }

    public String getBrochureListImgSize(int dpSize, boolean largeScreen) {
        int px, imgSize;
        String additionalTag = (largeScreen) ? "_lc" : "";

        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);

        int[] availableQualities = {200, 240, 280, 320, 360, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200};

        // The dp size becomes pixels, which are then rounded up to the nearest available square
        // size, for example 450 px gives "500x500" and 100 px gives "200x200".
        px = deviceAttributes.pxFromDp(dpSize);

        // If px more than max image aspect, return max aspect
        imgSize = availableQualities[availableQualities.length - 1];
        // Anything at or above 1200 px is capped, so 1300 px gives "1200x1200" plus the tag.
        if (px >= imgSize) {
            return imgSize + "x" + imgSize + additionalTag;
        }

        // Get next larger image quality
        imgSize = availableQualities[0];
        // Below the cap some quality is always at least px, because the last entry is larger than
        // px, so the loop always finds a match.
        for (int quality : availableQualities) {
            if (quality >= px) {
                imgSize = quality;
                break;
            }
        }

        return imgSize + "x" + imgSize + additionalTag;
    }

    // Get size of image from available list depending on width/height ratio and screensize
    public static String getBrochureViewImgSize(double ratio, Activity activity) {
        int imgSize;

        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);

        int[] screenSizes = deviceAttributes.getPXScreenSizes();
        // The brochure ratio is compared with the screen's ratio of its first to its second size
        // entry to decide which side limits the image.
        double screenRatio = (double) screenSizes[0] / screenSizes[1];

        int[] availableQualities = {200, 300, 400, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000, 3000, 4000};

        // What documentSize do we need?
        if (screenRatio < ratio) {
            // The brochure is proportionally wider than the screen, so the height comes from the
            // width. On 1080x1920 with ratio 0.7 that is 1080/0.7 = 1542, which rounds up to
            // "1600x1600_l".
            imgSize = (int) (screenSizes[0] / ratio);
        } else {
            // Otherwise the full second screen size is used, for example 1920 with ratio 0.5,
            // which rounds up to 2000.
            imgSize = screenSizes[1];
        }

        // If image size more than maximum image size, return maximum image size
        int maxSize = availableQualities[availableQualities.length - 1];
        if (imgSize >= maxSize) {
            return maxSize + "x" + maxSize + "_l";
        }

        // Otherwise: Set image size to the, next bigger image of screen size
        int finalSize = 0;
        // Because imgSize is below the 4000 cap here, a match always exists and the initial 0 is
        // never returned.
        for (int quality : availableQualities) {
            if (quality >= imgSize) {
                finalSize = quality;
                break;
            }
        }
        return finalSize + "x" + finalSize + "_l";
    }

    public String getBannerImgURL(String baseURL, double ratio) {
        // Banner sizes always use the large "_lc" tag.
        String bannerSize = getBannerSizes(ratio, true);
        return baseURL.replace("{size}", bannerSize);
    }

    // Method for load the sollazo root URL from the shared preferences
    public String getweekliRootURL() {
        // The whole map is loaded on each call, and the result is null when the tag is absent from
        // it.
        HashMap<String, String> baseURLs = getBaseURLsFromPreferences();
        return baseURLs.get(SOLLAZO_ROOT_URL_TAG);
    }

    // Method for load the sollazo tracking base URL from the shared preferences
    public String getweekliTrackingBaseURL() {
        HashMap<String, String> baseURLs = getBaseURLsFromPreferences();
        return baseURLs.get(SOLLAZO_TRACKING_BASE_URL_TAG);
    }

    public String getweekliAppStoreURL() {
        // Uses the market: scheme for the Play Store app, while the next method builds the
        // equivalent web page address. Both read the package name from the held Activity.
        return "market://details?id=" + activity.getPackageName();
    }

    public String getweekliWebStoreURL() {
        return "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    // Methods: BaseURLs
    // -------------------------------------------------------------

    // Method for write base URLs in the shared preferences
    public void setBaseURLs(HashMap<String, String> URLs) {
        // The getters expect this map to use SOLLAZO_ROOT_URL_TAG and
        // SOLLAZO_TRACKING_BASE_URL_TAG as keys.
        sharedPreferencesController.setBaseURLs(URLs);
    }

    // Method for load base URLs from the shared preferences
    private HashMap<String, String> getBaseURLsFromPreferences() {
        return sharedPreferencesController.getBaseURLs("baseURLs");
    }
    // -------------------------------------------------------------

    // Get required image size via ratio (width/height)
    // Return string to compose filename for banner
    private String getBannerSizes(double ratio, boolean largeScreen) {
        String additionalTag = (largeScreen) ? "_lc" : "";

        // getDeviceData
        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        int[] screenSizes = deviceAttributes.getPXScreenSizes();
        // Keeps the screen width and derives the height from it, truncating: width 1080 with ratio
        // 2.0 gives "1080x540_lc".
        int finalHeight = (int) (screenSizes[0] / ratio);

        return screenSizes[0] + "x" + finalHeight + additionalTag;
    }

    private String getNumberFormatted(int page) {
        String pageFormat = "04d";
        // Pads with zeros to width four using ASCII digits: 7 gives "0007", 12345 stays "12345"
        // and -3 gives "-003".
        return String.format(Locale.ENGLISH, "%" + pageFormat, page);
    }
}
