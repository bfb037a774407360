/*
 * Records geofence transitions reported by Play services location in a history file. onReceive
 * decodes the GeofencingEvent and takes the transition and the first triggering geofence's request
 * ID. A new thread then logs the transition and appends an entry with the time and coordinates to
 * geofences.json. Before saving the list back, it drops entries that are 60 or more days old. The
 * context field is set on every onReceive, and notificationTest builds its notification from it.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.SplashActivity;

import java.util.ArrayList;
import java.util.Date;

public class GeofencesReceiver extends BroadcastReceiver {

    public static final String TAG = "GeofenceReceiver";

    private Context context;

    @Override
    public void onReceive(Context context, final Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        this.context = context;

        // An event that carries an error is dropped without writing anything.
        if(!geofencingEvent.hasError()) {

            int transition = geofencingEvent.getGeofenceTransition();
            // Only the first triggering geofence is recorded, even when one event reports several.
            final String geofenceId = geofencingEvent.getTriggeringGeofences().get(0).getRequestId();

            // The file work runs on a separate thread so that onReceive returns quickly. The
            // lambda captures the transition, geofenceId and the event.
            Thread thread = new Thread(() -> {

                switch(transition) {

                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        Log.i(TAG, "Entering geofence - " + geofenceId);
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        Log.i(TAG, "Exiting geofence - " + geofenceId);
                        break;
                    default:
                        // Dwell and any other transition log an empty message but are still
                        // written to the file with their code.
                        Log.i(TAG, "");
                        break;
                }

                String lat_lng = geofencingEvent.getTriggeringLocation().getLatitude() + " - " + geofencingEvent.getTriggeringLocation().getLongitude();
                // The entry's time is the fix time of the triggering location in epoch
                // milliseconds, and removeOldGeofences measures age against it.
                long millis = geofencingEvent.getTriggeringLocation().getTime();

                // The whole history is read from geofences.json, extended with one entry, pruned
                // and written back in full, under the file's lock so that no other writer's entry
                // is lost in between.
                synchronized (JsonController.class) {
                    ArrayList<GeofencesCollector> geofences = WNGeofence.getGeofencesType(context, "geofences.json");
                    GeofencesCollector geofence = new GeofencesCollector();
                    geofence.setTime(millis);
                    geofence.setLat(geofencingEvent.getTriggeringLocation().getLatitude());
                    geofence.setLng(geofencingEvent.getTriggeringLocation().getLongitude());
                    geofence.setId(geofenceId);
                    geofence.setTransition(transition);
                    geofences.add(geofence);

                    geofences = removeOldGeofences(geofences);

                    JsonController.saveData(context, new Gson().toJson(geofences), "geofences.json");
                }

            });
            thread.start();
        }
    }

    // drops entries that are 60 days old or older
    private ArrayList<GeofencesCollector> removeOldGeofences(ArrayList<GeofencesCollector> geofences) {

        ArrayList<GeofencesCollector> discardedGeofences = new ArrayList<>();
        Date date = new Date();

        for(GeofencesCollector geofence: geofences) {
            long sec = 1000;
            long min = 60;
            long hours = 60;
            long days = 24;
            // Integer division truncates to whole days. An entry 59 days and 23 hours old gives 59
            // and stays, while one 60 days old gives 60 and is dropped. A time in the future gives
            // a negative age and is kept.
            long range = (date.getTime()-geofence.getTime())/sec/min/hours/days;
            if(range >= 60) {
                discardedGeofences.add(geofence);
            }
        }

        // Entries are removed in a second loop, because removing inside the for-each over the same
        // list would throw ConcurrentModificationException.
        for(GeofencesCollector geofence: discardedGeofences) {
            geofences.remove(geofence);
        }

        // The list passed in is changed in place, and the same object is returned.
        return geofences;

    }

    private void notificationTest(String title, String body, int id) {

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task, replacing
        // any existing activity stack of the app.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using id as the request code keeps the pending intents for different ids apart.
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with the same id.
        PendingIntent intent = PendingIntent.getActivity(context, id, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "channel_store")
                        .setSmallIcon(R.mipmap.ic_status_bar)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Posting with the same id replaces an earlier notification that has that id.
            notificationManager.notify(id, notificationBuilder.build());
        }
    }


}
