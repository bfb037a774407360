/*
 * Robolectric tests of what the app reports to Firebase Analytics. A shadow replaces two
 * FirebaseAnalytics methods and records each call as a string in a static list, which each test
 * clears after its setup so that earlier starts do not count. One test follows a menu tap to the
 * settings screen. The other starts the app twice to show that the stored opt-out reaches both
 * Firebase and the Google Analytics singleton.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.ShadowFirebaseAnalytics.class)
public class AnalyticsTest {

    /** Firebase Analytics, keeping what the app tells it (its upload to Google is absent here). */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static so that every shadow instance Robolectric creates writes into the one list the
         * test reads.
         */
        static final List<String> CALLS = new ArrayList<>();

        @Implementation
        public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
            CALLS.add(screenName + " " + screenClass);
        }

        @Implementation
        public void setAnalyticsCollectionEnabled(boolean enabled) {
            CALLS.add("collection " + enabled);
        }
    }

    @Test
    public void aScreenOpenedFromTheMenuIsReportedByItsName() {
        MainActivity main = AppStart.startMain().get();
        // Cleared once MainActivity is up, so only the calls made by the screen opened next remain
        // and the expected string holds exactly one entry.
        ShadowFirebaseAnalytics.CALLS.clear();

        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppStart.start(shadowOf(main.getApplication()).getNextStartedActivity());

        // The settings screen is hosted by SharedActivity and is reported under the name
        // settingsActivity.
        assertEquals("[settingsActivity SharedActivity]", ShadowFirebaseAnalytics.CALLS.toString());
    }

    @Test
    public void theStoredOptOutTurnsBothAnalyticsOffAtTheStart() {
        Application app = AppStart.processStart();
        ShadowFirebaseAnalytics.CALLS.clear();
        AppStart.start(AppStart.launcherIntent());
        // With no opt-out stored, the first start must not switch collection off.
        assertFalse(ShadowFirebaseAnalytics.CALLS.contains("collection false"));
        // Reads the private appOptOut flag of the GoogleAnalytics singleton by reflection, because
        // there is no public getter for it.
        assertFalse(ReflectionHelpers.<Boolean>getField(GoogleAnalytics.getInstance(app), "appOptOut"));

        // commit writes synchronously, so the next start already reads the opt-out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("outPutGAnalytics", true).commit();
        AppStart.start(AppStart.launcherIntent());
        assertTrue(ShadowFirebaseAnalytics.CALLS.contains("collection false"));
        assertTrue(ReflectionHelpers.<Boolean>getField(GoogleAnalytics.getInstance(app), "appOptOut"));
    }
}
