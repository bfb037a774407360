/*
 * Splash screen that decides where the app goes after launch: a normal start, a deep link carried
 * in the intent extras, or an action target. Every path ends in requests.deviceRegister with a map
 * of location details, and onPostDeviceRegister then opens the next screen chosen by appCalled and
 * finishes this one. The location comes from stored preferences, the link's query parameters, a
 * device fix through WLocation followed by a reverse lookup, or the location dialog, which calls
 * back into getNewLocation and getCurrentLocation. pbLocationDialog is shared state: when set,
 * failure handlers hide its spinner and re-enable the dialog; when null, they open the dialog
 * instead.
 */
package de.sollazo.SollazoAndroid.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.DataPrivacyAdapter;
import de.sollazo.SollazoAndroid.fcm.WNotificationChannel;
import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.my_classes.ActionTarget;
import de.sollazo.SollazoAndroid.my_classes.Animations;
import de.sollazo.SollazoAndroid.my_classes.DeepLink;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.InternetStatus;
import de.sollazo.SollazoAndroid.my_classes.LocationDialogManagement;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.Requests;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.SystemPermission;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WLocation;
import de.sollazo.SollazoAndroid.my_classes.WSnackbar;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements LocationDialogFragment.OnSearchViewSetListener, Requests.OnRequest {

    /**
     * Taken from the deep-link extras and kept so the retry snackbar in onPostAppLink can resend
     * host + path.
     */
    private String host;
    private String path;
    /**
     * Defaults to 1 when the extras carry no page, and is handed to DeepLink once the app link
     * answers.
     */
    private int page = 1;
    /**
     * Holds an AppCalled value as an int. It starts as USER, is switched by deepLinkActions or the
     * action branch of onCreate, and is read in onPostDeviceRegister to pick the next screen.
     */
    private int appCalled = AppCalled.USER.getValue();

    private enum AppCalled {
        USER(1), DEEP_LINK(2), ACTION_TARGET(3);

        private final int value;

        AppCalled(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; any value without a match, such as 0 or 4, gives null.
         */
        public static AppCalled fromInt(int value) {
            for (AppCalled af : AppCalled.values()) {
                if (af.getValue() == value) {
                    return af;
                }
            }
            return null;
        }
    }

    private Requests requests;
    private Handler handler;
    private Runnable runnable;
    private InternetStatus internetStatus;
    private WIntent wIntent;
    private DeepLink deepLink;
    private ActionTarget actionTarget;

    /**
     * Non-null only after the location dialog has asked for a location, which tells the failure
     * handlers that a dialog is already on screen.
     */
    private ProgressBar pbLocationDialog;
    private LocationDialogManagement locationDialogManagement;

    private WSnackbar wSnackbar;
    private LinearLayout lySplashScreen;

    private WLocation wLocation;

    private DeviceAttributes da;
    /**
     * Pixels taken off half the screen height for the panel; with a screen height of 1920 the
     * panel height becomes 1920 / 2 - 200 = 760.
     */
    private final int OFFSET = 200;
    boolean locationAuthorized = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);


        SharedPreferencesController prefs = new SharedPreferencesController(this);
        // The opt-out preference turns off both analytics collectors before any other start-up
        // work runs.
        if (prefs.getOptOutGAnalitycs("outPutGAnalytics")) {
            GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(true);
            FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
        }

        // Phones stay in portrait; only tablets rotate and so reach onConfigurationChanged.
        if (!DeviceAttributes.isTablet(getBaseContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before the branches below, because every path uses requests, wIntent, wSnackbar
        // and lySplashScreen.
        this.createGlobalInstances();
        this.createNotificationChannel();

        Bundle extras = this.getIntent().getExtras();
        // The deep-link branch returns only when both host and path are present; otherwise control
        // falls through to the action check and then the normal start.
        if (extras != null && extras.getBoolean("deepLink")) {

            Log.i(SplashActivity.class.getSimpleName(), "App called from Deep link");

            host = extras.getString("host");
            path = extras.getString("path");

            // The page extra is a decimal string, so "3" becomes 3.
            if (extras.getString("page") != null)
                page = Integer.valueOf(extras.getString("page"));

            if (host != null && path != null) {
                this.deepLinkActions(host + path);
                return;
            }
        }

        if (extras != null && extras.getString("action") != null) {

            Log.i(SplashActivity.class.getSimpleName(), "App called from action target");

            // The action extra is a numeric tag sent as a string; setting appCalled here makes a
            // successful registration open actionTarget's screen.
            int actionTargetTag = Integer.valueOf(extras.getString("action"));
            appCalled = AppCalled.ACTION_TARGET.getValue();

            actionTarget = new ActionTarget(SplashActivity.this);
            actionTarget.setActionTargetTag(actionTargetTag);

            this.targetAction(actionTargetTag, extras);
            return;
        }

        this.startApp();
    }

    @Override
    public void onBackPressed() {
        // Removes the pending delayed start and cancels open requests before the activity closes,
        // so no callback arrives on a finished screen.
        this.onBackPressedActions();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        DeviceAttributes attributes = new DeviceAttributes(this);

        // The panel is resized only when da is set, which happens only after startApp has shown
        // the privacy panel. A fresh DeviceAttributes is read so the height matches the new
        // orientation, e.g. a height of 1080 gives 1080 / 2 - 200 = 340.
        LinearLayout lyHeaderAuthorization = findViewById(R.id.lySplashContainer);

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                getWindow().setBackgroundDrawableResource(R.mipmap.splash_screen_landscape);

                if (da != null)
                    lyHeaderAuthorization.getLayoutParams().height = attributes.getPXScreenSizes()[1] / 2 - OFFSET;

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().setBackgroundDrawableResource(R.mipmap.splash_screen);

                if (da != null)
                    lyHeaderAuthorization.getLayoutParams().height = attributes.getPXScreenSizes()[1] / 2 - OFFSET;

                break;
        }
    }

    /**
     * Location Dialog Interface methods
     */
    @Override
    public void getNewLocation(HashMap<String, String> locationDetails) {
        if (isFinishing())
            return;

        // Stores the chosen location first. The try keeps any earlier pbLocationDialog when the
        // fragment or its progress bar is absent, and registration goes ahead either way.
        LocationUtilities.setEveryLocation(this, locationDetails);

        try {
            pbLocationDialog = locationDialogManagement.getLocationDialogFragment().getProgressBar();
        } catch (NullPointerException ignore) {
        }

        requests.deviceRegister(locationDetails);
    }

    @Override
    public void getCurrentLocation() {
        // Setting pbLocationDialog before the fix means a failure hides this dialog's spinner
        // instead of opening a second dialog.
        pbLocationDialog = locationDialogManagement.getLocationDialogFragment().getProgressBar();

        this.getCLocation();
    }

    /**
     * post request location details
     */
    @Override
    public void onPostLocationDetails(HashMap<String, String> locationDetails) {
        if (isFinishing())
            return;

        // A non-null pbLocationDialog means the location dialog started this lookup. A null result
        // then hides its spinner and sets requestEnabled instead of opening a second dialog.
        if (locationDetails != null) {
            requests.deviceRegister(locationDetails);
        } else if (pbLocationDialog != null) {
            pbLocationDialog.setVisibility(View.GONE);
            locationDialogManagement.getLocationDialogFragment().requestEnabled = true;

            Toast.makeText(this, getResources().getString(R.string.toastLocationDisable), Toast.LENGTH_LONG).show();
        } else {
            this.launchLocationDialog();
        }
    }

    /**
     * after DeviceRegistration
     */
    @Override
    public void onPostDeviceRegister(boolean success) {
        if (success) {
            int positionNumber = ViewListFragment.AdFeed.HOME.getValue();

            // Routes by how the app was started; a failed registration instead keeps the user on
            // the splash screen.
            switch (AppCalled.fromInt(appCalled)) {
                case USER:
                    wIntent.main(positionNumber);
                    break;
                case DEEP_LINK:
                    deepLink.startActivity();
                    break;
                case ACTION_TARGET:
                    actionTarget.startActivity();
                    break;
                default:
                    wIntent.main(positionNumber);
            }

            // Finishing keeps the splash screen out of the back stack.
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_LONG).show();

            // Same rule as onPostLocationDetails: with the dialog open, re-enable it; without it,
            // open one.
            if (pbLocationDialog != null) {
                pbLocationDialog.setVisibility(View.GONE);
                locationDialogManagement.getLocationDialogFragment().requestEnabled = true;
            } else {
                this.launchLocationDialog();
            }
        }
    }

    @Override
    public void onPostAppLink(JSONObject res) {
        // The answer's data object carries pageType and the appLink URI, whose query may hold a
        // location.
        if (res != null) {
            try {
                deepLink.setJsonObject(res.getJSONObject("data"));
                deepLink.setPageType(res.getJSONObject("data").getInt("pageType"));
                deepLink.setPage(page);

                Uri uri = Uri.parse(res.getJSONObject("data").getString("appLink"));

                // A city parameter means the link brings its own location. The description joins
                // the parts present, e.g. zip 10115, city Berlin and countryCode DE give "10115,
                // Berlin, DE", while a city alone gives "Berlin". Null values are then removed so
                // only supplied keys reach storage and registration.
                if (uri.getQueryParameter("city") != null) {
                    HashMap<String, String> locationDetails = new HashMap<>();

                    String lat = uri.getQueryParameter("lat");
                    String lng = uri.getQueryParameter("lng");
                    String zip = uri.getQueryParameter("zip");
                    String city = uri.getQueryParameter("city");
                    String country = uri.getQueryParameter("countryCode");

                    locationDetails.put("lat", lat);
                    locationDetails.put("lng", lng);
                    locationDetails.put("city", city);
                    locationDetails.put("zip", zip);
                    locationDetails.put("country", country);
                    locationDetails.put("description", (zip != null ? zip + ", " : "") + (city != null ? city : "") + (country != null ? ", " + country : ""));
                    locationDetails.values().removeIf(Objects::isNull);

                    LocationUtilities.setEveryLocation(this, locationDetails);
                    requests.deviceRegister(locationDetails);
                } else if (deepLink.getPageType() == DeepLink.PageTypes.BROCHURE_BROWSER) {
                    String city = LocationUtilities.getCitySharesPreferences(this);
                    if (city != null) {
                        LocationUtilities.setCityName(city);
                        LocationUtilities.setLatLong(LocationUtilities.getLatitudeSharesPreferences(this), LocationUtilities.getLongitudeSharesPreferences(this));

                        requests.deviceRegister(LocationUtilities.getLatLngSharedPreferences(this));
                    } else
                        this.launchLocationDialog();
                } else {
                    this.launchLocationDialog();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An answer without its data is a failed lookup and offers the same retry.
                onPostAppLink(null);
            }
        } else if (lySplashScreen != null) {
            HashMap<String, String> notificationParams = new HashMap<>();
            notificationParams.put("message", getResources().getString(R.string.toastMessageInternetConnectionFail));
            notificationParams.put("action", getResources().getString(R.string.btnRetry));

            wSnackbar.make(lySplashScreen, notificationParams, view -> deepLinkActions(host + path));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SystemPermission.REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result means the request was interrupted; it is handled like a denial
                // and opens the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCLocation();
                } else
                    this.launchLocationDialog();

                break;
            default:
                break;
        }
    }

    /**
     * private
     */
    private void startApp() {
        // The start waits two seconds; the runnable is kept in a field so onBackPressedActions can
        // remove it.
        handler = new Handler();
        runnable = () -> {

            locationDialogManagement = new LocationDialogManagement(this, true);

            // Offline with no visible dialog: the retry restarts the activity with the same
            // intent, so deep-link or action extras are replayed.
            if (!internetStatus.isConnectedToInternet() && !locationDialogManagement.getLocationDialogFragment().isVisible()) {
                HashMap<String, String> notificationParams = new HashMap<>();
                notificationParams.put("message", getResources().getString(R.string.toastMessageInternetConnectionFail));
                notificationParams.put("action", getResources().getString(R.string.btnRetry));

                wSnackbar.make(lySplashScreen, notificationParams, view -> {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                });

                return;
            }

            final SharedPreferencesController prefs = new SharedPreferencesController(this);
            // Once the privacy panel has been answered or a city is stored, the panel is skipped.
            if (prefs.getShowAuthorizationPanel("authorizationPanel") || LocationUtilities.getCitySharesPreferences(this) != null) {
                UserSettings userSettings = new UserSettings(this);

                // The stored city is used when automatic location is off, or when it is on but
                // location services are disabled or fine location is not granted. Otherwise a
                // device fix is attempted.
                if (!userSettings.getAutomaticLocation() && LocationUtilities.getCitySharesPreferences(this) != null
                        || (!DeviceAttributes.isLocationEnable(getBaseContext()) || !DeviceAttributes.isFineLocationApproved(this)) && userSettings.getAutomaticLocation() && LocationUtilities.getCitySharesPreferences(this) != null) {
                    LocationUtilities.setCityName(LocationUtilities.getCitySharesPreferences(this));
                    LocationUtilities.setLatLong(LocationUtilities.getLatitudeSharesPreferences(this), LocationUtilities.getLongitudeSharesPreferences(this));

                    requests.deviceRegister(LocationUtilities.getLatLngSharedPreferences(this));
                } else {
                    this.checkLocationPermission();
                }

                return;
            }

            // First run: show the data privacy pager and expand its panel.
            final DataPrivacyAdapter adapter = new DataPrivacyAdapter(getSupportFragmentManager());

            da = new DeviceAttributes(this);
            // Half the screen height in pixels, the size the panel shrinks to after an answer.
            final int half = da.getPXScreenSizes()[1] / 2;

            final MyViewPager vpSplash = findViewById(R.id.vpSplash);
            // Paging is disabled so the pages cannot be swiped, and saving is off so the pager
            // state is not restored.
            vpSplash.setSaveEnabled(false);
            vpSplash.setOffscreenPageLimit(1);

            vpSplash.setPagingEnabled(false);
            vpSplash.setAdapter(adapter);

            adapter.setOnClickListeners(new DataPrivacyAdapter.OnClickListeners() {

                @Override
                public void onAuthorizedNotification() {
                }

                @Override
                public void onNoAuthorizedNotification() {
                }

                @Override
                public void onAuthorizedLocation() {
                    // Both location answers record that the panel was shown, so later starts skip
                    // it, then resize the panel to half height over 400 ms.
                    locationAuthorized = true;

                    prefs.setShowAuthorizationPanel(true, "authorizationPanel");

                    animateAuthorizationPanel(half, half, 400);

                    if (locationAuthorized)
                        checkLocationPermission();
                    else
                        launchLocationDialog();
                }

                @Override
                public void onNoAuthorizedLocation() {
                    locationAuthorized = false;

                    prefs.setShowAuthorizationPanel(true, "authorizationPanel");

                    animateAuthorizationPanel(half, half, 400);

                    if (locationAuthorized)
                        checkLocationPermission();
                    else
                        launchLocationDialog();
                }
            });

            // Opens the panel by resizing from -(half + 200) to the full height over 700 ms; with
            // a height of 1920 that is from -1160 to 1920.
            animateAuthorizationPanel(-(half + OFFSET), da.getPXScreenSizes()[1], 700);

        };

        handler.postDelayed(runnable, 2000);

    }

    /**
     * Request Location
     */
    private void getCLocation() {
        // WLocation and its listener are made once and reused on later calls, such as a second
        // request from the dialog.
        if (wLocation == null) {
            wLocation = new WLocation(this);
            wLocation.setOnLocationListeners(new WLocation.OnLocation() {
                @Override
                public void onSuccess(Location location) {
                    // A fix is reverse-looked-up; the answer comes back through
                    // onPostLocationDetails.
                    requests.getLocationDetails(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onFailure() {
                    // Without an open dialog a failure opens one; with one open it hides the
                    // spinner and lets the user request again.
                    if (pbLocationDialog == null) {
                        launchLocationDialog();
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.toastLocationDisable), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.toastLocationDisable), Toast.LENGTH_LONG).show();
                        pbLocationDialog.setVisibility(View.GONE);
                        locationDialogManagement.getLocationDialogFragment().requestEnabled = true;
                    }
                }
            });
            wLocation.getLocation();
        } else
            wLocation.getLocation();
    }

    private void createGlobalInstances() {
        internetStatus = new InternetStatus(this);
        requests = new Requests(this);
        wIntent = new WIntent(this);

        lySplashScreen = findViewById(R.id.lySplashScreen);
        wSnackbar = new WSnackbar();
    }

    final void launchLocationDialog() {
        // A new management object is made on each call before the dialog is shown.
        locationDialogManagement = new LocationDialogManagement(SplashActivity.this, true);
        locationDialogManagement.showDialog();
    }

    private void onBackPressedActions() {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);

        if (requests != null) {
            // Both requests can call back into this activity, so both are cancelled.
            requests.cancelGetLocationDetails();
            requests.cancelDeviceRegister();
        }
    }

    private void deepLinkActions(String appLink) {
        // A new DeepLink on each call lets a retry start from scratch; appCalled makes a
        // successful registration call deepLink.startActivity.
        deepLink = new DeepLink(SplashActivity.this);
        appCalled = AppCalled.DEEP_LINK.getValue();
        requests.appLink(appLink);
    }

    private void createNotificationChannel() {
        new WNotificationChannel(this.getBaseContext()).make();
    }

    private void targetAction(int actionTargetTag, Bundle extras) {
        // Favorites and external-browser targets take the normal start, and actionTarget keeps the
        // tag for the screen opened later. A distributor target reads latitude from actionData[0]
        // and longitude from actionData[1] and reverse-looks them up; without data the tag is
        // reset to NONE and the normal start runs.
        switch (ActionTarget.Actions.fromInt(actionTargetTag)) {
            case FAVORITES_VIEW:
            case EXTERNAL_BROWSER:
                this.startApp();
                break;
            case DISTRIBUTOR_VIEW:
                String[] actionTargetData = extras.getStringArray("actionData");
                if (actionTargetData != null) {
                    actionTarget.setActionTargetData(actionTargetData);
                    requests.getLocationDetails(Double.valueOf(actionTargetData[0]), Double.valueOf(actionTargetData[1]));
                } else {
                    actionTarget.setActionTargetTag(ActionTarget.Actions.NONE.getValue());
                    this.startApp();
                }
                break;
        }
    }

    final void checkLocationPermission() {
        // On Android 6.0 or later, when LocationUtilities.isLatLongZero() reports true, permission
        // is checked first unless the dialog is visible; older versions or known coordinates go
        // straight to a fix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LocationUtilities.isLatLongZero()) {
            locationDialogManagement = new LocationDialogManagement(this, true);

            if (!locationDialogManagement.getLocationDialogFragment().isVisible())
                locationPermission();
        } else {
            this.getCLocation();
        }
    }

    private void locationPermission() {
        // The first SystemPermission, built with false, only reads the state. When permission is
        // not granted, a SystemPermission built without the flag repeats the check, and a grant
        // reaching onRequestPermissionsResult starts the fix. Foreground or background permission
        // starts the fix at once.
        int checkLocationPermission = new SystemPermission(this, false).checkLocationPermission();
        switch (checkLocationPermission) {
            case SystemPermission.LOCATION_PERMISSION_NO_GRANTED:
                new SystemPermission(this).checkLocationPermission();
                break;
            case SystemPermission.BACKGROUND_PERMISSION_GRANTED:
            case SystemPermission.FOREGROUND_PERMISSION_GRANTED:
                this.getCLocation();
                break;
        }
    }

    final void animateAuthorizationPanel(int fromHeight, int toHeight, int duration) {
        // Resizes the panel container from fromHeight to toHeight pixels over duration
        // milliseconds.
        LinearLayout lyHeaderAuthorization = findViewById(R.id.lySplashContainer);

        Animations animations = new Animations();
        animations.resize(lyHeaderAuthorization, fromHeight, toHeight, duration);
    }

}
