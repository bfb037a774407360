/*
 * Registers the device for geofences fetched from the backend around a given position, and uploads
 * locally recorded geofence data. addGeofences fetches the fence list on a background task and
 * passes it to startGeofenceMonitoring. That method rebuilds mGeofenceList and registers it with
 * one cached PendingIntent aimed at GeofencesReceiver. removeAddGeofences unregisters everything
 * tied to that same PendingIntent and can then run the fetch again, so removal always comes before
 * re-adding. The static sendInternalGeofences reads geofences.json, posts its entries, and on
 * success rewrites the file under a lock on JsonController.class.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNGeofence {
    private static String LOG_TAG = "sollazoGeofence";
    /**
     * The centre used when asking the backend for nearby geofences, taken from the constructor
     * array.
     */
    private double lat, lng;
    private ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;
    private GeofencingClient geofencingClient;
    private Activity activity;
    /**
     * Stays 0 until a registration succeeds, then holds the WDate.getCurrentTimeMillis value at
     * that moment.
     */
    public long geofenceRegisterTime = 0;

    public WNGeofence(Activity activity, double[] locationArray) {
        // With a null argument every field stays unset. Otherwise locationArray must hold at least
        // two values, latitude at index 0 and longitude at index 1.
        if (activity == null || locationArray == null) return;
        this.activity = activity;
        geofencingClient = LocationServices.getGeofencingClient(activity);
        lat = locationArray[0];
        lng = locationArray[1];
        mGeofenceList = new ArrayList<>();
    }

    public void removeAddGeofences(boolean addNewList) {
        try {
            // Removal matches registrations by PendingIntent. Reusing the cached one from
            // getGeofencePendingIntent is what makes this remove the fences added earlier.
            geofencingClient.removeGeofences(getGeofencePendingIntent()).addOnSuccessListener(activity, aVoid -> {
                Log.d(LOG_TAG, "Geofences were successfully removed");
                if (addNewList) {
                    addGeofences();
                }
            }).addOnFailureListener(activity, e -> {
                Log.d(LOG_TAG, "Geofences were not successfully removed");
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void addGeofences() {
        // doInBackground makes the network call on a worker thread, and onPostExecute parses the
        // response on the main thread before registering anything.
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                APIClient client = new APIClient(null, activity);
                return client.getGeofences(lat, lng);
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                try {
                    WObjects wObjects = new WObjects();
                    if (response != null) {
                        if (response.getBoolean("success")) {
                            JSONArray geofencesArray = response.getJSONArray("items");
                            ArrayList<GeofenceList> geofenceLists = new ArrayList<>();
                            // An empty items array returns here, so startGeofenceMonitoring is not
                            // called and mGeofenceList keeps its previous contents.
                            if (geofencesArray.length() == 0) return;
                            for (int i = 0; i < geofencesArray.length(); i++) {
                                JSONObject geofenceObject = geofencesArray.getJSONObject(i);
                                GeofenceList geofenceList = new GeofenceList();
                                geofenceList.setId(geofenceObject.getString("id"));
                                geofenceList.setLat(geofenceObject.getJSONObject("center").getDouble("lat"));
                                geofenceList.setLng(geofenceObject.getJSONObject("center").getDouble("lng"));
                                // The radius is read as an int number of metres and becomes the
                                // circle radius in populateGeofenceList.
                                geofenceList.setRadiusInMeters(geofenceObject.getInt("radius"));
                                // expiration is optional in each item and is read only when isItem
                                // reports it present.
                                if (wObjects.isItem(geofenceObject, "expiration")) {
                                    geofenceList.setExpiration(geofenceObject.getLong("expiration"));
                                }
                                geofenceLists.add(geofenceList);
                            }

                            startGeofenceMonitoring(geofenceLists);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "Get geofences failed");
                }
            }
        }.execute();
    }

    public void startGeofenceMonitoring(ArrayList<GeofenceList> geofenceLists) {
        try {
            // mGeofenceList is replaced before the permission check, even when nothing gets
            // registered.
            populateGeofenceList(geofenceLists);
            if (!DeviceAttributes.isFineLocationApproved(activity)) return;
            // Registering needs location permission, which was checked just above. A
            // SecurityException is still caught, and the register time changes only in the success
            // listener.
            geofencingClient.addGeofences(getGeofenceRequest(), getGeofencePendingIntent()).addOnSuccessListener(activity, aVoid -> {
                geofenceRegisterTime = WDate.getCurrentTimeMillis();
                Log.i(LOG_TAG, "Geofences were successfully added");
            }).addOnFailureListener(activity, e -> {
                Log.e(LOG_TAG, "Geofences were not successfully added: " + e.getLocalizedMessage());
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void populateGeofenceList(ArrayList<GeofenceList> geofenceLists) {
        // Clearing first means the list always mirrors the latest input and never gathers
        // duplicates across calls.
        mGeofenceList.clear();
        for (int i = 0; i < geofenceLists.size(); i++) {
            GeofenceList geofenceList = geofenceLists.get(i);
            // Each entry is a circle identified by the backend id that never expires and reports
            // both entering and leaving.
            mGeofenceList.add(new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(geofenceList.getId())
                    .setCircularRegion(
                            geofenceList.getLat(),
                            geofenceList.getLng(),
                            geofenceList.getRadiusInMeters()
                    )
                    /*
                     * Set the expiration duration of the geofence. Geofence object not
                     * expire
                     */
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());
        }
    }

    public long getGeofenceRegisterTime() {
        return geofenceRegisterTime;
    }

    /**
     * The JSON body is built on the calling thread, and only the network call and file rewrite run
     * on the new thread.
     */
    public static void sendInternalGeofences(Context context) {
        if (context == null) return;
        ArrayList<GeofencesCollector> geofencesCollector = getGeofencesType(context, "geofences.json");
        if (geofencesCollector == null) return;
        if (geofencesCollector.isEmpty()) {
            Log.i(LOG_TAG, "Geofences collection is empty");
            return;
        }

        ArrayList<Object> geofenceList = new ArrayList<>();
        // Only GeofencesCollector entries contribute; their getGeofence values form the list that
        // is sent and later matched.
        for (Object object : geofencesCollector) {
            if (object instanceof GeofencesCollector) {
                geofenceList.add(((GeofencesCollector) object).getGeofence());
            }
        }

        /* Build object */
        String jsonGeofence = new Gson().toJson(geofenceList);

        // The request runs on a plain thread, so the caller gets no callback and learns of the
        // result only through the log.
        Thread geofenceSyncThread = new Thread(() -> {
            APIClient apiClient = new APIClient(context);
            JSONObject response = apiClient.sendGeofences(jsonGeofence);

            try {
                if (response != null && response.getBoolean("success")) {
                    /* Drop the sent records from the sync file, keeping those recorded meanwhile */
                    synchronized (JsonController.class) {
                        // The file is read again inside the lock, because entries may have been
                        // recorded while the request was in flight. Only entries whose geofence
                        // equals one that was sent are dropped.
                        ArrayList<GeofencesCollector> stored = getGeofencesType(context, "geofences.json");
                        // contains relies on the equals of the geofence objects, so an entry is
                        // removed only when that equality matches a sent one.
                        stored.removeIf(geofence -> geofenceList.contains(geofence.getGeofence()));
                        JsonController.saveData(context, new Gson().toJson(stored), "geofences.json");
                    }
                    Log.i(LOG_TAG, "Geofences collection were sent successfully");
                } else {
                    Log.w(LOG_TAG, "Geofences collection were not sent successfully");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(LOG_TAG, "Geofences collection were not sent successfully");
            }
        });
        geofenceSyncThread.start();
    }

    /**
     * Deserializes the whole file into GeofencesCollector objects. When Gson returns null, an
     * empty list comes back, so callers get a non-null list.
     */
    public static ArrayList<GeofencesCollector> getGeofencesType(Context context, String fileName) {
        /* Load all geofences stored in the file */
        Type type = new TypeToken<ArrayList<GeofencesCollector>>() {
        }.getType();
        ArrayList<GeofencesCollector> geofencesCollector = new Gson().fromJson(JsonController.getData(context, fileName), type);
        return geofencesCollector == null ? new ArrayList<>() : geofencesCollector;
    }

    private GeofencingRequest getGeofenceRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence at registration gets an
        // enter event right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Created once and cached, so remove and add always use the same PendingIntent. Request code 0
     * with FLAG_UPDATE_CURRENT makes an equal Intent resolve to the same PendingIntent, with its
     * extras updated.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(activity, GeofencesReceiver.class);
        mGeofencePendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }
}
