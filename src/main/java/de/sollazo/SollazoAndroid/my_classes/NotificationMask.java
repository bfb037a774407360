/*
 * Takes a notification bit mask and spreads it into local settings. setUniversalNotificationMask
 * stores the raw integer under the key notificationMask, and setNotificationTypeStatus turns each
 * known bit into a boolean user setting. Both read the mask given at construction, and callers run
 * them one after the other.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import java.util.HashMap;

public class NotificationMask {

    public static final int NONE = 0;
    public static final int FAVORITES = 1;
    public static final int OFFERS_ACTIONS = 2;
    private Activity activity;
    private int notificationMask;

    public NotificationMask(Activity activity, int notificationMask) {
        this.activity = activity;
        this.notificationMask = notificationMask;
    }

    public void setUniversalNotificationMask() {
        HashMap<String, Integer> notificationMaskItem = new HashMap<>();
        notificationMaskItem.put("notificationMask", this.notificationMask);
        SharedPreferencesController sharedPreferencesController = new SharedPreferencesController(this.activity);
        sharedPreferencesController.setNotificationMask(notificationMaskItem);
    }

    public void setNotificationTypeStatus() {
        UserSettings userSettings = new UserSettings(this.activity);

        /* FAVORITES: flag 1 */
        if ((this.notificationMask & FAVORITES) != NONE)
            userSettings.setFavoritesNotification(true);
        else
            userSettings.setFavoritesNotification(false);

        /* OFFERS/ACTIONS: flag 2 */
        if ((this.notificationMask & OFFERS_ACTIONS) != NONE)
            userSettings.setActionsNotification(true);
        else
            userSettings.setActionsNotification(false);
    }

}
