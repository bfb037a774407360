/*
 * Tests MapActivity in its two modes, the stores map and the single-store map. It hands the
 * activity a GivenMap and calls onMapReady and onCameraIdle as the map would. The tests read the
 * camera target, the added markers and the set listeners from GivenMap instead of a drawn map.
 * openStoresMap and readyStoresMap bring the stores map to a state with markers. lastStoreRequest
 * picks the newest store list request, and markerAt finds a marker by exact position among those
 * added from a given index on.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.run.AppStart;
import de.sollazo.SollazoAndroid.run.GivenMap;

/** J46 stores map and J47 single-store map; the map Play services would hand to onMapReady is a GivenMap. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** Berlin-Mitte: the stand-in's stores 101, 111 and 211 lie inside, 102 and 201 east of it. */
    private static final LatLngBounds MITTE = new LatLngBounds(new LatLng(52.50, 13.33), new LatLng(52.55, 13.43));
    /**
     * The user's place, which must become the first marker and the camera target.
     */
    private static final LatLng HOME = new LatLng(52.5323, 13.3846);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test gets its own GivenMap and record of
     * markers.
     */
    private final GivenMap given = new GivenMap(MITTE);

    /** The stores map as WIntent.storesMap opens it, with the user's place set as the app holds it. */
    private MapActivity openStoresMap() {
        // The place is set before start so that onMapReady centres on it.
        LocationUtilities.setLatLong(HOME.latitude, HOME.longitude);
        return AppStart.<MapActivity>start(new Intent(app, MapActivity.class).putExtra("mapActionTag", "mapStoresAction")).get();
    }

    /** The map is handed over and comes to rest; the store request it makes has answered when count markers are on it. */
    private MapActivity readyStoresMap(int count) {
        MapActivity map = openStoresMap();
        // The log is cleared after start but before the map is handed over, so the store request
        // sent on idle is the one recorded.
        StubBackend.RECEIVED.clear();
        map.onMapReady(given.map);
        map.onCameraIdle();
        // count includes the user's marker, so 4 means home plus three stores.
        AppStart.waitFor(() -> given.markers.size() == count);
        return map;
    }

    private String lastStoreRequest() {
        // First waits for any store request, then idles briefly so a later one in flight can land;
        // the last match in the log wins.
        AppStart.waitFor(() -> StubBackend.RECEIVED.stream().anyMatch(r -> r.contains("/store/list?")));
        AppStart.idle(Duration.ofMillis(300));
        String last = null;
        for (String r : StubBackend.RECEIVED)
            if (r.contains("/store/list?")) last = r;
        return last;
    }

    private Marker markerAt(int from, double lat, double lng) {
        // Only markers from index from on are searched, so markers added by an earlier load are
        // skipped. Positions must match the LatLng exactly.
        for (Marker m : given.markers.subList(from, given.markers.size()))
            if (m.getPosition().equals(new LatLng(lat, lng))) return m;
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    @Test
    public void storesMapLoadsTheStoresInsideTheBoundsAndATapOpensTheStore() {
        MapActivity map = openStoresMap();
        assertTrue(map.findViewById(R.id.mapToolbar).isShown());
        assertTrue(map.findViewById(R.id.ivMapCategories).isShown());
        assertTrue(map.findViewById(R.id.ivMapSearch).isShown());
        assertTrue(map.findViewById(R.id.pbMap).isShown());
        // The locate button stays hidden until stores are shown.
        assertFalse(map.findViewById(R.id.ivMapLocation).isShown());

        StubBackend.RECEIVED.clear();
        map.onMapReady(given.map);
        // onMapReady moves the camera to home and puts the home marker first.
        assertEquals(HOME, given.target);
        assertEquals(HOME, given.markers.get(0).getPosition());
        map.onCameraIdle();
        AppStart.waitFor(() -> given.markers.size() == 4);

        // The bounds are south, west, north, east with URL-encoded commas, giving
        // 52.5,13.33,52.55,13.43 here, followed by the user's coordinates.
        assertTrue(lastStoreRequest().contains("&bounds=52.5%2C13.33%2C52.55%2C13.43&lat=52.5323&lng=13.3846"));
        // Markers from index 1 on are stores, and these two lie inside the bounds.
        markerAt(1, 52.5290, 13.3840);
        markerAt(1, 52.5270, 13.3420);
        assertFalse(map.findViewById(R.id.pbMap).isShown());

        // The click listener the activity set on the map is taken from GivenMap and fired with one
        // store's marker.
        given.listener(GoogleMap.OnMarkerClickListener.class).onMarkerClick(markerAt(1, 52.5290, 13.4010));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(SharedActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("storeDetails", details.getStringExtra("fragmentKey"));
        assertEquals("Backstube Korn", details.getStringExtra("name"));
        StoresInfoListItem store = details.getParcelableExtra("storeInfo");
        assertEquals("Backstube Korn Torstraße", store.getStoreName());
        assertEquals("Torstraße 100", store.getStreet());
        assertTrue(store.getMarkerUrl().endsWith("/12/90x90_m/12.png"));

        View location = map.findViewById(R.id.ivMapLocation);
        assertTrue(location.isShown());
        // The target is moved away so that the locate click visibly sets it back to home.
        given.target = new LatLng(52.6, 13.5);
        location.performClick();
        assertEquals(HOME, given.target);
    }

    @Test
    public void aCategoryChoiceFiltersTheStoreRequestsUntilAllIsChosen() {
        MapActivity map = readyStoresMap(4);
        map.findViewById(R.id.ivMapCategories).performClick();
        // A short idle lets the dialog fragment attach before it is looked up.
        AppStart.idle(Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("categoriesMapFragment");
        ListView list = dialog.getDialog().findViewById(R.id.lvMapCategories);
        AppStart.waitFor(() -> list.getAdapter() != null);
        assertEquals("Alle", list.getAdapter().getItem(0));
        assertEquals("Lebensmittel", list.getAdapter().getItem(1));
        assertEquals("Baumarkt & Garten", list.getAdapter().getItem(2));

        StubBackend.RECEIVED.clear();
        // Position 2 is the third entry, whose request then filters by category 2.
        list.performItemClick(null, 2, 2);
        // The marker list grows from 4 to 5, so the filtered store's marker is the one added at
        // index 4.
        AppStart.waitFor(() -> given.markers.size() == 5);
        assertTrue(lastStoreRequest().contains("&category=2"));
        markerAt(4, 52.5270, 13.3420);
        assertNull(map.getSupportFragmentManager().findFragmentByTag("categoriesMapFragment"));

        // the idle that ends the refit is skipped, the next one keeps the filter
        map.onCameraIdle();
        // Each idle is followed by 1.1 s of idling, so any request it schedules is sent before the
        // check.
        AppStart.idle(Duration.ofMillis(1100));
        StubBackend.RECEIVED.clear();
        map.onCameraIdle();
        AppStart.idle(Duration.ofMillis(1100));
        assertTrue(lastStoreRequest().contains("&category=2"));

        StubBackend.RECEIVED.clear();
        // null selects all categories, so the next request carries no category parameter.
        map.setCategoryMarker(null); // "Alle"
        assertFalse(lastStoreRequest().contains("&category="));
    }

    /** Filters chosen again and again leave only the shown stores to trim, so a pan over them adds no marker. */
    @Test
    public void manyFilterChoicesThenAPanKeepTheStoresMarkers() {
        MapActivity map = readyStoresMap(4);
        for (int i = 1; i <= 20; i++) {
            // After the first four markers, each choice adds three: i=1 waits for 7 and i=20 for
            // 64.
            int count = 1 + 3 * (i + 1);
            map.setCategoryMarker(null);
            AppStart.waitFor(() -> given.markers.size() == count);
        }
        map.onCameraIdle(); // the refit's idle, skipped
        AppStart.idle(Duration.ofMillis(1100));
        StubBackend.RECEIVED.clear();
        map.onCameraIdle();
        AppStart.idle(Duration.ofMillis(1100));
        AppStart.waitFor(() -> !StubBackend.RECEIVED.isEmpty() && !map.findViewById(R.id.pbMap).isShown());
        // The pan returns the three stores already shown, so the count stays at 64.
        assertEquals(64, given.markers.size());
    }

    @Test
    public void aDistributorFoundBySearchBecomesTheMapFilter() {
        MapActivity map = readyStoresMap(4);
        map.findViewById(R.id.ivMapSearch).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals("MapActivity", search.getStringExtra("actionFrom"));
        // The search intent carries the map centre as a string array, with the longitude at index
        // 1.
        assertEquals(String.valueOf(given.target.longitude), search.getStringArrayExtra("centerMap")[1]);

        SearchActivity searching = AppStart.<SearchActivity>start(search).get();
        Toolbar toolbar = searching.findViewById(R.id.searchToolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.action_search_search).getActionView();
        // Opened from the map, the search field shows the map hint.
        assertEquals(searching.getString(R.string.search_hint_for_map), field.getQueryHint());
        field.setQuery("korn", false);
        ListView results = searching.findViewById(R.id.lvDistributors);
        // The query gives two results, and its autocomplete request is marked with ref=map.
        AppStart.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        assertTrue(StubBackend.RECEIVED.stream().anyMatch(r -> r.contains("/search/autocomplete?") && r.contains("q=korn") && r.contains("&ref=map")));
        assertEquals("Backstube Korn", results.getAdapter().getItem(0));

        StubBackend.RECEIVED.clear();
        results.performItemClick(null, 0, 0);
        // Picking a result finishes the search screen, and the map then filters by that
        // distributor.
        assertTrue(searching.isFinishing());
        AppStart.waitFor(() -> given.markers.size() == 5);
        assertTrue(lastStoreRequest().contains("&distributor=12"));
        markerAt(4, 52.5290, 13.4010);
    }

    @Test
    public void aFailedStoreRequestOffersARetryThatLoadsTheStores() {
        MapActivity map = openStoresMap();
        // The root URL is pointed at port 1 on the local host, so the store request cannot
        // connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("baseURLs", "{\"sollazoRootURL\":\"http://127.0.0.1:1/api\"}").commit();
        map.onMapReady(given.map);
        map.onCameraIdle();
        // The failure shows a snackbar with a retry action, while only the home marker is on the
        // map.
        AppStart.waitFor(() -> map.findViewById(R.id.snackbar_action) != null);
        assertEquals(map.getString(R.string.toastMessageInternetConnectionFail),
                ((TextView) map.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(1, given.markers.size());

        // The URLs are pointed back at the test backend before retrying.
        StubBackend.pointApp(app);
        StubBackend.RECEIVED.clear();
        map.findViewById(R.id.snackbar_action).performClick();
        AppStart.waitFor(() -> given.markers.size() == 4);
        assertTrue(lastStoreRequest().contains("&bounds="));
    }

    @Test
    public void singleStoreMapShowsOnlyItsStoreWithoutFilters() {
        // what the store card preview hands to WIntent.mapStore: the store's place and marker
        StoresInfoListItem store = new StoresInfoListItem();
        // StoresInfoListItem takes coordinates as strings.
        store.setLat("52.529");
        store.setLng("13.401");
        // The marker URL points at port 1 on the local host, so no image is fetched from outside.
        store.setMarkerUrl("http://127.0.0.1:1/marker.png");
        LocationUtilities.setLatLong(HOME.latitude, HOME.longitude);
        MapActivity map = AppStart.<MapActivity>start(new Intent(app, MapActivity.class)
                .putExtra("mapActionTag", "mapStoreAction").putExtra("name", store.getName()).putExtra("storeInfo", store)).get();
        StubBackend.RECEIVED.clear();
        map.onMapReady(given.map);
        // No onCameraIdle is called here; the 1.1 s idle lets anything the activity scheduled run.
        AppStart.idle(Duration.ofMillis(1100));

        assertFalse(map.findViewById(R.id.ivMapCategories).isShown());
        assertFalse(map.findViewById(R.id.ivMapSearch).isShown());
        assertFalse(map.findViewById(R.id.pbMap).isShown());
        // Two markers: the user's place, then the store.
        assertEquals(2, given.markers.size());
        assertEquals(new LatLng(52.529, 13.401), given.markers.get(1).getPosition());
        assertEquals(new LatLng(52.529, 13.401), given.target);
        // No camera idle listener is set, so panning never loads stores.
        assertNull(given.listener(GoogleMap.OnCameraIdleListener.class));
        // Nothing is requested at all in this mode.
        assertTrue(StubBackend.RECEIVED.isEmpty());
    }
}
