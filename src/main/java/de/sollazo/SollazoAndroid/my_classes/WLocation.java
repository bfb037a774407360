/*
 * Asks the fused location provider once for the last known device location and reports the outcome
 * to a single listener. onFailure fires when fine-location permission is missing or no cached
 * location exists, so the listener should be set before getLocation is called.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class WLocation {
    private Activity activity;
    private OnLocation onLocation;

    public WLocation(Activity activity) {
        this.activity = activity;
    }

    public void getLocation() {
        if (activity == null) return;
        if (DeviceAttributes.isFineLocationApproved(activity)) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
            // The listener is bound to the activity's lifecycle. Only success is handled, and a
            // null location, meaning none is cached, becomes onFailure.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(activity, location -> {
                if (onLocation == null) return;
                if (location != null) {
                    onLocation.onSuccess(location);
                } else {
                    onLocation.onFailure();
                }
            });
        } else if (onLocation != null) {
            onLocation.onFailure();
        }
    }

    public void setOnLocationListeners(OnLocation onLocation) {
        this.onLocation = onLocation;
    }

    public interface OnLocation {
        void onSuccess(Location location);

        void onFailure();
    }
}
