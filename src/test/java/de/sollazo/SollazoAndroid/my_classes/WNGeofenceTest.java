/*
 * Tests of WNGeofence, which fetches the geofences near the stored place and builds them for
 * GeofencesReceiver, and of the upload of recorded transitions when MainActivity starts. The first
 * test reaches the instance that MainActivity keeps in its private field wNgeofence through
 * reflection, calls addGeofences, and polls the private mGeofenceList, which fills asynchronously
 * after a request to StubBackend. The second test records a transition through
 * GeofencesReceiverTest's helpers, starts MainActivity and waits for geofences.json to be emptied
 * after the POST.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;

import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class WNGeofenceTest {

    @Test
    public void theGeofencesNearTheStoredPlaceAreBuiltForTheReceiver() {
        Application app = AppStart.processStart();
        // Both location permissions are granted before MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity main = AppStart.startMain().get();
        // Cleared so the geofence list fetch is the first recorded request.
        StubBackend.RECEIVED.clear();

        // Play services never answer the removal here; on success it adds the new list, as done now
        WNGeofence upkeep = ReflectionHelpers.getField(main, "wNgeofence");
        upkeep.addGeofences();
        List<Geofence> built = ReflectionHelpers.getField(upkeep, "mGeofenceList");
        AppStart.waitFor(() -> !built.isEmpty());

        // The list is fetched by GET, and the query ends with the stored place's coordinates.
        assertTrue(StubBackend.RECEIVED.get(0).startsWith("GET /api/geofence/list?") && StubBackend.RECEIVED.get(0).endsWith("&lat=52.5323&lng=13.3846"));
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : built)
            ids.add(geofence.getRequestId());
        // Three geofences are built, with these request ids in this order.
        assertEquals("[101, 111, 211]", ids.toString());
        // a second fetch on the same instance carries its own list, not the earlier one again
        Geofence first = built.get(0);
        upkeep.addGeofences();
        // The wait ends once the list changes size or its first entry is a different object; the
        // size check then shows that the second fetch replaced the list rather than adding three
        // more.
        AppStart.waitFor(() -> built.size() != 3 || built.get(0) != first);
        assertEquals(3, built.size());
        PendingIntent monitor = ReflectionHelpers.getField(upkeep, "mGeofencePendingIntent");
        // The monitoring PendingIntent is a broadcast aimed at GeofencesReceiver, the same class
        // GeofencesReceiverTest addresses its transition intents to.
        assertTrue(shadowOf(monitor).isBroadcast());
        assertEquals(GeofencesReceiver.class.getName(), shadowOf(monitor).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void recordedTransitionsAreUploadedAtTheMainStartThenCleared() throws Exception {
        Application app = AppStart.processStart();
        long time = System.currentTimeMillis() - GeofencesReceiverTest.DAY;
        // A day-old enter transition is recorded first, using the receiver test's helpers.
        GeofencesReceiverTest.receive(app, GeofencesReceiverTest.transition(app, "101", Geofence.GEOFENCE_TRANSITION_ENTER, 52.529, 13.384, time));
        StubBackend.RECEIVED.clear();

        AppStart.startMain();
        // The upload is done when geofences.json holds an empty array.
        AppStart.waitFor(() -> "[]".equals(JsonController.getData(app, "geofences.json")));

        // The upload is a POST to getOffers; findFirst().get() throws if none was sent.
        String upload = StubBackend.RECEIVED.stream().filter(r -> r.startsWith("POST /api/geofence/getOffers?")).findFirst().get();
        assertEquals("[{\"id\":\"101\",\"lat\":52.529,\"lng\":13.384,\"time\":" + time + ",\"transition\":1}]",
                URLDecoder.decode(upload.substring(upload.indexOf("&geofence=") + 10), StandardCharsets.UTF_8.name()));
    }
}
