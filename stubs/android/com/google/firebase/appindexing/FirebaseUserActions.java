// Stand-in for the app indexing service (Firebase App Indexing), which no registry serves: it accepts the user actions and does nothing.
package com.google.firebase.appindexing;

import android.content.Context;

public class FirebaseUserActions {

    private static FirebaseUserActions instance;

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
