package de.sollazo.SollazoAndroid.my_classes;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers and removes geofences through the Play services GeofencingApi on behalf of one
 * activity. All geofences share a single PendingIntent to GeofenceTransitionsIntentService.
 */
public class WGeofence {

    private static String LOG_TAG = "Geofence";

    private Activity activity;
    private GoogleApiClient googleApiClient;
    /**
     * The geofences of the latest request: every populateGeofenceList call replaces them.
     */
    private ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;

    /**
     * Stays 0 until an add succeeds. It is set in the result callback.
     */
    public long geofenceRegisterTime = 0;

    public WGeofence(Activity activity, GoogleApiClient googleApiClient) {
        this.activity = activity;
        this.googleApiClient = googleApiClient;
        mGeofenceList = new ArrayList<Geofence>();
    }

    /**
     * The list is filled before the checks, even when nothing is registered.
     * Registration happens only with fine location granted and the client connected. Otherwise
     * this silently does nothing. SecurityException covers permission being revoked between the
     * check and the call.
     */
    public void startGeofenceMonitoring(ArrayList<GeofenceList> geofenceList) {
        try {
            populateGeofenceList(geofenceList);

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && googleApiClient.isConnected()) {

                LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        // The GeofenceRequest object.
                        getGeofencingRequest(),
                        // A pending intent that that is reused when calling removeGeofences(). This
                        // pending intent is used to generate an intent when a matched geofence
                        // transition is observed.
                        getGeofencePendingIntent()
                ).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            geofenceRegisterTime = WDate.getCurrentTimeMillis();
                            Log.d(LOG_TAG, "SuccessFully added geofence");
                        } else {
                            Log.d(LOG_TAG, "Failed to add geofence " + status.getStatus());
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void populateGeofenceList(ArrayList<GeofenceList> geofenceList) {
        mGeofenceList.clear();
        for (int i = 0; i < geofenceList.size(); i++) {
            GeofenceList geof = geofenceList.get(i);

            // A responsiveness of 1000 ms allows alerts to be delayed up to about one second.
            mGeofenceList.add(new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(geof.getId())

                    .setCircularRegion(
                            geof.getLat(),
                            geof.getLng(),
                            geof.getRadiusInMeters()
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    // Set the transition types of interest. Alerts are only generated for these
                    // transition. We track entry and exit transitions.
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    // Create the geofence.
                    .build());
        }
    }

    public void doGeofences(final double lat, final double lng) {
        // The server fetch runs in the background. onPostExecute runs on the main thread, which
        // builds the list and starts monitoring there.
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... param) {
                return new APIClient(null, activity).getGeofences(lat, lng);
            }

            @Override
            protected void onPostExecute(JSONObject output) {
                // One malformed item throws and aborts the whole batch, so none of the items are
                // registered.
                try {
                    WObjects wobjects = new WObjects();
                    if (output != null && output.getBoolean("success")) {
                        JSONArray items = output.getJSONArray("items");
                        ArrayList<GeofenceList> geofenceList = new ArrayList<GeofenceList>();
                        // An empty "items" array registers nothing and leaves existing geofences
                        // in place.
                        if (items.length() != 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject geof = items.getJSONObject(i);
                                GeofenceList g = new GeofenceList();
                                g.setId(geof.getString("id"));
                                g.setLat(geof.getJSONObject("center").getDouble("lat"));
                                g.setLng(geof.getJSONObject("center").getDouble("lng"));
                                g.setRadiusInMeters(geof.getInt("radius"));
                                // "expiration" is optional in each item.
                                if (wobjects.isItem(geof, "expiration")) {
                                    g.setExpiration(geof.getLong("expiration"));
                                }
                                geofenceList.add(g);
                            }
                            startGeofenceMonitoring(geofenceList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "Failed to get geofences");
                }
            }
        }.execute();
    }

    /**
     * Removes every geofence tied to the shared PendingIntent, then optionally fetches new ones.
     * The refetch runs whether removal succeeded or failed. If the client is not connected,
     * neither step runs.
     */
    public void removeGeofences(final boolean doGeofence, final double lat, final double lng) {
        if (googleApiClient.isConnected()) {
            try {
                LocationServices.GeofencingApi.removeGeofences(
                        googleApiClient,
                        // This is the same pending intent that was used in addGeofences().
                        getGeofencePendingIntent()
                ).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(@NonNull Status status) {
                        String resultString = "";
                        if (status.isSuccess()) {
                            resultString = "SuccessFully removed geofences";
                        } else {
                            resultString = "Failed to remove geofences";
                        }

                        if (doGeofence) {
                            // A zero latitude or longitude is treated as no position, so the
                            // refetch is skipped.
                            if (lat != 0 && lng != 0) {
                                doGeofences(lat, lng);
                            }
                        }

                        Log.d(LOG_TAG, resultString);
                    }
                });
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns 0 until a registration has succeeded.
     */
    public long getGeofenceRegisterTime() {

        return geofenceRegisterTime;
    }


    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);


        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();

    }

    /**
     * removeGeofences must pass a PendingIntent equal to the one given to addGeofences. The same
     * service component with request code 0 makes the system return an equal PendingIntent on each
     * call.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        PendingIntent mGeofencePendingIntent;
        if (this.mGeofencePendingIntent != null) {
            return this.mGeofencePendingIntent;
        } else {
            Intent intent = new Intent(activity, GeofenceTransitionsIntentService.class);
            // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
            // calling addGeofences() and removeGeofences().
            mGeofencePendingIntent = PendingIntent.getService(activity, 0, intent, PendingIntent.
                    FLAG_UPDATE_CURRENT);
        }

        return mGeofencePendingIntent;
    }
}
