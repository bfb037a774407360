/*
 * Builds a Google API client for the location service as soon as it is constructed and connects it
 * straight away. Once connected, it reads the last known fix, but only if fine-location permission
 * is granted. Depending on its flags, it also starts high-accuracy updates and stores the
 * coordinates in LocationUtilities. Every connection outcome is passed on to the owning activity
 * through ConnectionCallbacks.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * this class connects (GoogleApiClient) to the location service and calls back with the result
 */
public class CurrentLocation implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * The activity must implement this. Each method mirrors one client callback, and onConnected
     * may receive a null location.
     */
    public interface ConnectionCallbacks{
        void onConnected(Location location);

        void onConnectionSuspended();

        void onConnectionFailed();
    }

    private Activity activity;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private boolean locationUpdate = false;
    private boolean setContentLocation = true; // defines whether the global member variables inside LocationUtilities are set as soon as we get the location
    private ConnectionCallbacks connectionCallbacks;


    public CurrentLocation (Activity activity, boolean locationUpdate, boolean setContentLocation){
        this.activity = activity;
        this.locationUpdate = locationUpdate;
        // The cast throws ClassCastException here if the activity does not implement
        // CurrentLocation.ConnectionCallbacks.
        this.connectionCallbacks = (ConnectionCallbacks) activity;
        this.setContentLocation = setContentLocation;

        // All fields are assigned before this call because onConnected reads locationUpdate,
        // setContentLocation and connectionCallbacks once the connection completes.
        ini();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location location = null;

        // Without fine-location permission, no lookup or update request is made, and the callback
        // receives null.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED){
                // Returns null when the provider has no cached fix.
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (locationUpdate)
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
       if (location != null && setContentLocation)
            LocationUtilities.setLatLong(location.getLatitude(), location.getLongitude());

        // Called after every successful connection, even when no location was obtained.
        connectionCallbacks.onConnected(location);
    }

    @Override
    public void onConnectionSuspended(int i) {
        connectionCallbacks.onConnectionSuspended();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connectionCallbacks.onConnectionFailed();
    }

    public void ini() {
        googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // locationRequest stays null unless locationUpdate is set, and onConnected uses it only in
        // that case. Intervals are in milliseconds: about every 10 s, never faster than every 5 s.
        if (locationUpdate)
            locationRequest = LocationRequest.create().setInterval(10000).setFastestInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        connect();
    }


    @Override
    public void onLocationChanged(Location location) {
        // not used
    }

    public GoogleApiClient getGoogleApiClient(){
        return googleApiClient;
    }

    /**
     * These wrappers do nothing while the client is null; ini assigns it before its own connect
     * call.
     */
    public void connect() {
        if (googleApiClient != null)
            googleApiClient.connect();
    }
    public void reconnect() {
        if (googleApiClient != null)
            googleApiClient.reconnect();
    }
    public void disconnect() {
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }


}
