/*
 * Builds and fires Intents that move the user between the app's screens, open URLs and mail or
 * share pickers, show system settings pages and send in-process broadcasts. Each instance wraps
 * either an Activity or a plain Context, depending on the constructor, and leaves the other field
 * null. Only distributor, bReceiverFavorite, the four-argument int brochureViewer and
 * letterDistributors check which one is set and fall back to the Context. Every other instance
 * method uses the Activity directly, so it needs the Activity constructor. Many screens go through
 * SharedActivity, and a "fragmentKey" extra, set differently by each method, tells them apart.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.BrochureViewerActivity;
import de.sollazo.SollazoAndroid.activities.DistributorActivity;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.activities.MapActivity;
import de.sollazo.SollazoAndroid.activities.SharedActivity;

public class WIntent {
    public final static String DISTRIBUTOR_NAME_TAG = "distributorName";
    public final static String DISTRIBUTOR_ID_TAG = "distributorID";
    public final static String SHOW_TAB_TAG = "showTab";
    /**
     * bReceiverFavorite and bReceiverFavorites put these values in the "from" extra, so one
     * receiver on a shared channel can tell which method sent the broadcast.
     */
    public final static int B_RECEIVER_FAVORITE = 1, B_RECEIVER_FAVORITES = 2;
    /**
     * Set only by the Activity constructor; when the Context constructor is used it stays null,
     * and context holds the caller instead.
     */
    private Activity activity;
    private Context context;

    /* With Activity as a parameter */
    public WIntent(Activity currentActivity) {
        activity = currentActivity;
    }

    public WIntent(Context context) {
        this.context = context;
    }

    public void main(int showTab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(SHOW_TAB_TAG, showTab);
        // The flag is ORed into the existing flags. If MainActivity is already in the task, the
        // activities above it are finished and that instance is reused rather than stacked again.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void storesList(BrochureItem brochureItem) {
        Intent intent = new Intent(activity, SharedActivity.class);
        intent.putExtra("fragmentKey", "stores");
        intent.putExtra("name", brochureItem.getDistributorName());
        // The whole item is passed as an extra, so BrochureItem has to be Parcelable or
        // Serializable for this putExtra overload to compile.
        intent.putExtra("brochureDetails", brochureItem);
        activity.startActivity(intent);
    }

    public void mapStore(String mapAction, StoresInfoListItem storeInfo) {
        if (storeInfo != null) {
            // When the check fails, the method returns without opening the map; the true argument
            // is passed through to DeviceAttributes unchanged.
            if (!DeviceAttributes.isGooglePlayServicesAvailable(activity, true)) {
                return;
            }

            Intent intent = new Intent(activity, MapActivity.class);
            intent.putExtra("mapActionTag", mapAction);
            intent.putExtra("name", storeInfo.getName());
            intent.putExtra("storeInfo", storeInfo);
            activity.startActivity(intent);
        } else Log.w("WIntentLog", "storesInfoListItem object is null");
    }

    public void storeDetails(String fragmentKey, String name, String actionFrom, StoresInfoListItem storeInfo) {
        Intent intent = new Intent(activity, SharedActivity.class);
        intent.putExtra("fragmentKey", fragmentKey);
        intent.putExtra("actionFrom", actionFrom);
        intent.putExtra("name", name);
        intent.putExtra("storeInfo", storeInfo);
        activity.startActivity(intent);
    }

    /**
     * Works with either constructor. The same object, activity if set and otherwise context, both
     * builds the Intent and starts it.
     */
    public void distributor(String distributorName, String distributorID) {
        Intent intent;
        if (activity != null) {
            intent = new Intent(activity, DistributorActivity.class);
        } else {
            intent = new Intent(context, DistributorActivity.class);
        }
        intent.putExtra(DISTRIBUTOR_NAME_TAG, distributorName);
        intent.putExtra(DISTRIBUTOR_ID_TAG, distributorID);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void externalBrowser(String url) {
        // Even a Context-built instance returns here without doing anything, because this method
        // needs the Activity.
        if (url == null || activity == null) return;

        // If no app can handle ACTION_VIEW for the URL, or the start is refused, the exception is
        // only printed and the user sees nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void internalBrowser(String url) {
        if (url == null || activity == null)
            return;
        try {
            // Both toolbar colours come from colorPrimary, so the Custom Tab matches the app's
            // theme.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void storesMap() {
        if (DeviceAttributes.isGooglePlayServicesAvailable(activity, true)) {
            Intent intent = new Intent(activity, MapActivity.class);
            intent.putExtra("mapActionTag", "mapStoresAction");
            activity.startActivity(intent);
        }
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered in this
     * process for the broadcastChannel action get it. If neither activity nor context is set,
     * nothing is sent.
     */
    public void bReceiverFavorite(String broadcastChannel, String distributorID, boolean favoriteStatus) {
        Intent intent = new Intent(broadcastChannel);
        intent.putExtra(DISTRIBUTOR_ID_TAG, distributorID);
        intent.putExtra("favoriteStatus", favoriteStatus);
        intent.putExtra("from", B_RECEIVER_FAVORITE);
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void bReceiverMarkList(String broadcastChannel) {
        Intent intent = new Intent(broadcastChannel);
        // Unlike bReceiverFavorite, this uses activity with no Context fallback and sends the
        // action with no extras.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void bReceiverFavorites(String broadcastChannel) {
        Intent intent = new Intent(broadcastChannel);
        intent.putExtra("from", B_RECEIVER_FAVORITES);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void categories(String categoryName, String categoryID) {
        Intent intent = new Intent(activity, SharedActivity.class);
        intent.putExtra("fragmentKey", "category");
        intent.putExtra("name", categoryName);
        intent.putExtra("id", categoryID);
        activity.startActivity(intent);
    }

    public void moreBrochures(String name, String moreApiURL) {
        Intent intent = new Intent(activity, SharedActivity.class);
        intent.putExtra("fragmentKey", "moreBrochures");
        intent.putExtra("name", name);
        intent.putExtra("moreApiURL", moreApiURL);
        activity.startActivity(intent);
    }

    /**
     * The message/rfc822 type narrows the chooser to mail apps, and recipients fill the To field.
     */
    public void mail(String title, String[] recipients) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.toastAppMissing), Toast.LENGTH_SHORT).show();
        }
    }

    public void share(String message, String chooserTitle, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is optional; a null subject leaves EXTRA_SUBJECT out, and only the text is
        // shared.
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void brochureViewer(BrochureItem brochureItem) {
        Intent intent = new Intent(activity, BrochureViewerActivity.class);
        intent.putExtra("brochureListItem", brochureItem);
        activity.startActivity(intent);
    }

    /**
     * With isFinish true, the calling activity is finished right after the viewer starts, so Back
     * does not return to it.
     */
    public void brochureViewer(String brochureID, String detailApiURL, String callingActivity, boolean isFinish) {
        Intent intent = new Intent(activity, BrochureViewerActivity.class);
        intent.putExtra("brochureID", brochureID);
        intent.putExtra("detailApiURL", detailApiURL);
        intent.putExtra("callingActivity", callingActivity);
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    public void brochureViewer(String brochureID, String detailApiURL, String callingActivity) {
        Intent intent = new Intent(activity, BrochureViewerActivity.class);
        intent.putExtra("brochureID", brochureID);
        intent.putExtra("detailApiURL", detailApiURL);
        intent.putExtra("callingActivity", callingActivity);
        activity.startActivity(intent);
    }

    /**
     * The only brochureViewer overload that works with either constructor. It also passes
     * numPageFromSearch as an int extra.
     */
    public void brochureViewer(String brochureID, String detailApiURL, String callingActivity, int numPageFromSearch) {
        Intent intent;
        if (activity != null) {
            intent = new Intent(activity, BrochureViewerActivity.class);
        } else {
            intent = new Intent(context, BrochureViewerActivity.class);
        }
        intent.putExtra("brochureID", brochureID);
        intent.putExtra("detailApiURL", detailApiURL);
        intent.putExtra("callingActivity", callingActivity);
        intent.putExtra("numPageFromSearch", numPageFromSearch);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void webView(String name, String webViewURL) {
        Intent intent = new Intent(activity, SharedActivity.class);
        intent.putExtra("fragmentKey", "webView");
        intent.putExtra("name", name);
        intent.putExtra("webViewURL", webViewURL);
        activity.startActivity(intent);
    }

    public void letterDistributors(String letter) {
        Intent intent;
        if (activity != null) {
            intent = new Intent(activity, SharedActivity.class);
        } else {
            intent = new Intent(context, SharedActivity.class);
        }
        intent.putExtra("fragmentKey", "letterDistributors");
        // The title string resource is resolved from whichever of activity or context is set.
        Context titleContext = activity != null ? activity : context;
        // The title gets the upper-cased letter, while letterFilter keeps the original case: "b"
        // gives a title built with "B" and a filter of "b". The letter must be non-null.
        intent.putExtra("name", titleContext.getString(R.string.letterDistributorsTitle, letter.toUpperCase()));
        intent.putExtra("letterFilter", letter);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public void routeMap(String destinationLatitude, String destinationLongitude) {
        try {
            // The coordinates are joined unencoded: "52.5" and "13.4" give
            // ...destination=52.5,13.4&travelmode=driving.
            String navigationBase = "https://www.google.com/maps/dir/?api=1&destination=", travelMode = "&travelmode=driving";
            Uri gmmIntentUri = Uri.parse(navigationBase + destinationLatitude + "," + destinationLongitude + travelMode);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // setPackage limits the Intent to the Google Maps app. Without it installed,
            // ActivityNotFoundException is caught below, and no route opens.
            mapIntent.setPackage("com.google.android.apps.maps");
            activity.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void androidNtfSettings() {
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26 (O). Below that, or without an
        // Activity, the method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && activity != null) {
            Intent ntfSettingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            ntfSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(ntfSettingsIntent);
        }
    }

    public void feedBackActivity() {
        Intent feedBackIntent = new Intent(activity, SharedActivity.class);
        feedBackIntent.putExtra("fragmentKey", "feedback");
        feedBackIntent.putExtra("name", activity.getString(R.string.feedback));
        activity.startActivity(feedBackIntent);
    }

    public void appInstallActivity() {
        Intent installIntent = new Intent(activity, SharedActivity.class);
        installIntent.putExtra("fragmentKey", "reviewPanel");
        installIntent.putExtra("name", activity.getString(R.string.evaluationUs));
        activity.startActivity(installIntent);
    }

    public void aboutUs(String name) {
        Intent AboutIntent = new Intent(activity, SharedActivity.class);
        AboutIntent.putExtra("fragmentKey", "aboutUs");
        AboutIntent.putExtra("name", name);
        activity.startActivity(AboutIntent);
    }

    /**
     * Static, so it needs no WIntent instance. The package: URI opens this app's details page. The
     * flags start it in a new task, keep it out of history and keep it out of recents.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
