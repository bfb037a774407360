package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsThePrivacyPanelsTwoButtons() {
        Activity splash = AppStart.start(AppStart.launcherIntent()).get();

        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.btnLocationAuthorised).isShown());
        assertTrue(splash.findViewById(R.id.btnLocationNoAuthorised).isShown());
    }
}
