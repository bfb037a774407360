/*
 * Drives the distributors tab of the main screen through the MainScreen and AppStart helpers. It
 * covers the letter-grouped list, jumping with the letter index, opening a distributor or a whole
 * letter, marking a favourite, and recovery when the backend is unreachable.
 * MainScreen.favourites() runs after each test and at the start of the tests that depend on heart
 * state, so favourites start the same in each test. Results are read from visible texts, started
 * intents and the requests MainScreen.received returns.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.run.AppStart;
import de.sollazo.SollazoAndroid.run.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class DistributorListFragmentTest {

    @After
    public void noFavourites() throws Exception {
        MainScreen.favourites();
    }

    /**
     * The h300dp qualifier limits the screen height, so visibleTexts reports only the rows that
     * fit.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void distributorsTabListsByLetterAndOpensDistributorsLettersAndFavourites() throws Exception {
        MainScreen.favourites();
        MainActivity main = AppStart.startMain().get();
        View list = MainScreen.tab(main, 0).getView();
        // Letter characters come first, then the first row with its brochure count, then the link
        // to all distributors of that letter.
        assertTrue(AppStart.visibleTexts(list).startsWith("B\nB\nF\nG\nBackstube Korn\n1 Prospekt\nAlle Händler mit diesem Buchstaben\n"));

        // Tapping G in the index scrolls the first row out of view; the idle below lets the scroll
        // settle.
        MainScreen.tap(list.findViewById(R.id.lyLDistributorIndex), "G");
        AppStart.idle(Duration.ofSeconds(2));
        assertEquals(null, MainScreen.text(list, "Backstube Korn"));

        MainScreen.tap(list, "Gartenwelt");
        Intent distributor = shadowOf(main).getNextStartedActivity();
        // Short class name, name and id are joined with spaces so one assertion checks all three.
        assertEquals(".activities.DistributorActivity Gartenwelt 21", distributor.getComponent().getShortClassName() + " "
                + distributor.getStringExtra("distributorName") + " " + distributor.getStringExtra("distributorID"));
        // The link tapped belongs to group F, whose intent carries the name "Händler mit F" and
        // the lower-case filter f.
        MainScreen.tap(list, "Alle Händler mit diesem Buchstaben");
        Intent letter = shadowOf(main).getNextStartedActivity();
        assertEquals("letterDistributors Händler mit F f", letter.getStringExtra("fragmentKey") + " "
                + letter.getStringExtra("name") + " " + letter.getStringExtra("letterFilter"));

        MainScreen.row(list, "Gartenwelt").findViewById(R.id.layoutFavoriteContainer).performClick();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gartenwelt wurde zu den Favoriten hinzugefügt", ShadowToast.getTextOfLatestToast());
        // Exactly one markAsFavorite request for id 21, so a single click must not send it twice.
        assertEquals(1, MainScreen.received("distributor/markAsFavorite").stream().filter(r -> r.endsWith("id=21")).count());
        // The idle lets the row rebind before its heart icon is read.
        AppStart.idle(Duration.ofSeconds(1));
        ImageView heart = MainScreen.row(list, "Gartenwelt").findViewById(R.id.ivFavoriteBlack);
        assertEquals(R.mipmap.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsTheList() throws Exception {
        MainActivity main = AppStart.startMain().get();
        MainScreen.backendDown(main);
        View list = MainScreen.tab(main, 0).getView();
        // The list load fails once the backend is down, so the retry layout must be showing.
        assertTrue(list.findViewById(R.id.lyMessageRetry).isShown());

        // Points the app back at the stub backend, so the retry can succeed.
        StubBackend.pointApp(main);
        MainScreen.tap(list, "Erneut versuchen");
        AppStart.waitFor(() -> MainScreen.text(list, "Frischmarkt") != null);
    }

    @Test
    public void failedFavouriteRequestSaysSoAndKeepsTheHeart() throws Exception {
        MainScreen.favourites();
        MainActivity main = AppStart.startMain().get();
        View row = MainScreen.row(MainScreen.tab(main, 0).getView(), "Frischmarkt");
        // The backend is cut only after the row exists, so the list has loaded and only the
        // favourite request fails.
        MainScreen.backendDown(main);
        row.findViewById(R.id.layoutFavoriteContainer).performClick();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
        ImageView heart = row.findViewById(R.id.ivFavoriteBlack);
        // After the failure the heart stays visible, its progress bar is gone and its icon is
        // still the grey outline of a non-favourite.
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pbFavorite).getVisibility());
        assertEquals(R.mipmap.ic_favorite_border_grey_400_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
