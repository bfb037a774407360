/*
 * Manages showing the location dialog fragment for an activity, reusing one already attached under
 * the tag geolocationDialogFragment before creating a new one. appFinish is passed to the fragment
 * when it is created, and in showDialog it also makes the dialog non-cancelable.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;

public class LocationDialogManagement {

    private Activity activity;
    private boolean appFinish;
    private LocationDialogFragment locationDialogFragment;

    public LocationDialogManagement(Activity activity, boolean appFinish) {
        this.activity = activity;
        this.appFinish = appFinish;

        // Looking up the tag first prevents a second dialog when the fragment manager still holds
        // one after the activity was recreated.
        locationDialogFragment = (LocationDialogFragment) activity.getFragmentManager().findFragmentByTag("geolocationDialogFragment");
        if(locationDialogFragment == null) {
            locationDialogFragment = LocationDialogFragment.newInstance(appFinish, false);
        }
    }

    public boolean getAppFinish() {
        return appFinish;
    }

    public LocationDialogFragment getLocationDialogFragment() {
        return locationDialogFragment;
    }

    public void showDialog() {
        
        // Nothing is shown once the activity is finishing.
        if(activity.isFinishing()) {
            return;
        }

        if(this.appFinish) {
            locationDialogFragment.setCancelable(false);
        }
        // The visibility check keeps the same fragment from being shown again while it is already
        // on screen.
        if(locationDialogFragment != null && !locationDialogFragment.isVisible()) {
            locationDialogFragment.show(activity.getFragmentManager(), "geolocationDialogFragment");
        }

    }



}
