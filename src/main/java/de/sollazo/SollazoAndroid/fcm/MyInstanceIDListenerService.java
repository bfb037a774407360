/*
 * Handles Firebase Instance ID token refreshes: onTokenRefresh asks Firebase for the current
 * token, sets a "callOnce" flag to true in the app's default shared preferences, and writes a
 * debug log line. That flag is the only state the handler leaves behind, and any code that reads
 * the same key from the default preferences sees it.
 */
package de.sollazo.SollazoAndroid.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.sollazo.SollazoAndroid.my_classes.APIClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is started when google play services decide to renew the InstanceID token
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    public static final String TAG = "WPushNotification";

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token.
        FirebaseInstanceId.getInstance().getToken();

        // apply() writes to disk asynchronously, so the refresh callback does not block, yet later
        // reads of these preferences in this process already return true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("callOnce", true);
        editor.apply();

        Log.d(TAG,"MyInstanceIDListenerService");
    }

    private void sendRegistrationToServer(final String refreshedToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String log = "MyInstanceIDListenerService refreshedToken";
                JSONObject output = new APIClient(getApplicationContext()).registerPushNotification(refreshedToken);
                try {
                    if(output != null && output.getBoolean("success")) {
                        log += " registered";

                        // stop creating
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("callOnce", true);
                        editor.apply();

                    }else{
                        log += " registered fail";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    log += " registered fail";
                }
                Log.d(TAG, log);
            }
        });
        thread.start();
    }
}
