/*
 * Registers the app's notification channels with the system on Android 8 and later, where a
 * notification needs a channel to be posted. make() creates the promotion and favorite channels
 * from string resources with default importance, the primary color as light color and a fixed
 * vibration pattern. The NotificationManager is fetched lazily and cached in the instance. On
 * older versions every call does nothing.
 */
package de.sollazo.SollazoAndroid.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import de.sollazo.SollazoAndroid.R;

public class WNotificationChannel {

    public static final String CHANNEL_ID_PROMOTION = "channel_promotion";
    public static final String CHANNEL_ID_FAVORITE = "channel_favorite";
    public static final String CHANNEL_ID_STORE = "channel_store";

    private Context context;
    private NotificationManager manager;

    public WNotificationChannel(Context context) {
        this.context = context;
    }

    /**
     * Call this before any notification is posted to these channel ids. Creating an id that
     * already exists does not duplicate the channel.
     */
    public void make() {
        createChannel(CHANNEL_ID_PROMOTION, R.string.ntf_channel_promotions_title, R.string.ntf_channel_promotions_description);
        createChannel(CHANNEL_ID_FAVORITE, R.string.ntf_channel_favorites_title, R.string.ntf_channel_favorites_description);
    }

    /**
     * Caches the manager after the first lookup so that both channels created by make() share one
     * system service reference.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private void createChannel(String channelId, int title, int description) {
        // Channels exist only from API 26 (O). Below that, the method returns without effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, context.getString(title), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(context.getString(description));
            mChannel.setLightColor(context.getColor(R.color.colorPrimary));
            // The values are millisecond durations that alternate off and on, starting with off:
            // wait 100, vibrate 200, wait 300, vibrate 400.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
            getManager().createNotificationChannel(mChannel);
        }
    }
}
