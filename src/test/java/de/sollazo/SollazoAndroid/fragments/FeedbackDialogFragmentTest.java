/*
 * Opens the main menu's feedback dialog three times, picks a different choice each round, and
 * records the activity each choice starts. Each round checks that the dialog fragment is gone
 * after the click, so the next menu click shows a fresh dialog. At the end the three intents are
 * checked: the feedback screen key, the store link, and a chooser wrapping share text that holds
 * the store's web address.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogFragmentTest {

    /** J50: the Main menu's feedback dialog opens the feedback form, the store page to rate, or the share sheet, and closes. */
    @Test
    public void feedbackDialogChoices() {
        FragmentActivity main = AppStart.startMain().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] opened = new Intent[3];
        // The order matches the checks of opened[0], opened[1] and opened[2] below.
        int[] choices = {R.id.tvFeedback, R.id.tvAppRate, R.id.tvAppShare};
        for (int i = 0; i < 3; i++) {
            shadowOf(main).clickMenuItem(R.id.action_feedback);
            // A short idle runs the fragment transaction, so findFragmentByTag finds the dialog.
            AppStart.idle(Duration.ofMillis(10));
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feedBackDialog");
            View choice = dialog.requireView().findViewById(choices[i]);
            choice.performClick();
            AppStart.idle(Duration.ofMillis(10));
            assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("feedBackDialog"));
            opened[i] = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("feedback", opened[0].getStringExtra("fragmentKey"));
        assertEquals("market://details?id=de.sollazo.SollazoAndroid", opened[1].getDataString());
        // The started intent is a chooser; the share intent itself sits in EXTRA_INTENT.
        Intent share = opened[2].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=de.sollazo.SollazoAndroid", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
