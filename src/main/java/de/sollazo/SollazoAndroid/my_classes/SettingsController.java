/*
 * Binds settings switches to stored user settings. Each binder first shows the saved value, then
 * registers a listener. The local switches write UserSettings directly. The two notification
 * switches send a request on a new thread and save the mask the server returns through
 * NotificationMask. The geofence switch only forwards its state to the callback given at
 * construction.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;

import de.sollazo.SollazoAndroid.fragments.SettingsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsController {

    private UserSettings userSettings;
    private Activity activity;
    private SettingsFragment.SettingGeofenceCallback settingGeofenceCallback;

    public SettingsController(Activity activity, SettingsFragment.SettingGeofenceCallback settingGeofenceCallback) {
        this.userSettings = new UserSettings(activity);
        this.activity = activity;
        // setGeofence calls this callback on every toggle, so pass a non-null one when that binder
        // is used.
        if (settingGeofenceCallback != null)
            this.settingGeofenceCallback = settingGeofenceCallback;
    }

    /**
     * Automatic location
     */
    public void setAutomaticLocation(SwitchCompat automaticLocationSwitch) {
        // Setting the state before adding the listener keeps this initial value from firing it;
        // every binder but setGeofence follows this order.
        automaticLocationSwitch.setChecked(userSettings.getAutomaticLocation());
        automaticLocationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                userSettings.setAutomaticLocation(true);
            else
                userSettings.setAutomaticLocation(false);
        });
    }

    /**
     * Images resolutions
     */
    public void setImgResolutions(SwitchCompat imgResolutionsSwitch) {
        imgResolutionsSwitch.setChecked(userSettings.getImgResolutions());
        imgResolutionsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                userSettings.setImgResolutions(true);
            else
                userSettings.setImgResolutions(false);
        });
    }

    /**
     * Favorites
     */
    public void setFavoritesNotification(SwitchCompat favoritesNotificationSwitch, APIClient apiClient) {
        favoritesNotificationSwitch.setChecked(userSettings.getFavoritesNotification());
        favoritesNotificationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            // Each toggle starts its own thread, so replies to rapid toggles may finish in any
            // order. Local settings change only when a reply succeeds.
            new Thread(() -> {
                JSONObject response = null;
                if (b) /* SET NOTIFICATION (FAVORITES)*/
                    response = apiClient.setFavoritesNotification(NotificationMask.FAVORITES);
                else   /* UNSET NOTIFICATION (FAVORITES)*/
                    response = apiClient.unsetFavoritesNotification(NotificationMask.FAVORITES);

                try {
                    // data holds the full new mask, so both flags are rewritten from it, not only
                    // favorites. A null, failed or malformed reply changes no settings and leaves
                    // the switch where the user put it.
                    if (response != null && response.getBoolean("success")) {
                        NotificationMask notificationMask = new NotificationMask(this.activity,
                                response.getInt("data"));
                        notificationMask.setUniversalNotificationMask();
                        // These settings writes run on the background thread, not the main thread.
                        notificationMask.setNotificationTypeStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).start();
        });
    }

    /**
     * Actions
     */
    public void setActionsNotification(SwitchCompat actionsNotificationSwitch, APIClient apiClient) {
        actionsNotificationSwitch.setChecked(userSettings.getActionsNotification());
        actionsNotificationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            new Thread(() -> {
                JSONObject response = null;
                if (b)  /* SET NOTIFICATION (ACTIONS) */
                    response = apiClient.setActionNotification(NotificationMask.OFFERS_ACTIONS);
                else    /* UNSET NOTIFICATION (ACTIONS)*/
                    response = apiClient.unsetActionNotification(NotificationMask.OFFERS_ACTIONS);

                try {
                    if (response != null && response.getBoolean("success")) {
                        NotificationMask notificationMask = new NotificationMask(this.activity,
                                response.getInt("data"));
                        notificationMask.setUniversalNotificationMask();
                        notificationMask.setNotificationTypeStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).start();
        });
    }

    /**
     * Missing Distributors
     */
    public void setMissingDistributor(SwitchCompat reportMissingDistributorSwitch) {
        reportMissingDistributorSwitch.setChecked(userSettings.getMissingDistributor());
        reportMissingDistributorSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                userSettings.setMissingDistributor(true);
            else
                userSettings.setMissingDistributor(false);
        });
    }

    /**
     * Geofence
     */
    public void setGeofence(SwitchCompat geofenceNotification) {
        // Unlike the other binders, this does not load the switch state from stored settings, so a
        // setChecked made after this call also reaches the callback.
        geofenceNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                settingGeofenceCallback.onEnable(true, geofenceNotification);
            else
                settingGeofenceCallback.onEnable(false, geofenceNotification);
        });
    }

    public boolean getImgResolutionStatus() {
        return this.userSettings.getImgResolutions();
    }
}
