// Stand-in for the app indexing service (Firebase App Indexing), which no registry serves: a user action.
package com.google.firebase.appindexing;

public interface Action {
}
