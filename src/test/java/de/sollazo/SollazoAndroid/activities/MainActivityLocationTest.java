/*
 * Checks the location features of the main screen. These are choosing a place in the location
 * dialog, the permission notice that follows a tap on "current location", and the content reload
 * after a return from the background. permissionNotice opens the dialog through the floating
 * button, taps "current location" and waits for the notice, whose buttons the two permission tests
 * press. backgroundFor pauses and stops the activity, backdates its pause time by reflection and
 * restarts it, so the elapsed time is judged without real waiting.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.WDate;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest {

    @Before
    public void freshProcess() {
        // LocationUtilities holds the coordinates through a static setter, so they are zeroed
        // before each test to keep a place from carrying over.
        LocationUtilities.setLatLong(0, 0);
    }


    /** The location-permission notice MainActivity shows after "current location" in the location dialog. */
    private static View permissionNotice(MainActivity main) {
        main.findViewById(R.id.floatingMainActivity).performClick();
        AppStart.locationDialog(main).getView().findViewById(R.id.btnCurrentLocation).performClick();
        DialogFragment[] notice = new DialogFragment[1];
        // The one-slot array lets the lambda hand the found fragment out. Waiting until its view
        // exists keeps the caller from reading a notice that is not yet laid out.
        AppStart.waitFor(() -> (notice[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("notificationDialog")) != null && notice[0].getView() != null);
        return notice[0].getView();
    }

    @Test
    public void aPlaceFromTheButtonOrTheMenuReloadsTheTabsForItsCity() {
        MainActivity main = AppStart.startMain().get();
        // Requests made while main started are dropped, so received only sees the ones the place
        // choice triggers.
        StubBackend.RECEIVED.clear();
        main.findViewById(R.id.floatingMainActivity).performClick();
        LocationDialogFragment dialog = AppStart.search(main, "potsdam");
        AppStart.tapPlace(dialog, "14467 Potsdam");

        // The toolbar subtitle switching to the new city marks the place as taken.
        AppStart.waitFor(() -> "Potsdam".equals(String.valueOf(main.getSupportActionBar().getSubtitle())));
        assertTrue(AppStart.received("/user/setLocation").contains("&city=Potsdam"));
        // The feed request with adFeed=7 is sent again with the new place's coordinates; this is
        // the tab reload.
        AppStart.waitFor(() -> AppStart.received("adFeed=7").contains("&lat=52.3989&lng=13.0657"));
        assertFalse(dialog.isAdded());

        shadowOf(main).clickMenuItem(R.id.action_location);
        // Reopened from the menu, the dialog lists the chosen place as its only recent place.
        assertEquals(Collections.singletonList("14467 Potsdam"), AppStart.places(AppStart.locationDialog(main)));

        // an answer that can't be read (a place without a district) leaves the recent places, and a tap takes one
        LocationDialogFragment again = AppStart.search(main, "lindow");
        assertEquals(Collections.singletonList("14467 Potsdam"), AppStart.places(again));
        AppStart.tapPlace(again, "14467 Potsdam");
        // Tapping a recent place also closes the dialog, which is waited for here.
        AppStart.waitFor(() -> !again.isAdded());
    }

    @Test
    public void theOptOutNoticeOpensDataProtectionOrTheAppSettings() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStart.startMain().get();
        View notice = permissionNotice(main);

        // Without the location permission, the left button opens a screen with the webView
        // fragment.
        notice.findViewById(R.id.tvNotificationPanelLeftBtn).performClick();
        assertEquals("webView", shadowOf(app).getNextStartedActivity().getStringExtra("fragmentKey"));
        // In this case the right button is labelled with the settings string and opens the app's
        // detail settings page.
        assertEquals(main.getString(R.string.settings), ((TextView) notice.findViewById(R.id.tvNotificationPanelRightBtn)).getText().toString());
        notice.findViewById(R.id.tvNotificationPanelRightBtn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The location dialog stays open behind the notice.
        assertTrue(AppStart.locationDialog(main).getDialog().isShowing());
    }

    @Test
    public void theOptInNoticeShowsOnlyItsRightButtonWhichAsksForBackgroundLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location before main starts makes the notice show its opt-in variant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppStart.startMain().get();
        View notice = permissionNotice(main);

        assertEquals(View.GONE, notice.findViewById(R.id.tvNotificationPanelLeftBtn).getVisibility());
        notice.findViewById(R.id.tvNotificationPanelRightBtn).performClick();
        // Background location is requested together with fine location, in this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Pressing the button also writes false under locationNotificationDialog. The default true
        // makes a missing key fail the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("locationNotificationDialog", true));
    }

    /** The app's clock (System.currentTimeMillis) is the real one here: the pause is dated back instead of waited for. */
    private static void backgroundFor(ActivityController<MainActivity> main, int minutes) {
        main.pause().stop();
        // timeBeforeOnPause is set to the current time minus the span WDate.addMinutes gives for
        // the count, so the resume that follows sees a pause that many minutes old.
        ReflectionHelpers.setField(main.get(), "timeBeforeOnPause", WDate.getCurrentTimeMillis() - WDate.addMinutes(minutes));
        main.restart().resume();
    }

    @Test
    public void backAfterMoreThanHalfAnHourTheContentReloads() throws Exception {
        ActivityController<MainActivity> main = AppStart.startMain();
        StubBackend.RECEIVED.clear();
        // Twenty minutes is under the half hour, so no feed request may follow. The idle plus a
        // real sleep gives any background request time to arrive before the empty check.
        backgroundFor(main, 20);
        AppStart.idle(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertEquals("", AppStart.received("adFeed=7"));

        // Thirty-one minutes crosses the half hour, so the feed request must appear.
        backgroundFor(main, 31);
        AppStart.waitFor(() -> AppStart.received("adFeed=7").length() > 0);
    }
}
