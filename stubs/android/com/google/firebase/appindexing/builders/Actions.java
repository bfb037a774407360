// Stand-in for the app indexing service (Firebase App Indexing), which no registry serves: builds a view action.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {

    public static Action newView(String name, String url) {
        return new Action() {
            @Override
            public String toString() {
                return name + " " + url;
            }
        };
    }
}
