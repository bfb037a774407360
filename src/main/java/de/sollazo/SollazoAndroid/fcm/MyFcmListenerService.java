/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. Title and body
 * come from the data payload first and fall back to the message's notification part. The tap
 * target depends on the payload: a universal URL opens LaunchDeepLink with its host, path and page
 * query, and otherwise SplashActivity opens, carrying the action target when one is sent. Every
 * message is posted under notification id 0 with pending-intent request code 0, so a new
 * notification replaces the one still shown. A token refresh only sets the "callOnce" preference
 * to true.
 */
package de.sollazo.SollazoAndroid.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.LaunchDeepLink;
import de.sollazo.SollazoAndroid.activities.SplashActivity;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    public static final String TAG = "WMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();

        String universalUrl = data.get("universalURL");
        String actionTarget = data.get("actionTarget");
        String actionTargetUrl = data.get("actionTargetURL");
        // A data value wins over the notification part, and null results only when both are
        // absent. For example, data body "Sale" with notification body "Offer" gives "Sale".
        String body = data.get("body") != null ? data.get("body") : notification != null ? notification.getBody() : null;
        String title = data.get("title") != null ? data.get("title") : notification != null ? notification.getTitle() : null;
        // Without a channel id the message goes to the promotion channel, since Android 8 and later
        // post no notification without a channel.
        String channelId = data.get("android_channel_id") != null ? data.get("android_channel_id") : WNotificationChannel.CHANNEL_ID_PROMOTION;

        // The arrays are positional: content is {title, body, channelId} and actions is
        // {actionTarget, actionTargetUrl}, matching the indexes sendNotification reads.
        sendNotification(new String[]{title, body, channelId}, universalUrl, new String[]{actionTarget, actionTargetUrl});
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // The preference is written with apply(), so it is saved asynchronously and the service
        // does not block on disk.
        editor.putBoolean("callOnce", true);
        editor.apply();
        Log.d(TAG, "New InstanceId generated");
    }


    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param content      title, body and channel id of the notification.
     * @param universalUrl deep link to open, or null.
     * @param actions      action target and action target URL.
     */
    private void sendNotification(String[] content, String universalUrl, String[] actions) {

        Intent intent;
        // A universal URL takes precedence over an action target. If the URL is null and the
        // target is "store", SplashActivity receives extra "action" = "store".
        if (universalUrl == null && actions[0] != null) {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("action", actions[0]);
        } else if (universalUrl == null) {
            intent = new Intent(this, SplashActivity.class);
        } else {
            Uri uri = Uri.parse(universalUrl);
            intent = new Intent(this, LaunchDeepLink.class);
            intent.putExtra("host", uri != null ? uri.getHost() : null);
            intent.putExtra("path", uri != null ? uri.getPath() : null);
            intent.putExtra("page", uri != null ? uri.getQueryParameter("page") : null);
        }

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK removes the
        // app's existing task, so the target activity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with this message's, so an older notification's tap also follows the newest
        // target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later, content[2] must name a channel that has already been created,
        // such as one registered by WNotificationChannel. BigTextStyle shows the full body when
        // the notification is expanded, and auto-cancel removes it once tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, content[2])
                        .setSmallIcon(R.mipmap.ic_status_bar)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(content[0])
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content[1]))
                        .setContentText(content[1])
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each call replaces the notification currently shown instead of
        // adding another one.
        if (notificationManager != null)
            notificationManager.notify(0, notificationBuilder.build());
    }

}
