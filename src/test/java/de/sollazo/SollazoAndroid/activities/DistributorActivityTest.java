/*
 * Drives the distributor screen under Robolectric against StubBackend. open starts the main
 * activity, clears the recorded requests, lets WIntent.distributor send its intent and starts
 * whatever activity that intent names. texts flattens a page's visible text so that waits and
 * asserts can match runs of it. One test checks the two tabs and the store list behind the second
 * tab. The other checks the panel shown when a distributor has no brochures, then follows its
 * website and category buttons.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class DistributorActivityTest {

    /** Opens the distributor page the way the app does (WIntent.distributor with name and id). */
    static Activity open(String name, String id) {
        // Main is started first so that WIntent gets a real activity context. The request log is
        // cleared only afterwards, which drops the requests main made while starting.
        Activity main = AppStart.startMain().get();
        StubBackend.RECEIVED.clear();
        new WIntent(main).distributor(name, id);
        // Robolectric records started intents instead of launching them, so the next one is taken
        // from the application's shadow and started explicitly.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppStart.start(next).get();
    }

    static String texts(Activity a) {
        // The assertions below match blocks of this text joined by newlines, so they depend on the
        // order of the views as well as their content.
        return AppStart.visibleTexts(a.getWindow().getDecorView());
    }

    /** J49: brochures and stores tabs (no map without Play services); the stores under a section title. */
    @Test
    public void distributorPageShowsBrochuresAndStoresTabs() {
        Activity page = open("Frischmarkt", "11");
        // A brochure title appearing means the brochures request has answered and the first tab is
        // filled.
        AppStart.waitFor(() -> texts(page).contains("Festtagsmenü"));

        TabLayout tabs = page.findViewById(R.id.tab_layout);
        // Tab order is fixed, with brochures at index 0 and stores at index 1; the pager switch
        // below relies on it.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Prospekte", tabs.getTabAt(0).getText().toString());
        assertEquals("Filialen", tabs.getTabAt(1).getText().toString());
        // The request must carry the id passed to open and ask for the categories part.
        assertTrue(SharedActivityTest.received("/api/distributor/get?", "&id=11&part=categories"));

        ((ViewPager) page.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        // After switching to page 1, wait for the first address. The block then reads: section
        // heading, then each store's street, postcode and city, and distance, in list order.
        AppStart.waitFor(() -> texts(page).contains("Chausseestraße 20"));
        assertTrue(texts(page).contains("Filialen in deiner Nähe\nChausseestraße 20\n10115 Berlin\n0,4 km\nWarschauer Straße 40"));
    }

    /** J49 without brochures: the info panel with text, link and the main category's button, which opens that category's brochures (J32). */
    @Test
    public void distributorWithoutBrochuresShowsInfoPanel() {
        Activity page = open("Werkzeugkiste", "22");
        // The main category's button label appearing marks the info panel as filled.
        AppStart.waitFor(() -> texts(page).contains("Baumarkt & Garten"));
        assertTrue(texts(page).contains("Zurzeit gibt es keine Prospekte von Werkzeugkiste.\nZur Website\nBaumarkt & Garten\n"));
        // The website button starts an intent whose data string is the distributor's web address.
        page.findViewById(R.id.btnDistInfo).performClick();
        assertEquals("https://www.shop.example/werkzeugkiste", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The category button starts a new screen, which is started by hand as in open; its text
        // begins with the category name.
        page.findViewById(R.id.btnDistInfoCategory).performClick();
        Activity category = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        AppStart.waitFor(() -> texts(category).contains("Winterpflanzen"));
        assertTrue(texts(category).startsWith("Baumarkt & Garten\n"));
        // The category's brochures come from an ad list request filtered by the main category's
        // id.
        assertTrue(SharedActivityTest.received("/api/ad/list?", "&category=2"));
    }
}
