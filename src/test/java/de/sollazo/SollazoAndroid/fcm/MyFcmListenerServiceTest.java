/*
 * Tests the FCM listener service under Robolectric. A pushed message must become a posted
 * notification. Tapping it leads either through LaunchDeepLink to a deep-link Splash start, or
 * straight to Splash with an action. A new token must flag the next main screen to register again,
 * and a full app start must create both notification channels. ShadowInstanceId, installed through
 * @Config for every test in the class, answers token queries with a completed task holding
 * "token-2". The receive helper builds a fresh service for each message and reads back the
 * notification held under id 0.
 */
package de.sollazo.SollazoAndroid.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.activities.LaunchDeepLink;
import de.sollazo.SollazoAndroid.activities.SplashActivity;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFcmListenerServiceTest.ShadowInstanceId.class)
public class MyFcmListenerServiceTest {

    /** What Play services would answer for the device's token (they are absent here). */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId {
        /**
         * Replaces FirebaseInstanceId.getInstanceId; Tasks.forResult returns an already completed
         * task, so the result is available at once with no background work.
         */
        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() {
                    return "iid";
                }

                // Equal to the token passed to onNewToken in the registration test, so the
                // pushDeviceToken checked there is the same value however the app obtains it.
                public String getToken() {
                    return "token-2";
                }
            });
        }
    }

    private static Notification receive(Application app, RemoteMessage message) {
        // create() runs the service's onCreate before onMessageReceived; a new service per call
        // keeps state from carrying between messages.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
        // Reads the notification the shadow NotificationManager holds under id 0; the tests below
        // expect each message to be posted there.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheLinkOrTheActionTarget() {
        Application app = AppStart.processStart();

        // A data-only message: title, body, channel and universalURL all arrive as data keys, and
        // the URL carries a host, a path and a page query parameter.
        Notification link = receive(app, new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Neue Prospekte").addData("body", "Frischmarkt: Wochenangebote")
                .addData("android_channel_id", WNotificationChannel.CHANNEL_ID_PROMOTION)
                .addData("universalURL", "https://www.shop.example/brochure/1001?page=2").build());
        assertEquals("Neue Prospekte", link.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Frischmarkt: Wochenangebote", link.extras.getString(Notification.EXTRA_TEXT));
        // Checked against the literal id, so a changed constant value would fail here.
        assertEquals("channel_promotion", link.getChannelId());
        // getSavedIntent reads the Intent wrapped by the notification's PendingIntent without
        // firing it.
        Intent tap = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals(LaunchDeepLink.class.getName(), tap.getComponent().getClassName());
        // LaunchDeepLink hands the split link on to Splash as a deep-link start
        AppStart.start(tap);
        // Pops the activity that LaunchDeepLink started while it ran.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("deepLink", false));
        assertEquals("www.shop.example /brochure/1001 2",
                splash.getStringExtra("host") + " " + splash.getStringExtra("path") + " " + splash.getStringExtra("page"));

        // without a link, the action target goes to Splash; the notification payload gives the title
        Bundle message = new Bundle();
        // In the FCM bundle format, gcm.n.e set to 1 flags a notification payload, whose title is
        // read from gcm.notification.title rather than from a data key.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "Deine Favoriten");
        // Expected back unchanged as the "action" extra of the Splash intent below.
        message.putString("actionTarget", "8");
        message.putString("android_channel_id", WNotificationChannel.CHANNEL_ID_FAVORITE);
        Notification action = receive(app, new RemoteMessage(message));
        assertEquals("Deine Favoriten", action.extras.getString(Notification.EXTRA_TITLE));
        tap = shadowOf(action.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("8", tap.getStringExtra("action"));

        // a message that names no channel goes to the promotion channel, as Android posts none without one
        Notification plain = receive(app, new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Neue Prospekte").build());
        assertEquals(WNotificationChannel.CHANNEL_ID_PROMOTION, plain.getChannelId());
    }

    @Test
    public void newTokenMakesTheNextMainScreenRegisterAgain() {
        Application app = AppStart.processStart();
        // The flag is set false first, so a true read afterwards can only come from onNewToken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("callOnce", false).commit();

        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-2");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("callOnce", false));

        // Clearing the recorded requests means the match below can only be a request made after
        // the token change.
        StubBackend.RECEIVED.clear();
        AppStart.startMain();
        // Waits until the main screen consumes the flag by writing false; the default true keeps
        // the wait going while the key is absent.
        AppStart.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("callOnce", true));
        // The request must both hit the registration endpoint and carry the new token as
        // pushDeviceToken.
        assertTrue(StubBackend.RECEIVED.stream().anyMatch(r -> r.contains("/api/user/registerPushNotification?") && r.contains("pushDeviceToken=token-2")));
    }

    @Test
    public void theStartCreatesThePromotionAndFavouriteChannels() {
        // A full launcher start is used, not processStart, because the channels are expected to be
        // created by the app's start.
        Application app = AppStart.start(AppStart.launcherIntent()).get().getApplication();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each channel id is checked against its user-visible name.
        assertEquals("Angebote", manager.getNotificationChannel("channel_promotion").getName().toString());
        assertEquals("Favoriten", manager.getNotificationChannel("channel_favorite").getName().toString());
    }
}
