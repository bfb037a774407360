/*
 * Covers the splash start, which can go several ways: the privacy panel on a first start, a retry
 * when there is no network, Back cancelling the delayed start, and a location fix being geocoded
 * and registered before Home opens. It also covers registration answers stored in preferences, a
 * failed registration, a place typed by the user, empty or unknown place terms, and deep-link
 * answers. freshProcess clears the static coordinates in LocationUtilities and the requests
 * StubBackend recorded before each test, so no test sees state left by an earlier one.
 * MitteGeocoder is active only in the test that names it through @Config.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;
import de.sollazo.SollazoAndroid.my_classes.FetchAddressIntentService;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WLocation;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Android's Geocoder as it answers for a point in Berlin-Mitte. */
    @Implements(Geocoder.class)
    public static class MitteGeocoder {
        /**
         * For any point and any maximum, this returns the same single address with locality,
         * postal code and country set; the registration request then carries the country and city
         * from it.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.GERMANY);
            address.setLocality("Berlin");
            address.setPostalCode("10115");
            address.setCountryName("Deutschland");
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    /**
     * A saved location in the shape kept under currentLocation, with coordinates as strings;
     * presetting it lets a start skip picking a place.
     */
    private static final String MITTE = "{\"lat\":\"52.5323\",\"lng\":\"13.3846\",\"city\":\"Berlin\"}";

    @Before
    public void freshProcess() {
        // LocationUtilities holds the coordinates statically, so they are reset to 0, 0 before
        // each test.
        LocationUtilities.setLatLong(0, 0);
        StubBackend.RECEIVED.clear();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }


    @Test
    public void firstStartShowsThePrivacyPanelsTwoButtons() {
        // With no stored preferences, the launcher intent shows the privacy panel with both answer
        // buttons.
        Activity splash = AppStart.start(AppStart.launcherIntent()).get();

        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.btnLocationAuthorised).isShown());
        assertTrue(splash.findViewById(R.id.btnLocationNoAuthorised).isShown());
    }

    @Test
    public void withoutNetworkTheRetrySnackbarStartsTheSplashAgain() {
        Application app = AppStart.processStart();
        // The active network is reported as disconnected, so the splash shows the failure snackbar
        // instead of the privacy panel.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Intent launch = AppStart.launcherIntent();
        Activity splash = AppStart.start(launch).get();

        assertEquals(splash.getString(R.string.toastMessageInternetConnectionFail),
                ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(splash.findViewById(R.id.btnLocationAuthorised));
        splash.findViewById(R.id.snackbar_action).performClick();
        // Retry finishes the splash and starts an intent that filterEquals the launch intent,
        // meaning the same action, data, type, component and categories, with extras not compared.
        assertTrue(splash.isFinishing());
        assertTrue(launch.filterEquals(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void backCancelsThePendingStart() {
        AppStart.processStart();
        // Built with setup, so the splash is resumed when Back is pressed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, AppStart.launcherIntent()).setup().get();
        splash.onBackPressed();
        // Idling three seconds lets any delayed work run; afterwards neither the panel nor the
        // location dialog may exist.
        AppStart.idle(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.btnLocationAuthorised));
        assertNull(splash.getFragmentManager().findFragmentByTag(LocationDialogFragment.GEOLOCATION_DIALOG_TAG));
    }

    @Test
    public void thePrivacyAnswerIsStoredAndTheNextStartSkipsThePanel() {
        Activity splash = AppStart.start(AppStart.launcherIntent()).get();
        // Declining location stores that the panel was answered and opens the location dialog for
        // picking a place by hand.
        splash.findViewById(R.id.btnLocationNoAuthorised).performClick();

        assertTrue(prefs().getBoolean("authorizationPanel", false));
        assertTrue(AppStart.locationDialog(splash).getDialog().isShowing());
        // A second launch reads the stored flag and skips the panel.
        Activity next = AppStart.start(AppStart.launcherIntent()).get();
        assertNull(next.findViewById(R.id.btnLocationAuthorised));
    }

    /** Play services' fused location never answers here: the app's own listener gets the fix it would deliver. */
    @Test
    @Config(shadows = MitteGeocoder.class)
    public void aLocationFixIsGeocodedRegisteredAndOpensHome() {
        Application app = AppStart.processStart();
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent()).get();
        splash.findViewById(R.id.btnLocationAuthorised).performClick();
        assertTrue(prefs().getBoolean("authorizationPanel", false));

        // The request code is checked so that the result delivered below uses the same value.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // Discards the activity start queued at this point, so the next read below sees only what
        // follows the fix.
        shadowOf(app).getNextStartedActivity();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The permission result is delivered by hand with both permissions granted, after the
        // shadow application has been granted them.
        splash.onRequestPermissionsResult(123, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location("fused");
        fix.setLatitude(52.5323);
        fix.setLongitude(13.3846);
        // The listener is reached through the private fields wLocation and onLocation, so renaming
        // either field breaks this test.
        WLocation wLocation = ReflectionHelpers.getField(splash, "wLocation");
        ((WLocation.OnLocation) ReflectionHelpers.getField(wLocation, "onLocation")).onSuccess(fix);

        // The fix starts the geocoding service rather than an activity.
        Intent geocoding = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), geocoding.getComponent().getClassName());
        // The service runs with the queued intent, and MitteGeocoder supplies its address.
        Robolectric.buildIntentService(FetchAddressIntentService.class, geocoding).create().startCommand(0, 1);
        Intent main = AppStart.nextStartedActivity();
        // The hello request carries the fix's coordinates and the geocoded country and city.
        assertTrue(AppStart.received("/user/hello").contains("&lat=52.5323&lng=13.3846&country=Deutschland&city=Berlin"));
        assertTrue(splash.isFinishing());

        MainActivity home = (MainActivity) AppStart.start(main).get();
        // Home opens on pager page 1 with the city as its subtitle.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertEquals("Berlin", home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void registrationStoresTheAnswersRootMaskGeofenceAndReviewFlags() throws Exception {
        // The flags are preset to true and both notification settings to false, so the asserts
        // below can only pass if registration overwrote them.
        prefs().edit().putBoolean("geofence", true).putBoolean("reviewPanel", true).putBoolean("authorizationPanel", true)
                .putString("settings", "{\"favoritesNotification\":false,\"actionsNotification\":false}")
                .putString("currentLocation", MITTE).commit();
        AppStart.start(AppStart.launcherIntent());
        // Waiting for the next started activity ensures that registration has finished before the
        // preferences are read.
        AppStart.nextStartedActivity();

        SharedPreferences prefs = prefs();
        // The tracking URL stored from the answer is the StubBackend address plus /tracking.
        assertEquals(StubBackend.start() + "/tracking", new JSONObject(prefs.getString("baseURLs", "")).get("sollazoTrackingBaseURL"));
        // Bit 1 of the mask drives favourites and bit 2 drives actions: a mask of 2 gives
        // favourites off and actions on.
        int mask = new JSONObject(prefs.getString("notificationMask", "")).getInt("notificationMask");
        UserSettings settings = new UserSettings(RuntimeEnvironment.getApplication());
        assertEquals((mask & 1) != 0, settings.getFavoritesNotification());
        assertEquals((mask & 2) != 0, settings.getActionsNotification());
        // Both reads default to true, so a missing key fails just as a true value would.
        assertFalse(prefs.getBoolean("geofence", true));
        assertFalse(prefs.getBoolean("reviewPanel", true));
    }

    @Test
    public void aFailedRegistrationToastsAndOpensTheLocationDialog() throws Exception {
        int closedPort;
        // The port is bound and released at once, so nothing listens on it and connecting to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppStart.processStart();
        prefs().edit().putBoolean("authorizationPanel", true)
                .putString("currentLocation", MITTE)
                .putString("baseURLs", "{\"sollazoRootURL\":\"http://127.0.0.1:" + closedPort + "/api\"}").commit();
        // The splash is made visible so that its toast and dialog can show.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, AppStart.launcherIntent()).setup().visible().get();
        // Idling past two seconds lets the splash's delayed start send the registration.
        AppStart.idle(Duration.ofMillis(2100));

        AppStart.waitFor(() -> splash.getString(R.string.toastMessageInternetConnectionFail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppStart.locationDialog(splash).getDialog().isShowing());
        // After the failure the splash stays open and shows the location dialog.
        assertFalse(splash.isFinishing());
    }

    /** J05 from the start (and the stand-in's test): a new user types a place, picks it and sees the Home feed. */
    @Test
    public void aNewUserPicksATypedPlaceAndSeesTheHomeFeed() {
        Activity splash = AppStart.start(AppStart.launcherIntent()).get();
        splash.findViewById(R.id.btnLocationNoAuthorised).performClick();
        // Typing a term in the location dialog must give exactly one place.
        LocationDialogFragment dialog = AppStart.search(splash, "mitte");
        assertEquals(Collections.singletonList("10115 Berlin-Mitte"), AppStart.places(dialog));
        AppStart.tapPlace(dialog, "10115 Berlin-Mitte");

        Intent main = AppStart.nextStartedActivity();
        // A typed place registers with its zip.
        assertTrue(AppStart.received("/user/hello").contains("&zip=10115"));
        Activity home = AppStart.start(main).get();
        // Home's feed loads asynchronously, so the test waits for a brochure's validity text.
        AppStart.waitFor(() -> AppStart.visibleTexts(home.getWindow().getDecorView()).contains("gültig bis Sa., 20.12."));
    }

    @Test
    public void anEmptyOrUnknownTermShowsNoPlaceAndChangesNothing() {
        Activity splash = AppStart.start(AppStart.launcherIntent()).get();
        splash.findViewById(R.id.btnLocationNoAuthorised).performClick();

        // An unknown term yields no places.
        assertEquals(Collections.emptyList(), AppStart.places(AppStart.search(splash, "hamburg")));
        assertEquals(Collections.emptyList(), AppStart.places(AppStart.search(splash, "")));
        // An empty term still sends an autocomplete request whose term value is empty.
        assertTrue(StubBackend.RECEIVED.stream().anyMatch(r -> r.contains("/Location/autocomplete") && r.endsWith("&term=")));
        // Neither search stored a location or sent a registration.
        assertNull(prefs().getString("currentLocation", null));
        assertEquals("", AppStart.received("/user/hello"));
    }

    /** M27: a deep link's place without a zip, as its lookup answers it, is stored so that it can be read back. */
    @Test
    public void aDeepLinkPlaceWithoutZipIsStoredReadably() throws Exception {
        String host = StubBackend.linkHost();
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent()
                .putExtra("deepLink", true).putExtra("host", host).putExtra("path", "/")).get();
        AppStart.locationDialog(splash);

        // The link-lookup answer is fed in directly; its link carries city, coordinates and
        // country code but no zip.
        splash.onPostAppLink(new JSONObject().put("data", new JSONObject().put("pageType", 1)
                .put("appLink", "https://" + host + "/?city=Potsdam&lat=52.3989&lng=13.0657&countryCode=DE")));
        AppStart.nextStartedActivity();
        // The stored place can be read back as its city.
        assertEquals("Potsdam", LocationUtilities.getCitySharesPreferences(splash));
    }

    /** A link lookup answered without its data offers the retry, which asks again. */
    @Test
    public void aDeepLinkAnswerWithoutDataOffersTheRetry() throws Exception {
        String host = StubBackend.linkHost();
        SplashActivity splash = (SplashActivity) AppStart.start(AppStart.launcherIntent()
                .putExtra("deepLink", true).putExtra("host", host).putExtra("path", "/brochure/9999")).get();
        StubBackend.RECEIVED.clear();
        // An answer with success false and no data offers the retry snackbar.
        splash.onPostAppLink(new JSONObject().put("success", false).put("message", "Unknown link"));
        AppStart.waitFor(() -> splash.findViewById(R.id.snackbar_action) != null);
        splash.findViewById(R.id.snackbar_action).performClick();
        // Retry asks again for the same path, with appLink=1 added.
        AppStart.waitFor(() -> AppStart.received("/brochure/9999?appLink=1").length() > 0);
    }
}
