/*
 * Checks that the category, more-brochures and distributor feed screens report a user action
 * through FirebaseUserActions while they are shown and end it when they are left. WIntent starts
 * each screen from MainActivity. viewed takes that started intent, runs the screen with
 * AppStart.start and waits for the action text in FirebaseUserActions.ACTIVE; it then pauses and
 * stops the screen and checks that the text is gone.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.appindexing.FirebaseUserActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class WAppIndexingTest {

    /** Starts the screen the app just asked for, waits until the feed is reported as viewed, and leaves it. */
    private static void viewed(Activity from, String action) {
        // Under Robolectric the WIntent call only records the intent; starting it here is what
        // creates the screen.
        ActivityController<Activity> screen = AppStart.start(shadowOf(from.getApplication()).getNextStartedActivity());
        AppStart.waitFor(() -> FirebaseUserActions.ACTIVE.contains(action));
        screen.pause().stop();
        // Once the screen is paused and stopped the action is no longer active.
        assertFalse(FirebaseUserActions.ACTIVE.contains(action));
    }

    @Test
    public void categoryMoreAndDistributorFeedsAreIndexedWhileShown() {
        MainActivity main = AppStart.startMain().get();
        // Cleared so that actions from the main start cannot satisfy a wait.
        FirebaseUserActions.ACTIVE.clear();
        WIntent wIntent = new WIntent(main);
        String web = "https://" + StubBackend.linkHost();

        wIntent.categories("Lebensmittel", "1");
        // The action text is the name, the word Prospekte and the web link, here /category/
        // followed by the category id.
        viewed(main, "Lebensmittel Prospekte " + web + "/category/1");

        // The more-brochures screen gets a more URL, yet its link reads /category/2, matching the
        // category=2 in its query.
        wIntent.moreBrochures("Baumarkt & Garten", StubBackend.start() + "/ad/more?category=2&channel=1");
        viewed(main, "Baumarkt & Garten Prospekte " + web + "/category/2");

        wIntent.distributor("Frischmarkt", "11");
        // A distributor feed links to /distributor/ followed by the distributor id.
        viewed(main, "Frischmarkt Prospekte " + web + "/distributor/11");
    }
}
