/*
 * Robolectric tests of how SplashActivity acts on an action tag and an optional data array passed
 * as extras. Each test starts SplashActivity with AppStart.start and then collects the activities
 * it has started once it finishes. For the distributor action with coordinates, the splash starts
 * FetchAddressIntentService, and the test runs that service by hand. Geocoder is shadowed so
 * getFromLocation returns whatever address list the test puts in ShadowPlaceGeocoder.found. The
 * collected intents show whether MainActivity and DistributorActivity open and which tab is
 * chosen; in the failure case the location dialog appears instead.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.activities.DistributorActivity;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.activities.SplashActivity;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActionTargetTest.ShadowPlaceGeocoder.class)
public class ActionTargetTest {

    /** Android's Geocoder with the address the test gives it for any point (Robolectric's keeps it per instance). */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Static, so that whichever Geocoder instance the service builds sees the address set by
         * the test; empty by default, which means no address is found.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The coordinates and the max count are ignored: every lookup answers with the same
            // list.
            return found;
        }
    }

    private static SplashActivity splash(Application app, String action, String[] data) {
        // The action travels as a string extra under ActionTarget.ACTION_TAG; the data array is
        // attached only when given, so a null leaves the extra absent rather than set to null.
        Intent intent = new Intent(app, SplashActivity.class).putExtra(ActionTarget.ACTION_TAG, action);
        return (SplashActivity) AppStart.start(data == null ? intent : intent.putExtra(ActionTarget.ACTION_DATA_TAG, data)).get();
    }

    private static List<Intent> startedAfter(Application app, SplashActivity splash) {
        // Waiting for isFinishing makes sure the splash has made all its starts before the queue
        // is drained.
        AppStart.waitFor(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        // Drains started activities until none are left, putting each at the front of the list;
        // this reverses the drain order, so index 0 is MainActivity in the tests that open a
        // screen over it.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            started.add(0, next);
        return started;
    }

    @Test
    public void distributorTargetLooksUpItsPlaceThenOpensTheDistributorOverMain() {
        Application app = AppStart.returningUser();
        Address address = new Address(Locale.GERMANY);
        address.setLocality("Berlin");
        address.setPostalCode("10119");
        address.setCountryName("Deutschland");
        address.setCountryCode("DE");
        ShadowPlaceGeocoder.found = Collections.singletonList(address);

        // Action "5" with data: latitude, longitude, distributor name and distributor id.
        SplashActivity splash = splash(app, "5", new String[]{"52.529", "13.401", "Backstube Korn", "12"});
        // the reverse geocoding service (J57) runs as Android would run the started service
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        // Clearing here makes the request sent after the address lookup the first recorded one,
        // which the assertion below reads at index 0.
        StubBackend.RECEIVED.clear();
        // handleIntent runs the service's work on the test thread instead of a service worker.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        List<Intent> started = startedAfter(app, splash);

        // The request after the lookup carries the shadow's address fields in the order lat, lng,
        // country, city, countryCode, zip.
        assertTrue(StubBackend.RECEIVED.get(0).contains("lat=52.529&lng=13.401&country=Deutschland&city=Berlin&countryCode=DE&zip=10119"));
        // The description of the stored current location is composed from postal code, city and
        // country: "10119, Berlin, Deutschland".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("currentLocation", "").contains("\"description\":\"10119, Berlin, Deutschland\""));
        // Two activities start: MainActivity first, then DistributorActivity over it, with the
        // name and id taken from the last two entries of the data array.
        assertEquals(2, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(DistributorActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("Backstube Korn", started.get(1).getStringExtra(WIntent.DISTRIBUTOR_NAME_TAG));
        assertEquals("12", started.get(1).getStringExtra(WIntent.DISTRIBUTOR_ID_TAG));
    }

    @Test
    public void favouritesOpenTheFavouritesTabAndADistributorWithoutDataTheHomeTab() {
        Application app = AppStart.returningUser();

        // Action "8" without data starts one MainActivity intent that asks for tab 3, the
        // favourites tab.
        List<Intent> favourites = startedAfter(app, splash(app, "8", null));
        assertEquals(1, favourites.size());
        assertEquals(3, favourites.get(0).getIntExtra(WIntent.SHOW_TAB_TAG, -1));

        // The distributor action without data has no place to look up, so it falls back to
        // MainActivity on tab 1, the home tab.
        List<Intent> home = startedAfter(app, splash(app, "5", null));
        assertEquals(1, home.size());
        assertEquals(MainActivity.class.getName(), home.get(0).getComponent().getClassName());
        assertEquals(1, home.get(0).getIntExtra(WIntent.SHOW_TAB_TAG, -1));
    }

    @Test
    public void aPlaceTheGeocoderCannotNameOpensTheLocationDialog() {
        Application app = AppStart.returningUser();
        // An empty list means the geocoder names no place for the point.
        ShadowPlaceGeocoder.found = Collections.emptyList();

        SplashActivity splash = splash(app, "5", new String[]{"0.5", "-160.2", "Backstube Korn", "12"});
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Half a second of idling lets the splash handle the empty lookup result before the dialog
        // check.
        AppStart.idle(java.time.Duration.ofMillis(500));

        // The splash shows the location dialog under the tag geolocationDialogFragment and starts
        // no activity.
        assertNotNull(splash.getFragmentManager().findFragmentByTag("geolocationDialogFragment"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
