/*
 * Tests of GeofencesReceiver, which appends each geofence transition it receives to geofences.json
 * as a record of id, coordinates, time and transition type. transition builds an Intent shaped
 * like a geofencing broadcast, and receive calls onReceive directly and then polls the file for a
 * change. The second test shows that records older than sixty days are pruned at the next write.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class GeofencesReceiverTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, as a long.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** A transition as Play services sends it to the app's PendingIntent: the geofences parcelled, the transition and the location. */
    static Intent transition(Context context, String id, int transition, double lat, double lng, long time) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(id).setCircularRegion(lat, lng, 300).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build()).writeToParcel(parcel, 0);
        // The geofence list extra holds marshalled parcel bytes, one entry per geofence; the
        // parcel is recycled only after marshall has copied its bytes out.
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        // The receiver records the triggering location's coordinates and time, as the expected
        // JSON in the first test shows.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return new Intent(context, GeofencesReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    /** Hands the receiver the transition and waits for its worker thread to rewrite geofences.json. */
    static void receive(Context context, Intent transition) {
        // String.valueOf keeps the comparison working even if getData returns null.
        String before = String.valueOf(JsonController.getData(context, "geofences.json"));
        new GeofencesReceiver().onReceive(context, transition);
        // The wait ends on any change to the file's text, so a transition that left the file as it
        // was would never end it.
        AppStart.waitFor(() -> !before.equals(String.valueOf(JsonController.getData(context, "geofences.json"))));
    }

    @Test
    public void aTransitionIsRecordedInGeofencesJson() {
        Application app = AppStart.processStart();
        // The time is set a day back so the record stays inside the sixty-day window that the
        // second test checks.
        long time = System.currentTimeMillis() - DAY;

        receive(app, transition(app, "101", Geofence.GEOFENCE_TRANSITION_ENTER, 52.529, 13.384, time));
        receive(app, transition(app, "101", Geofence.GEOFENCE_TRANSITION_EXIT, 52.531, 13.387, time + 600000));

        // Records keep their arrival order; transition 1 is Geofence's enter and 2 its exit, and
        // the coordinates and time come from the triggering location.
        assertEquals("[{\"id\":\"101\",\"lat\":52.529,\"lng\":13.384,\"time\":" + time + ",\"transition\":1},"
                        + "{\"id\":\"101\",\"lat\":52.531,\"lng\":13.387,\"time\":" + (time + 600000) + ",\"transition\":2}]",
                JsonController.getData(app, "geofences.json"));
    }

    @Test
    public void recordsSixtyDaysOldAreDroppedWhenTheNextIsRecorded() {
        Application app = AppStart.processStart();
        long now = System.currentTimeMillis();
        // The old record is sixty days and one minute old and the kept one sixty days less one
        // hour, so the sixty-day cutoff lies between them.
        JsonController.saveData(app, "[{\"id\":\"old\",\"lat\":52.5,\"lng\":13.4,\"time\":" + (now - 60 * DAY - 60000) + ",\"transition\":1},"
                + "{\"id\":\"kept\",\"lat\":52.5,\"lng\":13.4,\"time\":" + (now - 60 * DAY + 3600000) + ",\"transition\":2}]", "geofences.json");

        // Recording a new transition is what triggers the pruning.
        receive(app, transition(app, "111", Geofence.GEOFENCE_TRANSITION_ENTER, 52.529, 13.401, now));

        // getGeofencesType reads the file back as collectors: the old record is gone, the kept one
        // stays first and the new one follows.
        ArrayList<GeofencesCollector> records = WNGeofence.getGeofencesType(app, "geofences.json");
        assertEquals(2, records.size());
        assertEquals("kept", records.get(0).getGeofence().get("id"));
        assertEquals("111", records.get(1).getGeofence().get("id"));
    }
}
