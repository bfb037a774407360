/*
 * Hosts one screen fragment, picked by a string key that comes from the launching intent, or from
 * the saved state when the activity is recreated. onCreate first reads that key and its data and
 * sets up the toolbar. It then calls getFragment, which adds the matching fragment into a
 * RelativeLayout built in code and appended to the content layout. The activity also serves as the
 * settings screen's geofence callback: it stores the geofence preference, adds or removes
 * geofences, and shows a dialog asking for fine location when that permission is missing. On the
 * review panel, pressing back reports the denial to the server on a background thread.
 */
package de.sollazo.SollazoAndroid.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.applications.MyApplication;
import de.sollazo.SollazoAndroid.fragments.AboutUs;
import de.sollazo.SollazoAndroid.fragments.DistributorListFragment;
import de.sollazo.SollazoAndroid.fragments.FeedbackFragment;
import de.sollazo.SollazoAndroid.fragments.MapFragment;
import de.sollazo.SollazoAndroid.fragments.MarkListFragment;
import de.sollazo.SollazoAndroid.fragments.NotificationDialogFragment;
import de.sollazo.SollazoAndroid.fragments.ReviewPanelFragment;
import de.sollazo.SollazoAndroid.fragments.SettingsFragment;
import de.sollazo.SollazoAndroid.fragments.StoreDetailsFragment;
import de.sollazo.SollazoAndroid.fragments.StoresInfoFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.fragments.WebViewFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.NotificationDialogConf;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WNGeofence;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used as a shared class for the app. Instead of placing a Fragment into an activity layout
 * directly, we place the fragment inside this class.
 * In this class the user is able to open WebView, StoresMap, StoreMap, AboutUs, Feedback and more
 * information about a single brochure.
 *
 * @see WebViewFragment
 * @see MapFragment
 * @see StoresInfoFragment
 */
public class SharedActivity extends AppCompatActivity implements SettingsFragment.SettingGeofenceCallback {

    /**
     * Bundle key for the screen selector. Its value is one of the tag constants below and is read
     * from the intent extras or the saved state.
     */
    public static final String FRAGMENT_KEY_TAG = "fragmentKey";

    /**
     * Extra key for the store details screen's origin; the value is read from the intent and kept
     * across recreation.
     */
    public static final String ACTION_FROM = "actionFrom";

    /**
     * Each of these values is both a fragment key and the fragment manager tag of the fragment it
     * adds, so isFragmentMissing can find an existing instance by the same string.
     */
    public static final String DISTRIBUTORS_TAG = "distributors";
    public static final String CATEGORIES_TAG = "category";
    public static final String LETTER_DISTRIBUTORS_TAG = "letterDistributors";
    public static final String BROCHURE_PAGE_TAG = "brochurePage";
    public static final String STORES_TAG = "stores";
    public static final String STORE_MAP_TAG = "storeMap";
    public static final String STORES_MAP_TAG = "storesMap";
    public static final String WEB_VIEW_TAG = "webView";
    public static final String STORE_DETAILS_TAG = "storeDetails";
    public static final String MORE_BROCHURES_TAG = "moreBrochures";
    public static final String FEEDBACK_TAG = "feedback";
    public static final String ABOUT_US_TAG = "aboutUs";
    public static final String SETTINGS_TAG = "settings";
    public static final String REVIEW_PANEL_TAG = "reviewPanel";
    public static final String MARK_LIST_TAG = "markList";

    /**
     * Read with equals or switch in onPause, onResume, onBackPressed and getFragment, so it must
     * be non-null once onCreate has read the intent or the saved state.
     */
    private String fragmentKey;
    private String title;
    private String type;
    private String key;
    private String id;
    private String actionFrom;
    /**
     * Only filled for the store map: latitude, longitude, marker and address strings, in that
     * order, handed to MapFragment.
     */
    private String[] data;
    private String webViewURL;
    private StoresInfoListItem storesInfoListItem;
    private String moreApiURL;
    private BrochureItem brochureItem;
    private String letterFilter;
    private HashMap<String, String> storeDetails = new HashMap<>();
    /**
     * Begun anew on each getFragment call and committed at most once. The map helpers reuse it, so
     * they work only after getFragment has begun it.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Container created in code; its id is the target of every fragment add, so the id must be set
     * before getFragment runs.
     */
    private RelativeLayout relativeLayout;
    private NotificationDialogFragment notificationDialogFragment;
    /**
     * Snapshot of the permission dialog's visibility taken in onPause and read in onResume to show
     * the dialog again.
     */
    private boolean isNotificationDialog = false;
    /**
     * True only after a recreation from saved state. onEnable uses it to add geofences without
     * asking, then resets it to false after each call; onResume also clears it when the geofence
     * cannot be on.
     */
    private boolean onSavedInstanceState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);

        // Saved state takes precedence over the intent on recreation. The fragment manager
        // restores its fragments there, so isFragmentMissing is false for the key and getFragment
        // adds no duplicate.
        if (savedInstanceState != null) {
            onSavedInstanceState = true;
            getDataFromSaveInstanceState(savedInstanceState);
        } else {
            onSavedInstanceState = false;
            getDataFromIntent();
        }

        /*
         * Here we initialise the toolbar and set the title for the toolbar according to the fragment.
         */
        Toolbar toolbar = findViewById(R.id.sharedToolbar);
        if (toolbar != null) {
            if (title != null) {
                // Title comes from the "name" extra or the saved state; when it is null, the
                // toolbar keeps its layout title.
                toolbar.setTitle(title);
            }
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            // The arrow goes through onBackPressed so that the review panel denial is reported for
            // this path as well.
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }

        RelativeLayout rlShareLayout = findViewById(R.id.rlShareActivityContent);
        relativeLayout = new RelativeLayout(this);
        // Id is assigned before getFragment uses it. commit() only schedules the transaction, so
        // the container is attached further down in onCreate before the fragment is placed.
        relativeLayout.setId(R.id.sharedActivity);

        // Here we get the fragment.
        getFragment();
        // Here we add the fragment container to the content layout.
        if (rlShareLayout != null) rlShareLayout.addView(relativeLayout);

    }

    @Override
    protected void onPause() {
        /*
        Here we are saving the settings dialog's visibility, so we could inform user when he returns from
        the app settings screen to the settings.
         */
        if (fragmentKey.equals(SETTINGS_TAG)) {
            // Visibility is read before super.onPause, and only if a dialog was ever created.
            if (notificationDialogFragment != null)
                isNotificationDialog = notificationDialogFragment.isVisible();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The geofence switch and dialog handling below apply only to the settings screen.
        if (fragmentKey.equals(SETTINGS_TAG)) {
            // Load the settings fragment
            SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                    .findFragmentByTag(SETTINGS_TAG);

            // Null when the settings fragment is not yet added under its tag; the switch is then
            // left untouched.
            if (fragment != null) {
                /*
                Here we set the geofence to false if the fine location is not approved or geofence
                settings is false.
                 */
                SwitchCompat geofenceSwitch = fragment.Geofence;
                UserSettings uSettings = new UserSettings(this);
                boolean statusFinLoc = DeviceAttributes.isFineLocationApprovedForGeofence(this);
                boolean statusGeofence = false;
                // The switch shows on only when both the stored preference and the fine location
                // permission hold. Example: the preference is true but the permission was revoked
                // in system settings, so the switch is set off. That case also clears
                // onSavedInstanceState, so a later onEnable(true) asks for permission instead of
                // adding geofences.
                if (uSettings.getGeofence() && statusFinLoc)
                    statusGeofence = true;
                else
                    onSavedInstanceState = false;

                geofenceSwitch.setChecked(statusGeofence);
            }

            /*
            If the dialog was visible when the user left the settings, show it again.
             */
            if (notificationDialogFragment != null && isNotificationDialog) {
                // Shows a fresh dialog instance, which replaces the field, after the user returns
                // from app settings with the dialog previously open.
                showNotificationDialog();
            }
        }

        // Reports a screen name built from the key to analytics, for example "settingsActivity"
        // for the settings screen.
        MyApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(
                this, fragmentKey + "Activity",
                getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Only the review panel adds work here; every other key goes straight to the default back
        // handling.
        switch (fragmentKey) {
            case REVIEW_PANEL_TAG:
                // Reports to the server that the review was denied.
                new Thread(() -> {
                    // Initialise the APIClient instance
                    APIClient apiClient = new APIClient(SharedActivity.this);
                    // Call the API to deny the review
                    JSONObject responseObject = apiClient.reviewPanelDeniedReview();
                    // The network call runs off the main thread and its result is only logged.
                    // super.onBackPressed runs without waiting for it.
                    try {
                        // A null response or "success" false logs a warning; a response without a
                        // boolean "success" throws JSONException, which is printed.
                        if (responseObject != null && responseObject.getBoolean("success")) {
                            Log.i(REVIEW_PANEL_TAG, "review denied success");
                        } else {
                            Log.w(REVIEW_PANEL_TAG, "review denied error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).start();
                break;
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LocationUtilities holds the location in static state, which does not survive a process
        // restart, so it is saved here and restored first in getDataFromSaveInstanceState.
        outState.putDouble("latitude", LocationUtilities.getLatitude());
        outState.putDouble("longitude", LocationUtilities.getLongitude());
        outState.putString(FRAGMENT_KEY_TAG, fragmentKey);
        outState.putString("title", title);
        outState.putString("id", id);
        outState.putString(ACTION_FROM, actionFrom);
        outState.putStringArray("data", data);
        outState.putSerializable("storeDetails", storeDetails);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shared, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEnable(boolean isOn, SwitchCompat geofenceSwitch) {
        // Geofences are built around the location currently stored in LocationUtilities.
        WNGeofence geofence = new WNGeofence(this,
                new double[]{LocationUtilities.getLatitude(), LocationUtilities.getLongitude()});
        boolean statusFineLoc = DeviceAttributes.isFineLocationApprovedForGeofence(this);
        UserSettings uSettings = new UserSettings(this);
        // Switching on always stores the preference as true, even when the permission is then
        // found missing.
        if (isOn) {
            uSettings.setGeofence(true);

            if (statusFineLoc) {
                geofence.addGeofences();
            } else {
                // When the toggle did not follow a recreation and fine location is missing, the
                // switch is reverted to off and the dialog explains how to grant it. After a
                // recreation, geofences are added without the dialog.
                if (!onSavedInstanceState) {
                    // Fine location is missing, so ask the user to grant it
                    geofenceSwitch.setChecked(false);
                    showNotificationDialog();
                } else
                    geofence.addGeofences();
            }
        } else {
            uSettings.setGeofence(false);
            // Switching off stores false and passes false to removeAddGeofences.
            geofence.removeAddGeofences(false);
        }

        // Clears the recreation flag so it affects only the first toggle after onCreate.
        onSavedInstanceState = false;
    }

    /**
     * This method is used to get the value of the extras.
     *
     * @param key is the key of the value of the extras.
     * @return Returns the string value for an extras.
     */
    private String getIntentExtras(String key) {
        // With no extras bundle at all the result is null, the same as for a missing key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            return extras.getString(key);
        }
        return null;
    }

    /**
     * Here we are checking the fragment key and initialising the fragment accordingly.
     */
    private void getFragment() {
        // Every case commits only when no fragment with its tag exists. Without that check, each
        // recreation would stack a second copy over the restored one.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A null key throws NullPointerException here; an unknown key commits nothing and leaves
        // the container empty.
        switch (fragmentKey) {
            case CATEGORIES_TAG:
                // List screens receive their arguments as a String array; for a category this is
                // {id}.
                String[] categoryID = new String[1];
                categoryID[0] = id;
                if (isFragmentMissing(CATEGORIES_TAG)) {
                    ViewListFragment categoryListFragment = ViewListFragment.newInstance(
                            ViewListFragment.AdFeed.CATEGORY_BROCHURES, categoryID, true);
                    fragmentTransaction.add(relativeLayout.getId(), categoryListFragment, CATEGORIES_TAG)
                            .commit();
                }
                break;
            case DISTRIBUTORS_TAG:
                String[] distributorID = new String[1];
                distributorID[0] = id;
                if (isFragmentMissing(DISTRIBUTORS_TAG)) {
                    ViewListFragment distributorFragment = ViewListFragment.newInstance(
                            ViewListFragment.AdFeed.STORE_BROCHURES, distributorID, true);
                    fragmentTransaction.add(relativeLayout.getId(), distributorFragment, DISTRIBUTORS_TAG)
                            .commit();
                }
                break;
            case BROCHURE_PAGE_TAG:
                // The search arguments are passed in this order: id, key, type. Key and type come
                // only from the intent.
                String[] searchData = new String[3];
                searchData[0] = id;
                searchData[1] = key;
                searchData[2] = type;
                if (isFragmentMissing(BROCHURE_PAGE_TAG)) {
                    ViewListFragment brochuresFragment = ViewListFragment.newInstance(
                            ViewListFragment.AdFeed.SEARCH_BROCHURES, searchData, true);
                    fragmentTransaction.add(relativeLayout.getId(), brochuresFragment, BROCHURE_PAGE_TAG)
                            .commit();
                }
                break;
            case WEB_VIEW_TAG:
                if (isFragmentMissing(WEB_VIEW_TAG)) {
                    fragmentTransaction.add(relativeLayout.getId(),
                            WebViewFragment.newInstance(webViewURL), WEB_VIEW_TAG).commit();
                }
                break;
            case STORES_TAG:
                if (isFragmentMissing(STORES_TAG)) {
                    fragmentTransaction.add(relativeLayout.getId(),
                            StoresInfoFragment.newInstance(brochureItem, false), STORES_TAG).commit();
                }
                break;
            case STORE_DETAILS_TAG:
                if (isFragmentMissing(STORE_DETAILS_TAG)) {
                    // A store item passed as a parcelable is preferred; otherwise the fragment
                    // loads the store from the id extra.
                    if (storesInfoListItem != null) {
                        fragmentTransaction.add(relativeLayout.getId(),
                                StoreDetailsFragment.newInstance(storesInfoListItem), STORE_DETAILS_TAG).commit();
                    } else {
                        // No store item was passed, so the store is loaded by its id.
                        fragmentTransaction.add(relativeLayout.getId(),
                                StoreDetailsFragment.newInstance(id), STORE_DETAILS_TAG).commit();
                    }
                }
                break;
            case SETTINGS_TAG:
                if (isFragmentMissing(SETTINGS_TAG))
                    fragmentTransaction.add(relativeLayout.getId(),
                            SettingsFragment.newInstance(), SETTINGS_TAG).commit();
                break;
            case FEEDBACK_TAG:
                if (isFragmentMissing(FEEDBACK_TAG)) {
                    fragmentTransaction.add(relativeLayout.getId(),
                            FeedbackFragment.newInstance(), FEEDBACK_TAG).commit();
                }
                break;
            case MORE_BROCHURES_TAG:
                // The single entry is the API URL for the next brochures; it is null if the extra
                // was absent.
                String[] moreBrochuresData = new String[1];
                moreBrochuresData[0] = moreApiURL;
                if (isFragmentMissing(MORE_BROCHURES_TAG)) {
                    ViewListFragment moreBrochuresFeedFragment = ViewListFragment.newInstance(
                            ViewListFragment.AdFeed.MORE_BROCHURES, moreBrochuresData, true);
                    fragmentTransaction.add(relativeLayout.getId(), moreBrochuresFeedFragment, MORE_BROCHURES_TAG)
                            .commit();
                }
                break;
            case ABOUT_US_TAG:
                if (isFragmentMissing(ABOUT_US_TAG)) {
                    AboutUs aboutUs = AboutUs.newInstance();
                    fragmentTransaction.add(relativeLayout.getId(), aboutUs, ABOUT_US_TAG).commit();
                }
                break;
            case STORE_MAP_TAG:
                if (isFragmentMissing(STORE_MAP_TAG)) {
                    iniStoreMapFragment();
                }
                break;
            case STORES_MAP_TAG:
                if (isFragmentMissing(STORES_MAP_TAG)) {
                    iniStoresMapFragment();
                }
                break;
            case LETTER_DISTRIBUTORS_TAG:
                if (isFragmentMissing(LETTER_DISTRIBUTORS_TAG)) {
                    // letterFilter is null when the intent had no "letterFilter" extra.
                    DistributorListFragment distributorListFragment =
                            DistributorListFragment.newInstance(true, letterFilter);
                    // Called on the new instance before it is added to the transaction.
                    distributorListFragment.hideExtraViews();
                    fragmentTransaction.add(relativeLayout.getId(), distributorListFragment, LETTER_DISTRIBUTORS_TAG)
                            .commit();
                }
                break;
            case REVIEW_PANEL_TAG:
                if (isFragmentMissing(REVIEW_PANEL_TAG)) {
                    ReviewPanelFragment reviewPanelFragment = ReviewPanelFragment.newInstance();
                    fragmentTransaction.add(relativeLayout.getId(), reviewPanelFragment, REVIEW_PANEL_TAG)
                            .commit();
                }
                break;
            case MARK_LIST_TAG:
                if (isFragmentMissing(MARK_LIST_TAG)) {
                    MarkListFragment markListFragment = MarkListFragment.newInstance();
                    fragmentTransaction.add(relativeLayout.getId(), markListFragment, MARK_LIST_TAG)
                            .commit();
                }
                break;
        }
    }

    private void iniStoreMapFragment() {
        // Uses and commits the transaction begun in getFragment, passing the four-string data
        // array.
        fragmentTransaction.add(relativeLayout.getId(),
                MapFragment.newInstance(STORE_MAP_TAG, data), STORE_MAP_TAG).commit();
    }

    private void iniStoresMapFragment() {
        // Passes null data, since the stores map has no single store location.
        fragmentTransaction.add(relativeLayout.getId(),
                MapFragment.newInstance(STORES_MAP_TAG, null), STORES_MAP_TAG).commit();
    }

    private void getDataFromSaveInstanceState(Bundle savedInstanceState) {
        // getDouble returns 0.0 when a key is missing from the bundle.
        LocationUtilities.setLatitude(savedInstanceState.getDouble("latitude"));
        LocationUtilities.setLongitude(savedInstanceState.getDouble("longitude"));
        fragmentKey = savedInstanceState.getString(FRAGMENT_KEY_TAG);
        title = savedInstanceState.getString("title");
        id = savedInstanceState.getString("id");
        actionFrom = savedInstanceState.getString(ACTION_FROM);
        data = savedInstanceState.getStringArray("data");
        // Restores the map saved in onSaveInstanceState under the same key.
        storeDetails = (HashMap<String, String>) savedInstanceState.getSerializable("storeDetails");
    }

    private void getDataFromIntent() {
        // A missing extra leaves the field unchanged, which is null on a first create.
        if (getIntentExtras(FRAGMENT_KEY_TAG) != null) {
            fragmentKey = getIntentExtras(FRAGMENT_KEY_TAG);
        }

        // The title of the activity
        if (getIntentExtras("name") != null) {
            title = getIntentExtras("name");
        }

        if (getIntentExtras("id") != null) {
            id = getIntentExtras("id");
        }

        // Precondition: the intent must carry a fragment key, or this switch throws
        // NullPointerException. Each case reads only the extras its screen needs; keys not listed
        // use just id and name.
        switch (fragmentKey) {
            case STORE_MAP_TAG:
                String marker = getIntentExtras("marker");
                String latitude = getIntentExtras("lat");
                String longitude = getIntentExtras("lng");
                String address = getIntentExtras("address");

                // Coordinates stay strings as passed, and any missing extra becomes a null entry
                // in the array.
                data = new String[]{latitude, longitude, marker, address};
                break;
            case STORES_TAG:
                brochureItem = getIntent().getParcelableExtra("brochureDetails");
                break;
            case STORE_DETAILS_TAG:
                // Reads the same intent extra that getIntentExtras would return.
                actionFrom = getIntent().getStringExtra(ACTION_FROM);
                storesInfoListItem = getIntent().getParcelableExtra("storeInfo");
                break;
            case BROCHURE_PAGE_TAG:
                key = getIntentExtras("key");
                type = getIntentExtras("type");
                break;
            case WEB_VIEW_TAG:
                webViewURL = getIntentExtras("webViewURL");
                break;
            case MORE_BROCHURES_TAG:
                moreApiURL = getIntentExtras("moreApiURL");
                break;
            case LETTER_DISTRIBUTORS_TAG:
                letterFilter = getIntentExtras("letterFilter");
                break;
        }
    }

    /**
     * This method checks whether a fragment with the given tag is not yet added.
     *
     * @param tag is the fragment tag.
     * @return returns true if no fragment with the tag exists.
     */
    private boolean isFragmentMissing(String tag) {
        // True when the fragment manager holds nothing under the tag, which is the case on a first
        // create.
        return getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    /**
     * The method is used to show the NotificationDialogFragment whenever the fine location is deactivated
     */
    private void showNotificationDialog() {
        // Create configurations for Notification Dialog message
        NotificationDialogConf notificationDialogConf = new NotificationDialogConf();
        notificationDialogConf.setTitle(getString(R.string.fav_controller_title));
        // On Android 10 (Q) and newer a different message string is shown.
        notificationDialogConf.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                (getString(R.string.location_q_optOut)) : (getString(R.string.location_optOut)));

        notificationDialogConf.setLeftBtnText(getString(R.string.data_protection));
        notificationDialogConf.setRightBtnText(getString(R.string.settings));

        // Replaces any earlier instance; onResume checks this field to decide whether to show the
        // dialog again.
        notificationDialogFragment = NotificationDialogFragment.newInstance(notificationDialogConf);
        notificationDialogFragment.setOnClickListener(new NotificationDialogFragment.OnListeners() {
            @Override
            public void onLeftBtn() {
                // Create WebView Intent
                new WIntent(SharedActivity.this).webView(
                        getString(R.string.data_protection),
                        "http://www.shop.example/i/android/datenschutz");
            }

            @Override
            public void onRightBtn() {
                // The dialog is dismissed before the app settings open. The left button instead
                // opens the web page and leaves the dialog in place.
                notificationDialogFragment.dismiss();
                // Open app settings
                WIntent.openAppSettings(SharedActivity.this);
            }

            // The dialog's back button does nothing here.
            @Override
            public void onBackBtn() {
            }
        });

        // Shown through the activity's fragment manager under the tag "notificationDialog".
        notificationDialogFragment.show(getSupportFragmentManager(), "notificationDialog");
    }

}
