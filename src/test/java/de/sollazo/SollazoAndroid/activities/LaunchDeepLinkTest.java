/*
 * Feeds app links into LaunchDeepLink the way Android delivers a VIEW intent, and checks which
 * screens end up started. follow starts LaunchDeepLink, then starts the splash screen it hands off
 * to, and answers the location dialog when given a place. It waits for the splash to finish and
 * drains every intent Robolectric recorded. screens turns those intents into a space-separated
 * list of short class names. The tests cover a brochure link with a page number, category and
 * distributor links at a place, and the bare start page.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class LaunchDeepLinkTest {

    /** Opens https://{stand-in}{path} as Android hands a VIEW link to LaunchDeepLink; place answers the location dialog if one opens. */
    private static List<Intent> follow(Application app, String path, HashMap<String, String> place) {
        // The host comes from StubBackend.linkHost, so the link points at the host the test
        // backend serves.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + StubBackend.linkHost() + path));
        AppStart.start(view.setClassName(app, LaunchDeepLink.class.getName()));
        // Starting LaunchDeepLink only queues its next intent, and the splash is started from it
        // by hand. The cast fails if the link led anywhere other than the splash.
        SplashActivity splash = (SplashActivity) AppStart.start(shadowOf(app).getNextStartedActivity()).get();
        if (place != null) {
            // The location dialog is a framework fragment, so it is looked up through
            // getFragmentManager rather than the support manager. getNewLocation then answers it
            // with the given place map.
            AppStart.waitFor(() -> splash.getFragmentManager().findFragmentByTag("geolocationDialogFragment") != null);
            splash.getNewLocation(place);
        }
        // Only once the splash is finishing have all its onward intents been queued.
        AppStart.waitFor(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands out the most recent intent first, so each one is inserted
        // at the front to restore start order. For example, main then viewer yields [MainActivity,
        // BrochureViewerActivity].
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            started.add(0, next);
        return started;
    }

    private static String screens(List<Intent> started) {
        StringBuilder out = new StringBuilder();
        for (Intent i : started)
            out.append(i.getComponent().getShortClassName().replace(".activities.", "")).append(' ');
        // trim drops the space left after the last name.
        return out.toString().trim();
    }

    @Test
    public void viewLinkOpensTheBrochureAtItsPageOverMain() {
        // A returning user already has a place, so follow gets null and no dialog is answered; the
        // hello request carries the stored city.
        Application app = AppStart.returningUser();
        StubBackend.RECEIVED.clear();

        List<Intent> started = follow(app, "/brochure/1001?page=3", null);

        // The recorded order is asserted: first the link itself fetched with appLink=1, then the
        // hello call. The message argument prints the actual first request on failure.
        assertTrue(StubBackend.RECEIVED.get(0), StubBackend.RECEIVED.get(0).startsWith("GET /brochure/1001?appLink=1"));
        assertTrue(StubBackend.RECEIVED.get(1).contains("/api/user/hello?") && StubBackend.RECEIVED.get(1).contains("city=Berlin"));
        assertEquals("MainActivity BrochureViewerActivity", screens(started));
        Intent viewer = started.get(1);
        assertEquals("1001", viewer.getStringExtra("brochureID"));
        // The link's page query parameter reaches the viewer as numPageFromSearch. The default 0
        // makes a missing extra fail the check.
        assertEquals(3, viewer.getIntExtra("numPageFromSearch", 0));
        assertTrue(viewer.getStringExtra("detailApiURL").endsWith("/api/brochure/get?id=1001"));
    }

    @Test
    public void eachPageTypeOpensItsScreen() {
        Application app = AppStart.returningUser();

        // 102: a category at a place; the place of the link is stored and registered
        List<Intent> category = follow(app, "/berlin-friedrichshain/category/2", null);
        assertEquals("MainActivity SharedActivity", screens(category));
        assertEquals("category", category.get(1).getStringExtra("fragmentKey"));
        assertEquals("2", category.get(1).getStringExtra("id"));
        assertEquals("Baumarkt & Garten", category.get(1).getStringExtra("name"));
        // The stored place is a JSON string. Finding the zip of the link's district in it shows
        // that the place named by the link was saved.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("currentLocation", "").contains("\"zip\":\"10243\""));

        // 103: a distributor at a place
        List<Intent> distributor = follow(app, "/berlin-friedrichshain/distributor/21", null);
        assertEquals("MainActivity DistributorActivity", screens(distributor));
        assertEquals("21", distributor.get(1).getStringExtra("distributorID"));
        assertEquals("Gartenwelt", distributor.get(1).getStringExtra("distributorName"));

        // 1 without a place: the location dialog asks, then the start page is the main screen alone, on its home tab
        HashMap<String, String> mitte = new HashMap<>();
        mitte.put("lat", "52.5323");
        mitte.put("lng", "13.3846");
        mitte.put("city", "Berlin");
        mitte.put("zip", "10115");
        mitte.put("country", "Deutschland");
        mitte.put("countryCode", "DE");
        mitte.put("description", "10115 Berlin-Mitte");
        // A root link names no place, so the dialog must be answered, here with this map of
        // coordinates, city and country fields.
        List<Intent> home = follow(app, "/", mitte);
        assertEquals("MainActivity", screens(home));
        // showTab 1 selects the home tab. The default -1 makes a missing extra fail the check.
        assertEquals(1, home.get(0).getIntExtra("showTab", -1));
    }
}
