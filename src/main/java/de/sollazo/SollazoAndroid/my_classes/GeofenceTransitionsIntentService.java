/*
 * Takes a geofence transition from Location Services on the IntentService worker, then reports an
 * enter or exit for the first triggering geofence to the server through APIClient on a separate
 * thread, stamped with the current time. When the server answers with success and a notification
 * object, putDataDependingTarget builds the SplashActivity intent the notification opens, and
 * notification posts it. The server's notification id serves both as the PendingIntent request
 * code and as the notification ID.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for geofence transition changes.
 * <p/>
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Creates a notification
 * as the output.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Also names the IntentService worker thread through super(TAG).
     */
    public static final String TAG = "GeofenceService";

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Events that report an error are dropped without logging.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Test that there's no error
        if (!geofencingEvent.hasError()) {
            // Get the transition type.
            final int transition = geofencingEvent.getGeofenceTransition();
            // Only the first triggering geofence is reported; other fences in the same event are
            // not sent.
            Geofence geofence = geofencingEvent.getTriggeringGeofences().get(0);
            final String requestID = geofence.getRequestId();

            // The server call runs on its own thread, so onHandleIntent returns as soon as the
            // thread is started.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String log = "";
                    // Stays null for any transition other than enter or exit, which leads to the
                    // failure log below.
                    JSONObject output = null;

                    APIClient apiClient = new APIClient(getApplicationContext());

                    // One timestamp is taken when the thread runs and passed as a string to
                    // whichever call is made.
                    String ts = String.valueOf(WDate.getCurrentTimeMillis());
                    // Only enter and exit transitions are reported.
                    switch (transition) {
                        case Geofence.GEOFENCE_TRANSITION_ENTER:
                            log = "Entering geofence - " + requestID;
                            output = apiClient.didEnter(requestID, ts);
                            break;

                        case Geofence.GEOFENCE_TRANSITION_EXIT:
                            log = "Exiting geofence - " + requestID;
                            output = apiClient.didExit(requestID, ts);
                            break;
                    }

                    try {
                        // The null check short-circuits before getBoolean; a response without
                        // "success" throws JSONException and is caught below.
                        if (output != null && output.getBoolean("success")) {
                            Log.d(TAG, log);
                            WObjects wObjects = new WObjects();
                            JSONObject data = output.getJSONObject("data");
                            if (wObjects.isItem(data, "notification")) {
                                JSONObject notification = data.getJSONObject("notification");
                                // actionTarget decides which extras putDataDependingTarget adds; a
                                // missing title, text, id or required target field aborts with
                                // JSONException and no notification is shown.
                                int actionTarget = notification.getInt("actionTarget");
                                notification(notification.getString("title"), notification.getString("text"), putDataDependingTarget(actionTarget, notification), notification.getInt("id"));
                            }
                        } else {
                            Log.d(TAG, "failed didEnter or didExit");
                        }
                    } catch (JSONException e) {
                        // JSON errors are only printed; nothing is retried.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    private Intent putDataDependingTarget(int actionTarget, JSONObject notification) throws JSONException {

        // The flags start SplashActivity in a fresh task and clear any existing task of the app
        // when the notification is tapped.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        switch (ActionTarget.Actions.fromInt(actionTarget)) {
            case DISTRIBUTOR_VIEW:
                JSONObject contentLocation = notification.getJSONObject("contentLocation");
                JSONObject distributor = notification.getJSONObject("distributor");

                intent.putExtra("action", String.valueOf(actionTarget));
                // Readers get these values by position: index 0 is lat, 1 is lng, 2 is the
                // distributor name, and 3 is its id.
                intent.putExtra("actionData", new String[]{
                        contentLocation.getString("lat"),
                        contentLocation.getString("lng"),
                        distributor.getString("name"),
                        distributor.getString("id")
                });
                // For any other target the intent carries no extras.
                break;
        }

        return intent;
    }

    private void notification(String title, String text, Intent intent, int notificationID) {
        // With FLAG_UPDATE_CURRENT, a second notification with the same id, say 5, replaces the
        // extras of the existing PendingIntent, so the first notification also opens the newer
        // data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later the notification is shown only if the "channel_store" channel
        // exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_store")
                .setSmallIcon(R.mipmap.ic_status_bar)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an ID already on screen replaces that notification instead of adding a new
        // one.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

}
