/*
 * Robolectric tests of BrochureViewerActivity, driven through the real UI. openFromHome launches
 * MainActivity, taps the Home card that names a distributor, starts the viewer that the tap
 * requested and waits for the first page image. Helpers find views by their visible text, locate
 * pager pages among the fragments, move the pager, read the toolbar subtitle and fire menu items,
 * each followed by idling so asynchronous work can settle. Assertions check what reaches
 * StubBackend.RECEIVED, the stored JSON, started intents, local broadcasts and drawables.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.BrochureViewerFragment;
import de.sollazo.SollazoAndroid.fragments.ImgQualityDialogFragment;
import de.sollazo.SollazoAndroid.fragments.RelatedBrochureFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.image_touch.ImageViewTouch;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.JsonController;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.run.AppStart;

/** The brochure viewer (J20-J31), opened from a Home feed card of MainActivity, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrochureViewerActivityTest {

    /**
     * The Robolectric application, used to read started activities and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // RECEIVED is static, so without this clear, tracking hits left by an earlier test could
        // satisfy tracked() in a later one.
        StubBackend.RECEIVED.clear();
    }

    /** Starts the app as a returning user, taps the Home card of the distributor and starts the viewer it opens. */
    public static ActivityController<BrochureViewerActivity> openFromHome(String distributor) {
        Activity main = AppStart.startMain().get();
        View root = main.getWindow().getDecorView();
        // The Home feed loads asynchronously, so the card text is polled for before it is used.
        AppStart.waitFor(() -> withText(root, distributor) != null);
        // Starting from the matched TextView, the loop climbs to the first ancestor with a click
        // listener, which is the tappable card.
        View card = withText(root, distributor);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        // The click only records the started intent; AppStart.start is needed to actually create
        // the viewer activity.
        ActivityController<BrochureViewerActivity> viewer = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Returning before page 0 has a drawable would let tests read a null image.
        AppStart.waitFor(() -> page(viewer.get(), 0) != null && page(viewer.get(), 0).getDrawable() != null);
        return viewer;
    }

    /**
     * Depth-first search for a shown TextView with exactly this text; it returns the first match
     * in child order, or null if there is none. The isShown check skips hidden copies of the same
     * text.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The zoomable image of the page at a pager position, when that page exists. */
    public static ImageViewTouch page(BrochureViewerActivity viewer, int position) {
        // Each page is a BrochureViewerFragment told its position through the section_number
        // argument. A position the pager has not created, or whose view was destroyed, yields
        // null.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            if (f instanceof BrochureViewerFragment && f.getArguments().getInt("section_number") == position && f.getView() != null)
                return f.getView().findViewById(R.id.ivBrochureView);
        return null;
    }

    /** Swipes the pager to the position and waits until that page shows its image. */
    public static void go(BrochureViewerActivity viewer, int position) {
        ((MyViewPager) viewer.findViewById(R.id.mainViewPager)).setCurrentItem(position, false);
        // Even without animation, the new page's fragment creation and image load are still
        // pending, so a fixed idle lets them start.
        AppStart.idle(java.time.Duration.ofMillis(300));
        // A position with no page image, such as the related-brochures page, counts as done at
        // once.
        AppStart.waitFor(() -> page(viewer, position) == null || page(viewer, position).getDrawable() != null);
    }

    static String subtitle(Activity viewer) {
        // String.valueOf turns a null subtitle into "null" instead of throwing.
        return String.valueOf(((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getSubtitle());
    }

    static void menu(Activity viewer, int id) {
        ((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getMenu().performIdentifierAction(id, 0);
        // Menu handlers may post work, so the idle lets it run before the test checks anything.
        AppStart.idle(java.time.Duration.ofMillis(300));
    }

    @Test
    public void pagesLoadIntoTheZoomViewSinglyInPortraitAsSpreadsInLandscape() {
        ActivityController<BrochureViewerActivity> controller = openFromHome("Frischmarkt");
        BrochureViewerActivity viewer = controller.get();
        assertEquals("Frischmarkt", ((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getTitle().toString());
        assertEquals("Seite 1 / 7", subtitle(viewer));
        // The width of one portrait page; comparing it with page 4 shows that portrait pages are
        // single images.
        int pageWidth = page(viewer, 0).getDrawable().getIntrinsicWidth();

        go(viewer, 3);
        assertEquals("Seite 4 / 7", subtitle(viewer));
        assertEquals(pageWidth, page(viewer, 3).getDrawable().getIntrinsicWidth());

        // Switching to landscape and recreating the activity with configurationChange regroups
        // pages into spreads, so page 4 now sits at pager position 2 as spread 4-5.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppStart.waitFor(() -> page(viewer, 2) != null && page(viewer, 2).getDrawable() != null);
        assertEquals("Seite 4-5 / 7", subtitle(viewer));
        Drawable spread = page(viewer, 2).getDrawable();
        // A spread joins two pages side by side: with a single page's width-to-height ratio near
        // 0.71, the joined image's ratio is about 1.42.
        assertEquals(2 * 0.71, spread.getIntrinsicWidth() / (double) spread.getIntrinsicHeight(), 0.01);
    }

    @Test
    public void landscapeNumbersPageOneAloneThenPairsAndAnEvenLastPageAlone() {
        ActivityController<BrochureViewerActivity> controller = openFromHome("Frischmarkt");
        BrochureViewerActivity viewer = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Seven pages in landscape make five positions: 1 alone, pairs 2-3 and 4-5, 6 alone, then
        // 7. tracked lists the page views expected at the first four positions, with a spread
        // reported as both of its pages joined by a comma.
        String[] pages = {"1", "2-3", "4-5", "6", "7"}, tracked = {"1", "2,3", "4,5", "6"};
        for (int i = 0; i < pages.length; i++) {
            go(viewer, i);
            assertEquals("Seite " + pages[i] + " / 7", subtitle(viewer));
            if (i < tracked.length) {
                String page = "t=pv&page=" + tracked[i];
                AppStart.waitFor(() -> tracked(page));
            }
        }

        go(viewer, 2);
        // Bookmarking on the 4-5 spread stores only page 4, the spread's first page.
        menu(viewer, R.id.action_brochure_mark);
        assertTrue(JsonController.getData(viewer, "markList.json").contains("\"pages\":{\"4\":4}"));
        viewer.findViewById(R.id.ivBrochureViewPreview).performClick();
        RecyclerView strip = viewer.findViewById(R.id.lvBrochurePreView);
        AppStart.idle(java.time.Duration.ofMillis(300));
        // The preview strip is grouped in landscape too: four entries (1, 2-3, 4-5, 6), and only
        // entries 1 and 2 show the double-page layout.
        assertEquals(4, strip.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++)
            assertEquals(i == 1 || i == 2, strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lyDoublePages).isShown());
    }

    @Test
    public void aBrochureThatFailsToLoadShowsRetry() {
        Activity main = AppStart.startMain().get();
        // Asks the viewer for brochure 9999, which StubBackend does not answer successfully, so
        // the retry message appears.
        new WIntent(main).brochureViewer("9999", StubBackend.start() + "/brochure/get?id=9999", "HOME");
        Activity viewer = AppStart.start(shadowOf(app).getNextStartedActivity()).get();
        AppStart.waitFor(() -> viewer.findViewById(R.id.lyMessageRetry).isShown());

        viewer.findViewById(R.id.btnMessageRetry).performClick();
        // Two requests for the id prove that the retry button loaded the brochure again, rather
        // than only hiding the message.
        AppStart.waitFor(() -> StubBackend.RECEIVED.stream().filter(r -> r.contains("brochure/get?id=9999")).count() == 2);
    }

    @Test
    public void theLastPageListsRelatedBrochuresOnceAndATapOpensOne() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        // Position 6, after the six brochure pages, is the related-brochures page, which also
        // renames the toolbar.
        go(viewer, 6);
        assertEquals("Ähnliche Prospekte", ((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getTitle().toString());
        // away from the related page until the pager drops it, and back: still one related list (M19)
        go(viewer, 3);
        go(viewer, 6);
        View related = relatedView(viewer);
        AppStart.waitFor(() -> withText(related, "Backstube Korn") != null);
        // relatedLists counts nested fragments as well, so a second list added when the page comes
        // back would fail this check.
        assertEquals(1, relatedLists(viewer.getSupportFragmentManager().getFragments()));

        View card = withText(related, "Backstube Korn");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("1101", next.getStringExtra("brochureID"));
        // Opening a related brochure finishes the current viewer instead of stacking a new one on
        // top of it.
        assertTrue(viewer.isFinishing());
    }

    private static View relatedView(BrochureViewerActivity viewer) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            if (f instanceof RelatedBrochureFragment) return f.getView();
        throw new AssertionError("no related page");
    }

    /**
     * Recurses through each fragment's child manager, counting the related list at any nesting
     * depth.
     */
    private static int relatedLists(List<Fragment> fragments) {
        int n = 0;
        for (Fragment f : fragments)
            n += (f instanceof ViewListFragment && "related".equals(f.getTag()) ? 1 : 0) + relatedLists(f.getChildFragmentManager().getFragments());
        return n;
    }

    @Test
    public void pageTagsOpenLinkAndPhoneDialogAndHideOnToggleAndZoom() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        // Page 1 has no tags; page 2 has two, a web link and a phone number.
        assertEquals(0, tags(viewer, 0).size());
        go(viewer, 1);
        AppStart.waitFor(() -> tags(viewer, 1).size() == 2);
        List<View> tags = tags(viewer, 1);

        tags.get(0).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.shop.example/frischmarkt/angebote", link.getDataString());
        tags.get(1).performClick();
        AppStart.idle(java.time.Duration.ofMillis(300));
        // The phone dialog is looked up in the platform fragment manager, not the support one.
        assertNotNull(viewer.getFragmentManager().findFragmentByTag("phoneFragment"));

        // The tag toggle hides and shows the tags with an animation, so a full second is idled
        // before visibility is checked.
        viewer.findViewById(R.id.ivBrochureViewTags).performClick();
        AppStart.idle(java.time.Duration.ofSeconds(1));
        assertFalse(tags.get(0).isShown() || tags.get(1).isShown());
        viewer.findViewById(R.id.ivBrochureViewTags).performClick();
        AppStart.idle(java.time.Duration.ofSeconds(1));
        assertTrue(tags.get(0).isShown() && tags.get(1).isShown());

        // Zooming in with a double tap hides the tags and turns paging off, so a pan moves the
        // image instead of swiping to another page.
        doubleTap(page(viewer, 1));
        AppStart.idle(java.time.Duration.ofSeconds(1));
        assertFalse(tags.get(0).isShown() || tags.get(1).isShown());
        assertFalse(((MyViewPager) viewer.findViewById(R.id.mainViewPager)).getPagingEnable());
    }

    /** The tag views on the page at a pager position: the views the page adds after its image and progress parts. */
    public static List<View> tags(BrochureViewerActivity viewer, int position) {
        // The first three children of the page's container are the image and progress views, and
        // every later child is a tag, so the start index 3 must follow the page layout.
        ViewGroup root = (ViewGroup) page(viewer, position).getParent();
        List<View> tags = new ArrayList<>();
        for (int i = 3; i < root.getChildCount(); i++) tags.add(root.getChildAt(i));
        return tags;
    }

    static void doubleTap(View v) {
        // Two down/up pairs at the same point, 100 ms apart and each 50 ms long, fall inside the
        // system double-tap timeout.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        }
    }

    @Test
    public void openPageViewAndCloseReachTheTrackingURL() {
        ActivityController<BrochureViewerActivity> controller = openFromHome("Frischmarkt");
        go(controller.get(), 1);
        // finish runs before pause, stop and destroy so the viewer sees a real close and reports
        // it for page 2, the last page shown.
        controller.get().finish();
        controller.pause().stop().destroy();
        // The close hit is the last one sent, so it is awaited; the open hit (bv, page 1) and the
        // page view (pv, page 2) came earlier, so plain asserts suffice.
        AppStart.waitFor(() -> tracked("t=bc&page=2"));
        assertTrue(tracked("t=bv&page=1"));
        assertTrue(tracked("t=pv&page=2"));
    }

    private static boolean tracked(String what) {
        // Matches only tracking GET requests for brochure 1001, the Frischmarkt brochure, then
        // looks for the event and page in the request text.
        return StubBackend.RECEIVED.stream().anyMatch(r -> r.startsWith("GET /api/tracking?brochure=1001") && r.contains(what));
    }

    @Test
    public void thePreviewStripShowsEveryPageAndATapJumpsThere() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        viewer.findViewById(R.id.ivBrochureViewPreview).performClick();
        RecyclerView strip = viewer.findViewById(R.id.lvBrochurePreView);
        AppStart.idle(java.time.Duration.ofMillis(300));
        assertTrue(strip.isShown());
        // In portrait the strip shows one entry per brochure page, six here, while the subtitle
        // counts 7 positions.
        assertEquals(6, strip.getAdapter().getItemCount());

        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivSinglePage).performClick();
        AppStart.idle(java.time.Duration.ofMillis(300));
        // Tapping entry 2 jumps to the third page, which the subtitle confirms.
        assertEquals("Seite 3 / 7", subtitle(viewer));
    }

    @Test
    public void bookmarkingAPageStoresItChangesTheIconAndTellsTheList() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        int[] heard = {0};
        // Counts markListReceiver broadcasts so the test can check that exactly one is sent per
        // bookmark change.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("markListReceiver"));
        go(viewer, 1);
        menu(viewer, R.id.action_brochure_mark);

        // The bookmark is stored under the brochure id, with the page number as both key and
        // value.
        assertTrue(JsonController.getData(viewer, "markList.json").matches(".*\"1001\":\\{.*\"pages\":\\{\"2\":2}.*"));
        assertEquals(R.drawable.ic_bookmark_white_24dp, iconOf(viewer));
        assertEquals(1, heard[0]);
        go(viewer, 2);
        // The icon follows the current page: unmarked on page 3, and marked again back on page 2.
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, iconOf(viewer));
        go(viewer, 1);
        assertEquals(R.drawable.ic_bookmark_white_24dp, iconOf(viewer));
        menu(viewer, R.id.action_brochure_mark);
        // Unmarking the only bookmarked page removes the brochure's entry, leaving an empty
        // object.
        assertEquals("{}", JsonController.getData(viewer, "markList.json"));
    }

    private static int iconOf(Activity viewer) {
        return shadowOf(((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getMenu()
                .findItem(R.id.action_brochure_mark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void shareSendsThePageLink() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        go(viewer, 1);
        menu(viewer, R.id.action_brochure_sharing);
        // Sharing goes through a chooser, so the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Frischmarkt"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/brochure/1001?ref=share&page=2"));

        // a brochure answered without its share url: the item hides and nothing is shared
        ReflectionHelpers.<BrochureItem>getField(viewer, "brochureItem").setUrl(null);
        // With the url cleared by reflection, pressing the item hides it and starts no activity.
        menu(viewer, R.id.action_brochure_sharing);
        assertFalse(((Toolbar) viewer.findViewById(R.id.toolbarBrochureViewer)).getMenu().findItem(R.id.action_brochure_sharing).isVisible());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theQualityDialogSwitchesHighResolutionOnAndReloadsTheZoomImage() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        int width = page(viewer, 0).getDrawable().getIntrinsicWidth();
        // After the first pass the stored setting reads false, after the second true; each assert
        // pins the value saved by that press.
        for (int i = 0; i < 2; i++) {
            menu(viewer, R.id.action_img_high_quality);
            ImgQualityDialogFragment dialog = (ImgQualityDialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("imgQualityDialog");
            dialog.getView().findViewById(R.id.switchImgResolutions).performClick();
            dialog.dismiss();
            AppStart.idle(java.time.Duration.ofSeconds(1));
            assertEquals(i == 1, new UserSettings(viewer).getImgResolutions());
        }
        // A different intrinsic width shows that page 1 was fetched again at the other resolution.
        AppStart.waitFor(() -> page(viewer, 0).getDrawable().getIntrinsicWidth() != width);
    }

    @Test
    public void theExternalLinkOpensInACustomTab() {
        // The Gartenwelt brochure is the one that carries an external link.
        BrochureViewerActivity viewer = openFromHome("Gartenwelt").get();
        menu(viewer, R.id.action_brochure_external_url);
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.shop.example/gartenwelt/winter", tab.getDataString());
        // The session extra marks the launch as a Custom Tab rather than a plain browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void theDistributorBecomesAFavouriteAndBackWithIconToastAndBroadcast() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        List<Boolean> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts for distributor 11, Frischmarkt, are recorded, each with its new
                // favourite state.
                if ("11".equals(intent.getStringExtra("distributorID"))) heard.add(intent.getBooleanExtra("favoriteStatus", false));
            }
        }, new IntentFilter(MainActivity.BROADCAST_RECEIVER_ACTION));
        ImageView heart = viewer.findViewById(R.id.ivBrochureViewFavorite);
        for (int i = 1; i <= 2; i++) {
            int n = i;
            // Each pass checks the request, toast and icon against the state its broadcast
            // reports, so the test does not depend on the starting state.
            viewer.findViewById(R.id.BrochureViewFavoriteContainer).performClick();
            AppStart.waitFor(() -> heard.size() == n && heart.isShown());
            boolean favourite = heard.get(n - 1);
            // The latest request containing Favorite? must be markAsFavorite when the distributor
            // is now a favourite, and deleteFavorite otherwise.
            assertTrue(StubBackend.RECEIVED.stream().filter(r -> r.contains("Favorite?")).reduce((a, b) -> b).get()
                    .contains(favourite ? "/markAsFavorite?" : "/deleteFavorite?"));
            assertEquals("Frischmarkt " + viewer.getString(favourite ? R.string.toastMessageAddedToFavorites : R.string.toastMessageFavoriteDeleted),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(favourite ? R.mipmap.ic_favorite_white_24dp : R.mipmap.ic_favorite_border_white_24dp,
                    shadowOf(heart.getDrawable()).getCreatedFromResId());
        }
        // The two reported states must differ, which proves that each tap toggled the favourite.
        assertEquals(heard.get(0), !heard.get(1));
    }

    @Test
    public void theStoresShortcutOpensTheDistributorPage() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        viewer.findViewById(R.id.ivBrochureViewStores).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DistributorActivity.class.getName(), next.getComponent().getClassName());
        // The shortcut passes the distributor's id and name on to DistributorActivity.
        assertEquals("11", next.getStringExtra("distributorID"));
        assertEquals("Frischmarkt", next.getStringExtra("distributorName"));
    }

    @Test
    public void backAsksForAReviewOnceAfterAnUpdate() {
        BrochureViewerActivity viewer = openFromHome("Frischmarkt").get();
        // An older stored version together with the review flag makes the next back press open the
        // review panel and clear the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reviewPanel", true).putString("appVersion", "0.9").commit();
        viewer.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("reviewPanel", next.getStringExtra("fragmentKey"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("reviewPanel", true));
    }
}
