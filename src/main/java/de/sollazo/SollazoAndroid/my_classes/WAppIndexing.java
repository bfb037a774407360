package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import java.util.HashMap;

/**
 * Reports a list screen to App Indexing as a view of its web page, built from the "title" and
 * "webUrl" meta tags of WObjects.getMetaIndex. With no meta tags (the feed is not flagged
 * metaIndex) nothing is reported.
 */
public class WAppIndexing {

    private Activity activity;
    private HashMap<String, String> metaTags;

    public WAppIndexing(Activity activity, HashMap<String, String> metaTags) {
        this.activity = activity;
        this.metaTags = metaTags;
    }

    public void startAppIndexing() {
        if (metaTags == null) return;
        FirebaseUserActions.getInstance(activity).start(getAction());
    }

    public void stopAppIndexing() {
        if (metaTags == null) return;
        FirebaseUserActions.getInstance(activity).end(getAction());
    }

    private Action getAction() {
        return Actions.newView(metaTags.get("title"), metaTags.get("webUrl"));
    }
}
