/*
 * Drives the search screen under Robolectric: each test opens it from the Main menu, from the map
 * or from a direct intent, types a term into the toolbar's SearchView, waits for the result list
 * to fill and taps a labelled row. It then checks what the tap produced: a started-activity intent
 * read through next, or a local broadcast caught by a receiver. It also checks the request lines
 * that StubBackend recorded. StubBackend.RECEIVED is cleared just before a step whose requests are
 * matched, so traffic from earlier steps cannot satisfy a later check.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Removes and returns one intent from Robolectric's record of activities the app started, or
     * null when none is left, which the last map check relies on.
     */
    static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Search opened from the Main menu. */
    static Activity searchFromMain() {
        // Main must be running so that its options menu exists; clicking the search item only
        // queues an intent, which AppStart.start turns into a live activity.
        Activity main = AppStart.startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_search_main);
        return AppStart.start(next()).get();
    }

    /** Types the term into the search field, waits for the result with the label and taps it. */
    static ListView tap(Activity search, String term, String label) {
        // The search field is a menu action view inside the search toolbar; tap asserts that it is
        // already expanded and fails at once otherwise.
        MenuItem field = ((Toolbar) search.findViewById(R.id.searchToolbar)).getMenu().findItem(R.id.action_search_search);
        assertTrue(field.isActionViewExpanded());
        ((SearchView) field.getActionView()).setQuery(term, false);
        ListView list = search.findViewById(R.id.lvDistributors);
        // A one-element array lets the waitFor lambda write the found index; -1 means the label
        // has not been seen yet.
        int[] at = {-1};
        AppStart.waitFor(() -> {
            // Rescans the whole adapter on every poll, because results arrive asynchronously and
            // the adapter may still be null. There is no break, so the last matching row wins:
            // items [a, label, b] give index 1. Items are compared with equals against the plain
            // label string.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i).equals(label)) at[0] = i;
            return at[0] >= 0;
        });
        // performItemClick goes through the list's item click listener, so the activity handles
        // the row as it would a real tap.
        shadowOf(list).performItemClick(at[0]);
        return list;
    }

    /** J45: the distributors grid under the field; a typed term lists results, a distributor opens its page. */
    @Test
    public void searchFromMainOpensTheDistributorPage() {
        Activity search = searchFromMain();
        RecyclerView grid = search.findViewById(R.id.rvDistributors);
        // The grid is expected to hold exactly four distributor cards once loaded; clicking the
        // first card must start a page for distributor 12.
        AppStart.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        grid.getChildAt(0).findViewById(R.id.ivDistributorsCardView).performClick();
        assertEquals("12", next().getStringExtra("distributorID"));
        // Cleared so that the autocomplete check below can only match the request sent for the
        // typed term, not one sent while the grid loaded.
        StubBackend.RECEIVED.clear();

        ListView list = tap(search, "frisch", "Frischmarkt");
        assertEquals(3, list.getAdapter().getCount());
        // Both parts must appear in one recorded request: the typed term and a latitude.
        assertTrue(SharedActivityTest.received("/api/search/autocomplete?", "&q=frisch&lat=52.5323"));

        // The grid's intent was already consumed above, so this is the intent queued by the row
        // tap.
        Intent page = next();
        assertEquals(DistributorActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("11", page.getStringExtra("distributorID"));
        assertEquals("Frischmarkt", page.getStringExtra("distributorName"));
    }

    /** Results from Main by type: a store opens its details loaded by id (J36), a brochure page the pages found (J34), which open the viewer at the page. */
    @Test
    public void storeAndBrochurePageResultsOpenTheirScreens() {
        Activity search = searchFromMain();
        tap(search, "korn", "Backstube Korn Torstraße, Torstraße 100, Berlin");
        // A store row opens no distributor page; the intent names a screen through its fragmentKey
        // extra and carries the store id under id.
        Intent store = next();
        assertEquals("storeDetails", store.getStringExtra("fragmentKey"));
        assertEquals("111", store.getStringExtra("id"));
        Activity details = AppStart.start(store).get();
        // Details are loaded by id after the activity starts, so the test waits for the address
        // block before it checks the distance line.
        AppStart.waitFor(() -> SharedActivityTest.texts(details).contains("Torstraße 100\n10119 Berlin"));
        assertTrue(SharedActivityTest.texts(details).contains("\n1,2 km\n"));

        // The search activity is still alive, so the same screen is reused for a second term.
        tap(search, "woche", "Brot der Woche (Backstube Korn)");
        Intent pages = next();
        assertEquals("brochurePage", pages.getStringExtra("fragmentKey"));
        // Cleared so that the search request sent by the found-pages screen is the only one that
        // can match.
        StubBackend.RECEIVED.clear();
        Activity found = AppStart.start(pages).get();
        AppStart.waitFor(() -> SharedActivityTest.texts(found).contains("gültig bis Fr., 19.12."));
        // The spaces in the term are form-encoded as plus signs, and the request names the
        // result's type and id.
        assertTrue(SharedActivityTest.received("/api/search/search?", "&q=Brot+der+Woche&type=brochure_page&id=1101&lat="));
        found.findViewById(R.id.rlCardView).performClick();
        Intent viewer = next();
        assertEquals("1101", viewer.getStringExtra("brochureID"));
        // getIntExtra falls back to 0, so reading 1 proves that the page number was actually set.
        assertEquals(1, viewer.getIntExtra("numPageFromSearch", 0));
    }

    /** An answer whose second item lacks its term: the first row still opens its distributor. */
    @Test
    public void aResultWithoutItsTermLeavesTheOthersOpening() throws Exception {
        // A local HttpServer on a free port (port 0) answers only autocomplete; its second item
        // has no term field.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/search/autocomplete", x -> {
            byte[] body = ("{\"success\":true,\"items\":[{\"label\":\"Gartenwelt\",\"id\":\"21\",\"type\":\"distributor\",\"term\":\"Gartenwelt\"},"
                    + "{\"label\":\"Gartenwelt Lichtenberg\",\"id\":\"201\",\"type\":\"store\"}]}").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        Application app = AppStart.processStart();
        // Pointing baseURLs at the local server sends the app's root-URL requests there; commit
        // writes synchronously, so the value is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("baseURLs",
                "{\"sollazoRootURL\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/api\"}").commit();
        // Built directly with actionFrom set to MainActivity, so the screen takes the Main path
        // without Main being started.
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("actionFrom", "MainActivity")).setup().visible().get();
        tap(search, "garten", "Gartenwelt");
        // Stopping the server before the assertion is harmless, because the row tap has already
        // queued its intent.
        server.stop(0);
        assertEquals("21", next().getStringExtra("distributorID"));
    }

    /** Results from the map: a distributor or store goes back to the map as a broadcast, and search closes. */
    @Test
    public void resultsFromTheMapGoBackToTheMap() {
        // centerMap carries latitude and longitude as strings, which the autocomplete requests
        // below must repeat.
        Intent fromMap = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("actionFrom", "MapActivity").putExtra("centerMap", new String[]{"52.53", "13.45"});
        List<Intent> sent = new ArrayList<>();
        // Collects every local broadcast with the onSelectDistributor action, since results picked
        // from the map arrive there instead of as started activities.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        }, new IntentFilter("onSelectDistributor"));

        StubBackend.RECEIVED.clear();
        Activity search = AppStart.start(fromMap).get();
        tap(search, "garten", "Gartenwelt");
        // Idling lets the local broadcast reach the receiver before sent is read.
        AppStart.idle(Duration.ofMillis(10));
        // From the map, the request uses the map centre as its location and adds ref=map.
        assertTrue(SharedActivityTest.received("/api/search/autocomplete?", "&q=garten&lat=52.53&lng=13.45&", "&ref=map"));
        assertEquals("21", sent.get(0).getStringExtra("distributorID"));
        assertTrue(search.isFinishing());

        // turned before typing: the search still goes out from the map's centre
        StubBackend.RECEIVED.clear();
        // recreate runs the configuration change before any typing; the request check below shows
        // that the centre still comes from the map.
        Activity search2 = AppStart.start(fromMap).recreate().get();
        tap(search2, "garten", "Gartenwelt Lichtenberg, Landsberger Allee 200, Berlin");
        AppStart.idle(Duration.ofMillis(10));
        assertTrue(SharedActivityTest.received("/api/search/autocomplete?", "&q=garten&lat=52.53&lng=13.45&"));
        // A store result goes out on the same broadcast action, but with storeID instead of
        // distributorID.
        assertEquals("201", sent.get(1).getStringExtra("storeID"));
        assertTrue(search2.isFinishing());
        // Neither map result started an activity, so Robolectric's record is empty.
        assertNull(next());
    }
}
