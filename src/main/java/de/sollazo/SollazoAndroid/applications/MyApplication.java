package de.sollazo.SollazoAndroid.applications;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's Application class (manifest android:name). It keeps the one instance so screens can
 * reach the shared Firebase Analytics object.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Set in onCreate, which runs before any activity.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use and kept.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }
}
