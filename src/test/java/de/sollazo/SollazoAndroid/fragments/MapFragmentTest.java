/*
 * Tests MapFragment by handing onMapReady the map from GivenMap, which exposes the markers, the
 * camera target and the listeners the fragment sets. On the distributor tab the fragment requests
 * stores inside the map bounds around the set location. It places one marker for the user and one
 * per store, and a store marker opens store details. The store-card preview places a single marker
 * at its coordinates and centres there without any request, and a map tap tries to open the store
 * map. Fragments are attached to a bare FragmentActivity with commitNow, so onMapReady can be
 * called on them directly.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.activities.SharedActivity;
import de.sollazo.SollazoAndroid.adapters.TabPageDistributorAdapter;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.run.AppStart;
import de.sollazo.SollazoAndroid.run.GivenMap;

/** J48 embedded maps: the distributor page's Map tab and the store card preview, with the map Play services would hand over. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * The bounds the map reports; they reappear as bounds=52.45,13.25,52.6,13.55 in the store
     * request, with 52.60 printed as 52.6.
     */
    private final GivenMap given = new GivenMap(new LatLngBounds(new LatLng(52.45, 13.25), new LatLng(52.60, 13.55)));

    private MapFragment show(FragmentActivity host, Fragment map) {
        // commitNow attaches the fragment synchronously, so its view exists before onMapReady is
        // called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        return (MapFragment) map;
    }

    @Test
    public void distributorMapTabShowsThatDistributorsStores() {
        AppStart.processStart();
        // This location becomes the request's lat and lng and the position of the first marker.
        LocationUtilities.setLatLong(52.5323, 13.3846);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BrochureItem distributor = new BrochureItem();
        distributor.setDistributorId("11");
        // Item 2, the third tab, must be a MapFragment, or the cast in show fails.
        MapFragment map = show(host, new TabPageDistributorAdapter(host.getSupportFragmentManager(),
                new String[]{"Prospekte", "Filialen", "Karte"}, distributor).getItem(2));
        // Cleared so that the last recorded request is the store list.
        StubBackend.RECEIVED.clear();

        map.onMapReady(given.map);
        // Three markers: the user's location first, then the two stores.
        AppStart.waitFor(() -> given.markers.size() == 3);
        String request = StubBackend.RECEIVED.get(StubBackend.RECEIVED.size() - 1);
        assertTrue(request, request.contains("/store/list?") && request.contains("&bounds=52.45%2C13.25%2C52.6%2C13.55&lat=52.5323&lng=13.3846&distributor=11"));
        assertEquals(new LatLng(52.5323, 13.3846), given.markers.get(0).getPosition());
        // The store marker order is not fixed, so the marker at longitude 13.452 is picked by its
        // position.
        Marker friedrichshain = given.markers.get(1).getPosition().longitude == 13.452 ? given.markers.get(1) : given.markers.get(2);

        given.listener(GoogleMap.OnMarkerClickListener.class).onMarkerClick(friedrichshain);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(SharedActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Frischmarkt Friedrichshain", ((StoresInfoListItem) details.getParcelableExtra("storeInfo")).getStoreName());
        // Tapping the user's own marker must start no activity.
        given.listener(GoogleMap.OnMarkerClickListener.class).onMarkerClick(given.markers.get(0));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void storeCardPreviewShowsTheStoreAndATapAsksForTheStoreMap() {
        AppStart.processStart();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The arguments are latitude, longitude and an image URL on the loopback address.
        MapFragment map = show(host, MapFragment.newInstance("storeDetails", new String[]{"52.529", "13.401", "http://127.0.0.1:1/m.png"}));
        // a second map's view (a distributor's Map tab) made before the first map is ready keeps its own mode
        show(host, MapFragment.newInstance(MapFragment.DISTRIBUTOR_MAP, new String[]{"11"}));
        // Cleared so the empty check below shows the preview made no request.
        StubBackend.RECEIVED.clear();

        map.onMapReady(given.map);
        assertEquals(1, given.markers.size());
        assertEquals(new LatLng(52.529, 13.401), given.markers.get(0).getPosition());
        // target is where the camera was moved, which must equal the store position.
        assertEquals(new LatLng(52.529, 13.401), given.target);
        assertTrue(StubBackend.RECEIVED.isEmpty());

        // WIntent.mapStore: without Play services it shows their error dialog instead of the store map (J47)
        given.listener(GoogleMap.OnMapClickListener.class).onMapClick(new LatLng(52.5, 13.4));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
