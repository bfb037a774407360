// Stand-in for the app indexing service (Firebase App Indexing), which no registry serves: it keeps the user actions started and not yet ended.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUserActions {

    /** The actions started and not yet ended, as "name url", for the tests to inspect. */
    public static final List<String> ACTIVE = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseUserActions instance;

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public void start(Action action) {
        ACTIVE.add(action.toString());
    }

    public void end(Action action) {
        ACTIVE.remove(action.toString());
    }
}
