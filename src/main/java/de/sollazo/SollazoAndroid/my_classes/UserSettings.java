/*
 * Keeps six on/off user preferences in a single String-to-Boolean map that is read through
 * SharedPreferencesController.getSettings("settings"). Each public getter and setter pair passes
 * its own tag to getSettingsStatus or setSettingsStatus. As a result, every read loads the whole
 * map and every write stores it back whole.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class UserSettings {
    /**
     * These strings are the keys inside the stored map, so renaming one makes any value saved
     * under the old key unreadable.
     */
    private final String AUTOMATIC_LOCATION_TAG = "automaticLocation";
    private final String IMG_RESOLUTIONS_TAG = "imgResolution";
    private final String FAVORITES_NOTIFICATION_TAG = "favoritesNotification";
    private final String ACTIONS_NOTIFICATION_TAG = "actionsNotification";
    private final String MISSING_DISTRIBUTOR_TAG = "missingDistributor";
    private final String GEOFENCE_TAG = "geofence";

    private SharedPreferencesController sharedPreferencesController;

    // Constructors
    public UserSettings(Activity activity) {
        sharedPreferencesController = new SharedPreferencesController(activity);
    }

    public UserSettings(Context context) {
        sharedPreferencesController = new SharedPreferencesController(context);
    }

    // Automatic location
    public boolean getAutomaticLocation() {
        return getSettingsStatus(AUTOMATIC_LOCATION_TAG);
    }

    public void setAutomaticLocation(boolean automaticLocation) {
        setSettingsStatus(AUTOMATIC_LOCATION_TAG, automaticLocation);
    }

    // Image resolution
    public boolean getImgResolutions() {
        return getSettingsStatus(IMG_RESOLUTIONS_TAG);
    }

    public void setImgResolutions(boolean imgResolutions) {
        setSettingsStatus(IMG_RESOLUTIONS_TAG, imgResolutions);
    }

    // Favorites notification
    public boolean getFavoritesNotification() {
        return getSettingsStatus(FAVORITES_NOTIFICATION_TAG);
    }

    public void setFavoritesNotification(boolean favoritesNotification) {
        setSettingsStatus(FAVORITES_NOTIFICATION_TAG, favoritesNotification);
    }

    // Actions notification
    public boolean getActionsNotification() {
        return getSettingsStatus(ACTIONS_NOTIFICATION_TAG);
    }

    public void setActionsNotification(boolean actionsNotification) {
        setSettingsStatus(ACTIONS_NOTIFICATION_TAG, actionsNotification);
    }

    // Missing distributor
    public boolean getMissingDistributor() {
        return getSettingsStatus(MISSING_DISTRIBUTOR_TAG);
    }

    public void setMissingDistributor(boolean missingDistributor) {
        setSettingsStatus(MISSING_DISTRIBUTOR_TAG, missingDistributor);
    }

    // Geofence
    public boolean getGeofence() {
        return getSettingsStatus(GEOFENCE_TAG);
    }

    public void setGeofence(boolean geofence) {
        setSettingsStatus(GEOFENCE_TAG, geofence);
    }

    // Methods: Settings
    // -------------------------------------------------------------

    // Generic method for all setting options
    private boolean getSettingsStatus(String key) {
        HashMap<String, Boolean> settings = getSettings();
        boolean status = true;
        // A key counts as unset only when the map holds no value for it. A stored false is
        // returned as false and is not replaced by the default.
        if(settings.get(key) != null) {
            status = settings.get(key);
        } else {
            // Unset automaticLocation defaults to false, all other settings to true
            if(key.equals(AUTOMATIC_LOCATION_TAG)) {
                status = false;
            }
        }
        return status;
    }

    // Generic method for all setting options
    private void setSettingsStatus(String key, boolean status) {
        // Read-modify-write: the full map is loaded, one key is replaced, and the whole map is
        // written back, so the other settings keep their stored values.
        HashMap<String, Boolean> settings = getSettings();
        settings.put(key, status);
        sharedPreferencesController.setSettings(settings);
    }

    // Generic method for all setting options
    private HashMap<String, Boolean> getSettings() {
        return sharedPreferencesController.getSettings("settings");
    }
    // -------------------------------------------------------------
}
