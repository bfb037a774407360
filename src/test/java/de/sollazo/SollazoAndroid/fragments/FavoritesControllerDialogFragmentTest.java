/*
 * Checks what happens when the favourites tab is opened while the outPutSollazo preference is
 * true: favoritesControllerDialog must appear. Choosing activate must send the opt-in request,
 * store false under that key, close the dialog and show the confirmation toast. The preference is
 * written with commit before the main screen starts, so the tab reads the stored value.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.SharedActivityTest;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class FavoritesControllerDialogFragmentTest {

    /** J51: with usage analysis off, the Favourites tab asks to turn it on; activating opts in at the stand-in. */
    @Test
    public void favouritesTabAsksToOptIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("outPutSollazo", true).commit();
        FragmentActivity main = AppStart.startMain().get();
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(3);
        // The short idle lets the page change and the dialog's fragment transaction run.
        AppStart.idle(Duration.ofMillis(10));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("favoritesControllerDialog");
        assertTrue(dialog.getDialog().isShowing());

        // Clearing recorded requests means the opt-in check can only match this click's request.
        StubBackend.RECEIVED.clear();
        dialog.requireView().findViewById(R.id.tvFavoritesActivate).performClick();
        // The dialog counts as closed once its tag no longer resolves to a fragment.
        AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("favoritesControllerDialog") == null);
        assertTrue(SharedActivityTest.received("GET /api/privacy/optIn?provider=sollazo&"));
        // The default true makes this fail if the key was removed rather than set to false.
        assertFalse(prefs.getBoolean("outPutSollazo", true));
        assertEquals(main.getString(R.string.sollazo_tracking_activated), ShadowToast.getTextOfLatestToast());
    }
}
