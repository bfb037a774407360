/*
 * Sends one tracking request off the main thread and hands the JSON response to the listener given
 * at construction. setActivity must be called before iniTracking, because each iniTracking call
 * builds a new APIClient from that activity.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Tracking sends the user tracking parameters
 */
public class Tracking {

    private OnTrackingListener onTrackingListener;
    private APIClient apiClient;
    private Activity activity;

    public final String TRACKING_LOG_TAG = "sollazoTracking";
    public static final String BV = "bv";
    public static final String PV = "pv";
    public static final String BC = "bc";

    public Tracking(OnTrackingListener onTrackingListener){
        this.onTrackingListener = onTrackingListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // Listener to the caller class
    public interface OnTrackingListener {
        void onPostTracking(JSONObject json);
    }

    public void iniTracking(final String tURL, final String pageNumber, final String type, final String bsid, final String ts){

       apiClient = new APIClient(null, activity);

       // doInBackground runs apiClient.tracking on a worker thread, and onPostExecute passes its
       // result to the listener on the main thread.
       new AsyncTask<String, String, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... args) {
                return apiClient.tracking(tURL, pageNumber, type, bsid, ts);
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                onTrackingListener.onPostTracking(json);
            }
        }.execute();
    }
}
