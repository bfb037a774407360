/*
 * Checks and requests location permission for an Activity. checkLocationPermission returns one of
 * three codes: the fine-location check failed, foreground-only access, or background access
 * granted. By default it also asks for permissions whenever background access is missing; passing
 * false to the two-argument constructor turns that request off. The result of a request reaches
 * the activity's onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SystemPermission {

    private Activity activity;
    /**
     * True unless the constructor turns it off.
     */
    private boolean showPermissionDialog = true;

    public static final int LOCATION_PERMISSION_NO_GRANTED = 1;
    public static final int BACKGROUND_PERMISSION_GRANTED = 2;
    public static final int FOREGROUND_PERMISSION_GRANTED = 3;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public SystemPermission (Activity activity){
       this.activity = activity;
    }

    public SystemPermission (Activity activity, boolean showPermissionDialog){
        this.activity = activity;
        this.showPermissionDialog = showPermissionDialog;
    }

    /**
     * Background access counts only after DeviceAttributes.isFineLocationApproved passes, so the
     * background check never runs without it.
     */
    public int checkLocationPermission(){

        if(DeviceAttributes.isFineLocationApproved(activity)){
            boolean backgroundLocationGranted = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if(backgroundLocationGranted){
                return BACKGROUND_PERMISSION_GRANTED;
            } else {
                if(showPermissionDialog) showPermissionDialog();
                return FOREGROUND_PERMISSION_GRANTED;
            }

        } else {
            if(showPermissionDialog) showPermissionDialog();
            return LOCATION_PERMISSION_NO_GRANTED;
        }
    }

    public void showPermissionDialog(){

        // Asks for fine and background location together in one request.
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                REQUEST_CODE_ASK_PERMISSIONS);
    }

}
