/*
 * Robolectric tests that drive the home, nearby and favourites tabs of MainActivity against
 * StubBackend. Each list is checked through the rows helper, which reads the ViewListAdapter's
 * objects rather than the screen. Taps, clicks and pull-to-refresh are checked in one of two ways:
 * by reading the extras of the next started activity, or by polling AppStart.waitFor until
 * recorded requests or texts appear. The favourites tests seed ids through MainScreen.favourites
 * before MainActivity starts, and the @After hook calls the same method with no ids so one test's
 * favourites do not reach the next.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.stream.Collectors;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.adapters.ViewListAdapter;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.ExtrasItem;
import de.sollazo.SollazoAndroid.run.AppStart;
import de.sollazo.SollazoAndroid.run.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class ViewListFragmentTest {

    @After
    public void noFavourites() throws Exception {
        MainScreen.favourites();
    }

    @Test
    public void homeTabShowsCategoryRowsWhoseBrochuresAndMoreTileOpenAndPullRefreshes() throws Exception {
        MainActivity main = AppStart.startMain().get();
        // Asks the pager's adapter for the fragment at position 1, the home tab, and takes its
        // view to read rows from.
        View home = ((Fragment) main.adapter.instantiateItem(main.findViewById(R.id.mainViewPager), 1)).getView();
        assertEquals("[Lebensmittel, Baumarkt & Garten]", rows(home));
        View row = MainScreen.row(home, "Lebensmittel");

        MainScreen.tap(row, "Frischmarkt");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // Tapping a brochure card starts BrochureViewerActivity with four values: the brochure id,
        // a detail URL made of the backend root plus /brochure/get?id=1001, and HOME as the
        // calling screen, besides the target class; all are joined with spaces so one assertion
        // checks them together.
        assertEquals(".activities.BrochureViewerActivity 1001 " + StubBackend.start() + "/brochure/get?id=1001 HOME",
                viewer.getComponent().getShortClassName() + " " + viewer.getStringExtra("brochureID") + " "
                        + viewer.getStringExtra("detailApiURL") + " " + viewer.getStringExtra("callingActivity"));

        RecyclerView strip = row.findViewById(R.id.rv_horizontal_brochures_view);
        // The Mehr… tile is not among the first cells, so the strip is scrolled to position 2 and
        // the looper idled for half a second to bind it before tap searches the strip for its
        // text.
        strip.scrollToPosition(2);
        AppStart.idle(Duration.ofMillis(500));
        MainScreen.tap(strip, "Mehr…");
        Intent more = shadowOf(main).getNextStartedActivity();
        // The more tile passes the category name and a more URL whose query carries category=1 and
        // channel=1.
        assertEquals("moreBrochures Lebensmittel " + StubBackend.start() + "/ad/more?category=1&channel=1",
                more.getStringExtra("fragmentKey") + " " + more.getStringExtra("name") + " " + more.getStringExtra("moreApiURL"));

        // Clearing the recorded requests makes received("ad/list") count only the refresh's
        // request; the wait needs exactly one of them together with the list reporting loaded.
        StubBackend.RECEIVED.clear();
        AppStart.pullToRefresh(home.findViewById(R.id.srl_view_list));
        AppStart.waitFor(() -> MainScreen.received("ad/list").size() == 1 && MainScreen.loaded(home));
        assertTrue(MainScreen.received("ad/list").get(0).endsWith("adFeed=7"));
        // The reloaded list gives the same two rows, so a refresh replaces the list rather than
        // adding to it.
        assertEquals("[Lebensmittel, Baumarkt & Garten]", rows(home));
    }

    @Test
    public void nearbyTabShowsBannerSliderBannerAndNearestCardsAndNoItemsFarAway() {
        MainActivity main = AppStart.startMain().get();
        View nearby = MainScreen.tab(main, 2).getView();
        // The nearby tab holds a banner slider, a single banner and brochure cards, in that order;
        // rows names the slider and banner by their view type.
        assertEquals("[slider, banner, Wochenangebote, Festtagsmenü, Brot der Woche]", rows(nearby));
        ViewPager slider = nearby.findViewById(R.id.vpBannerSlider);
        ViewGroup dots = nearby.findViewById(R.id.flDotsContainer);
        assertEquals(2, slider.getAdapter().getCount());
        // The height is expected near 320 / 2.5 = 128 pixels, and the 0.5 delta allows rounding to
        // a whole pixel either way.
        assertEquals(320 / 2.5, slider.getLayoutParams().height, 0.5);
        slider.setCurrentItem(1);
        // Moving to page 1 swaps the dot drawables: the second dot now shows dot_selected_shape
        // and the first falls back to dot_shape.
        assertEquals(R.drawable.dot_selected_shape, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_shape, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        ((Fragment) slider.getAdapter().instantiateItem(slider, 1)).getView().findViewById(R.id.ivBannerSlider).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        // Clicking the image on slide 1 opens the more list of category 2, Baumarkt & Garten, with
        // the same extras as the home tab's more tile.
        assertEquals("moreBrochures Baumarkt & Garten " + StubBackend.start() + "/ad/more?category=2&channel=1",
                list.getStringExtra("fragmentKey") + " " + list.getStringExtra("name") + " " + list.getStringExtra("moreApiURL"));
        nearby.findViewById(R.id.cvBanner).performClick();
        // The banner card starts an activity that carries the banner's web address as its data.
        assertEquals("https://www.shop.example/gartenwelt", shadowOf(main).getNextStartedActivity().getDataString());
        MainScreen.tap(nearby, "Wochenangebote");
        // Nearby cards also open the viewer; only the brochure id is checked here.
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("brochureID"));

        // The Munich place is built as the key-value map that getNewLocation takes, including the
        // description shown for it.
        HashMap<String, String> munich = new HashMap<>();
        for (String[] kv : new String[][]{{"lat", "48.1372"}, {"lng", "11.5755"}, {"city", "München"}, {"zip", "80331"},
                {"countryCode", "DE"}, {"country", "Deutschland"}, {"description", "80331 München"}})
            munich.put(kv[0], kv[1]);
        main.getNewLocation(munich);
        // After the place change the test waits for the empty-list text anywhere in the pager, so
        // no brochures are shown for this place.
        AppStart.waitFor(() -> MainScreen.text(main.findViewById(R.id.mainViewPager), "Keine Prospekte vorhanden") != null);
    }

    @Test
    public void favouritesTabListsTheirBrochuresEachWithADeleteButtonUntilNoneAreLeft() throws Exception {
        // Two favourite ids yield three cards, so one favourite can contribute more than one
        // brochure.
        MainScreen.favourites("11", "21");
        MainActivity main = AppStart.startMain().get();
        View favourites = MainScreen.tab(main, 3).getView();
        assertEquals("[Wochenangebote, Festtagsmenü, Winterpflanzen]", rows(favourites));
        // While there are several cards the filter bar is visible, but rl_filter_0 inside it stays
        // hidden.
        assertTrue(favourites.findViewById(R.id.ly_filters_list).isShown());
        assertFalse(favourites.findViewById(R.id.rl_filter_0).isShown());

        // Deleting the Wochenangebote card removes the whole favourite it belongs to: the wait
        // expects Festtagsmenü to go as well, and the toast names Frischmarkt, not the brochure.
        MainScreen.row(favourites, "Wochenangebote").findViewById(R.id.flDeleteItemContainer).performClick();
        AppStart.waitFor(() -> rows(favourites).equals("[Winterpflanzen]"));
        assertEquals("Frischmarkt wurde aus den Favoriten entfernt", ShadowToast.getTextOfLatestToast());
        // With one card left the filter bar is hidden.
        assertFalse(favourites.findViewById(R.id.ly_filters_list).isShown());

        MainScreen.row(favourites, "Winterpflanzen").findViewById(R.id.flDeleteItemContainer).performClick();
        // Removing the last favourite leaves only the empty-favourites message.
        AppStart.waitFor(() -> MainScreen.text(favourites, "Du hast noch keine Favoriten.") != null);
    }

    @Test
    public void favouritesFiltersSortByNewestDistanceAndNameAndKeepTheChoiceOnReload() throws Exception {
        MainScreen.favourites("11", "12", "21");
        MainActivity main = AppStart.startMain().get();
        View favourites = MainScreen.tab(main, 3).getView();
        // Newest is the order the tab opens with.
        String newest = "[Wochenangebote, Brot der Woche, Festtagsmenü, Winterpflanzen]";
        assertEquals(newest, rows(favourites));
        // Child 1 of a filter row is its selection mark; at the start rl_filter_1 carries it.
        assertTrue(((ViewGroup) favourites.findViewById(R.id.rl_filter_1)).getChildAt(1).isShown());

        // rl_filter_2 swaps Festtagsmenü and Brot der Woche compared with the newest order.
        favourites.findViewById(R.id.rl_filter_2).performClick();
        assertEquals("[Wochenangebote, Festtagsmenü, Brot der Woche, Winterpflanzen]", rows(favourites));
        favourites.findViewById(R.id.rl_filter_3).performClick();
        // By name, Brot der Woche comes first and Wochenangebote comes before Festtagsmenü, so the
        // sort key is not the brochure title itself.
        String byName = "[Brot der Woche, Wochenangebote, Festtagsmenü, Winterpflanzen]";
        assertEquals(byName, rows(favourites));
        assertTrue(((ViewGroup) favourites.findViewById(R.id.rl_filter_3)).getChildAt(1).isShown());
        // Choosing rl_filter_1 again restores the newest order exactly.
        favourites.findViewById(R.id.rl_filter_1).performClick();
        assertEquals(newest, rows(favourites));

        // Name order is chosen before the pull-to-refresh, and the reloaded list must still be in
        // name order, so the chosen filter survives a reload.
        favourites.findViewById(R.id.rl_filter_3).performClick();
        AppStart.pullToRefresh(favourites.findViewById(R.id.srl_view_list));
        AppStart.waitFor(() -> MainScreen.loaded(favourites));
        assertEquals(byName, rows(favourites));
    }

    /** The rows of the feed page as the adapter holds them: slider, banner, a row's title or a card's brochure title. */
    private static String rows(View page) {
        // The adapter is read straight off the list's RecyclerView, so rows reflects the data even
        // for rows that are not laid out on screen.
        ViewListAdapter adapter = (ViewListAdapter) ((RecyclerView) page.findViewById(R.id.rv_view_list)).getAdapter();
        // A null objects list reads as an empty list, so waitFor conditions can compare against
        // "[]".
        return adapter.objects == null ? "[]" : adapter.objects.stream().map(o -> {
            ExtrasItem e = (ExtrasItem) o.get("extras").get(0);
            // The first extras item of each object decides its name: view type 9 gives slider and
            // 6 gives banner. Otherwise a non-null extras title names a category row; when that
            // title is null, the title of the first brochure is used, which is how a favourites
            // card reads as Wochenangebote.
            return e.getViewType() == 9 ? "slider" : e.getViewType() == 6 ? "banner"
                    : e.getTitle() != null ? e.getTitle() : ((BrochureItem) o.get("brochures").get(0)).getTitle();
        }).collect(Collectors.toList()).toString();
    }
}
