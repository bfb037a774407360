/*
 * Tests the bookmarks list. It reads markList.json, validates its brochures with one ad-list
 * request by distribution code, and shows rows grouped by distributor. The mark helper writes
 * entries in the stored format: each bookmark is keyed by brochure id and holds its pages and
 * their ticked state. rows, shown, row and loaded read the RecyclerView and the loading indicator.
 * The tests cover opening a marked page in the viewer and unmarking it, then ticking, refreshing
 * and removing. They also cover the empty view, a rebuilt view, and expiry: a brochure the server
 * no longer lists is marked invalid with a fresh time and dropped once that time is more than two
 * days old.
 */
package de.sollazo.SollazoAndroid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.BrochureViewerActivity;
import de.sollazo.SollazoAndroid.activities.SharedActivity;
import de.sollazo.SollazoAndroid.my_classes.JsonController;
import de.sollazo.SollazoAndroid.my_classes.WDate;
import de.sollazo.SollazoAndroid.run.AppStart;

/** The bookmarks list (J42) and the rule that validates its marks against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MarkListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // Each test starts with no recorded requests, so counts of &dc= requests begin at zero.
        StubBackend.RECEIVED.clear();
    }

    /** A bookmark as the viewer stores it in markList.json, under the brochure id. */
    private static String mark(String id, String distributor, String pages, long time) {
        // Example: mark("1101", "X", "1", 0) gives pages {"1":1} and selected {"1":false}, while
        // pages "2,4" gives {"2":2,"4":4} and {"2":false,"4":false}; the distributionCode is D
        // plus the id.
        return "\"" + id + "\":{\"distributorName\":\"" + distributor + "\",\"brochureItem\":{\"id\":\"" + id + "\",\"distributorName\":\""
                + distributor + "\",\"distributionCode\":\"D" + id + "\",\"title\":\"alt\"},\"pages\":{" + pages.replaceAll("(\\d+)", "\"$1\":$1")
                + "},\"selected\":{" + pages.replaceAll("(\\d+)", "\"$1\":false") + "},\"isValid\":true,\"time\":" + time + "}";
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rvMarkList);
    }

    private static String shown(Activity list) {
        // Newlines become bars so the whole visible list compares as one line.
        return AppStart.visibleTexts(rows(list)).replace('\n', '|');
    }

    /** The row of the list that shows the text. */
    private static View row(Activity list, String text) {
        RecyclerView rv = rows(list);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (AppStart.visibleTexts(rv.getChildAt(i)).contains(text + "\n")) return rv.getChildAt(i);
        throw new AssertionError(text + " not in " + shown(list));
    }

    private static boolean loaded(Activity list) {
        // Loaded means the progress indicator is no longer shown.
        return !list.findViewById(R.id.pbMessageRetry).isShown();
    }

    @Test
    public void bookmarksAreGroupedTickedOpenedRefreshedAndRemoved() {
        Activity main = AppStart.startMain().get();
        // Two brochures, one with pages 2 and 4 marked and one with page 1, all with time 0.
        JsonController.saveData(main, "{" + mark("1001", "Frischmarkt", "2,4", 0) + "," + mark("1101", "Backstube Korn", "1", 0) + "}", "markList.json");
        shadowOf(main).clickMenuItem(R.id.action_mark_list);
        Activity list = AppStart.start(shadowOf(app).getNextStartedActivity()).get();
        // Five children: a header for each of the two distributors and one row for each of the
        // three marked pages.
        AppStart.waitFor(() -> loaded(list) && rows(list).getChildCount() == 5);
        // Both distribution codes go into one request, comma-separated and URL-encoded as %2C.
        assertTrue(StubBackend.RECEIVED.stream().anyMatch(r -> r.startsWith("GET /api/ad/list?") && r.endsWith("&dc=D1001%2CD1101")));
        // Titles come from the server in place of "alt", distributors appear alphabetically, and
        // page 4 is listed before page 2.
        assertEquals("Backstube Korn|Brot der Woche|Seite 1|gültig bis Fr., 19.12.|"
                + "Frischmarkt|Wochenangebote|Seite 4|gültig bis Sa., 20.12.|Wochenangebote|Seite 2|gültig bis Sa., 20.12.|", shown(list));

        // a tap opens the viewer at the page; unmarking it there reaches the list
        row(list, "Seite 4").findViewById(R.id.lyMarkListContainer).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The page to open travels as numPageFromSearch.
        assertEquals(4, open.getIntExtra("numPageFromSearch", 0));
        BrochureViewerActivity viewer = (BrochureViewerActivity) AppStart.start(open).get();
        // The subtitle "Seite 4 / 7" confirms the viewer opened at page 4 of seven.
        AppStart.waitFor(() -> "Seite 4 / 7".equals(String.valueOf(((androidx.appcompat.widget.Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getSubtitle())));
        assertFalse(viewer.findViewById(R.id.ivBrochureViewStores).isShown());
        ((androidx.appcompat.widget.Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getMenu().performIdentifierAction(R.id.action_brochure_mark, 0);
        // Unmarking in the viewer updates the list activity behind it, leaving one page row fewer.
        AppStart.waitFor(() -> rows(list).getChildCount() == 4);

        // tick: the page is done, stored, and sorts after the open ones
        row(list, "Seite 1").findViewById(R.id.rlMarkListCheckContainer).performClick();
        // The idle lets the tick be stored and the list re-sorted before it is read.
        AppStart.idle(java.time.Duration.ofMillis(300));
        // Only page 1 is marked in that brochure, so its selected map holds just that key.
        assertTrue(JsonController.getData(app, "markList.json").contains("\"selected\":{\"1\":true}"));
        assertEquals(View.VISIBLE, row(list, "Seite 1").findViewById(R.id.ivMarkListCheck).getVisibility());

        // pull to refresh validates again
        AppStart.pullToRefresh(list.findViewById(R.id.srlMarkList));
        // Two ad-list requests in all: the first load and this refresh.
        AppStart.waitFor(() -> loaded(list) && StubBackend.RECEIVED.stream().filter(r -> r.contains("&dc=")).count() == 2);

        // X removes page after page; the last one leaves the empty view
        row(list, "Seite 2").findViewById(R.id.ivMarkListRemove).performClick();
        // The idle lets each removal settle before the next row is looked up.
        AppStart.idle(java.time.Duration.ofMillis(300));
        row(list, "Seite 1").findViewById(R.id.ivMarkListRemove).performClick();
        AppStart.idle(java.time.Duration.ofMillis(300));
        assertEquals(0, rows(list).getChildCount());
        assertTrue(list.findViewById(R.id.lyMarkListEmpty).isShown());
        // With the last page removed, the file holds an empty object.
        assertEquals("{}", JsonController.getData(app, "markList.json"));
    }

    @Test
    public void theEmptyViewGoesWhenMarksArriveAndANewViewOfTheListShowsThem() {
        // Starting from an empty object makes the empty view show first.
        JsonController.saveData(app, "{}", "markList.json");
        FragmentActivity list = AppStart.<FragmentActivity>start(new Intent(app, SharedActivity.class).putExtra("fragmentKey", "markList").putExtra("name", "Merkliste")).get();
        AppStart.waitFor(() -> loaded(list) && list.findViewById(R.id.lyMarkListEmpty).isShown());

        // A mark written while the list is open shows only after the refresh below.
        JsonController.saveData(app, "{" + mark("1001", "Frischmarkt", "3", 0) + "}", "markList.json");
        AppStart.pullToRefresh(list.findViewById(R.id.srlMarkList));
        // Two rows: the distributor header and the single page.
        AppStart.waitFor(() -> loaded(list) && rows(list).getChildCount() == 2);
        assertFalse(list.findViewById(R.id.lyMarkListEmpty).isShown());

        // the fragment's view is made again (as when it comes back from the back stack)
        Fragment fragment = list.getSupportFragmentManager().findFragmentByTag("markList");
        // Detach and then attach destroys and recreates the fragment's view while keeping the
        // fragment, so the new view must load the marks again.
        list.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        AppStart.waitFor(() -> loaded(list) && rows(list).getChildCount() == 2);
    }

    @Test
    public void marksTheServerNoLongerListsTurnInvalidAndAreDroppedTwoDaysLater() {
        long now = WDate.getCurrentTimeMillis(), hour = 3600000;
        // Worked case: 1001 is still listed and stays valid. 9001 is not listed, so it turns
        // invalid with a fresh time. 9002 is 49 hours old, past two days, and is removed. 9003 is
        // 47 hours old and is kept with its time unchanged.
        JsonController.saveData(app, "{" + mark("1001", "Frischmarkt", "3", 0) + "," + mark("9001", "Alt A", "1", 0) + ","
                + mark("9002", "Alt B", "1", now - 49 * hour) + "," + mark("9003", "Alt C", "1", now - 47 * hour) + "}", "markList.json");
        Activity list = AppStart.start(new Intent(app, SharedActivity.class).putExtra("fragmentKey", "markList").putExtra("name", "Merkliste")).get();
        AppStart.waitFor(() -> loaded(list) && rows(list).getChildCount() > 0);

        JsonObject stored = JsonParser.parseString(JsonController.getData(app, "markList.json")).getAsJsonObject();
        assertTrue(stored.getAsJsonObject("1001").get("isValid").getAsBoolean());
        // Validation replaces the stored title "alt" with the server's title.
        assertEquals("Wochenangebote", stored.getAsJsonObject("1001").getAsJsonObject("brochureItem").get("title").getAsString());
        assertFalse(stored.getAsJsonObject("9001").get("isValid").getAsBoolean());
        assertTrue(stored.getAsJsonObject("9001").get("time").getAsLong() >= now);
        assertNull(stored.get("9002"));
        assertEquals(now - 47 * hour, stored.getAsJsonObject("9003").get("time").getAsLong());
        // Expired rows show "Abgelaufen" and are listed before the valid brochure.
        assertEquals("Alt A|alt|Seite 1|Abgelaufen|Alt C|alt|Seite 1|Abgelaufen|Frischmarkt|Wochenangebote|Seite 3|gültig bis Sa., 20.12.|", shown(list));

        // Tapping an expired row must open nothing.
        row(list, "Abgelaufen").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
