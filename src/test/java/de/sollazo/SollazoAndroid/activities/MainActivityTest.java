/*
 * Exercises the main screen: its toolbar, the four tabs and what each loads on first selection,
 * favourites shared between lists, the menu entries, and push token registration. MainScreen
 * supplies the tab switching, row lookup and request filtering the tests lean on. Favourites are
 * cleared after each test so one test's marks stay out of the next. pushToken writes a token
 * directly into the Firebase instance-id store by reflection, so the app reads it as if it had
 * been issued, and the push test removes it again in finally.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.stream.Collectors;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fcm.MyFcmListenerService;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.run.AppStart;
import de.sollazo.SollazoAndroid.run.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void noFavourites() throws Exception {
        MainScreen.favourites();
    }

    @Test
    public void mainScreenShowsCityAndFourTabsEachLoadedOnItsFirstSelection() {
        // The log is cleared before start so the startup requests count too. Exactly one ad list
        // request must come from the start tab.
        StubBackend.RECEIVED.clear();
        MainActivity main = AppStart.startMain().get();
        Toolbar toolbar = main.findViewById(R.id.searchToolbar);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        MyViewPager pager = main.findViewById(R.id.mainViewPager);
        View fab = main.findViewById(R.id.floatingMainActivity);

        assertEquals("Berlin", toolbar.getSubtitle());
        assertNotNull(toolbar.getLogo());
        assertEquals("Händler Start In der Nähe Favoriten", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(fab.isShown());
        // Swipe paging is off on the start tab.
        assertFalse(pager.getPagingEnable());
        assertEquals(1, MainScreen.received("ad/list").size());

        // Expected swipe state, indexed by tab: on for tabs 0 and 3, off for tabs 1 and 2.
        boolean[] swipe = {true, false, false, true};
        // Visits tabs 0, 2 and 3, then 0 and 2 again. The repeat visits must not load anything,
        // which the request list below proves.
        for (int t : new int[]{0, 2, 3, 0, 2}) {
            MainScreen.tab(main, t);
            AppStart.idle(Duration.ofSeconds(1));
            // The floating button is hidden only on the distributors tab.
            assertEquals(t == 0 ? View.GONE : View.VISIBLE, fab.getVisibility());
            assertEquals(swipe[t], pager.getPagingEnable());
        }
        // Each ad or distributor list request is reduced to its adFeed value or to
        // "distributor/list", in arrival order. The result is the start tab's adFeed=7, then tab
        // 0's distributor list, tab 2's adFeed=8 and tab 3's adFeed=11, with nothing for the
        // second visits.
        assertEquals("[adFeed=7, distributor/list, adFeed=8, adFeed=11]", StubBackend.RECEIVED.stream()
                .filter(r -> r.contains("/ad/list?") || r.contains("/distributor/list?"))
                .map(r -> r.contains("distributor/list") ? "distributor/list" : r.replaceAll(".*(adFeed=\\d+).*", "$1"))
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void favouriteMarkedOrDeletedInOneListReachesTheOthers() throws Exception {
        // Favourites are also cleared before start, so the favourites list begins empty whatever
        // ran earlier.
        MainScreen.favourites();
        MainActivity main = AppStart.startMain().get();
        Fragment distributors = MainScreen.tab(main, 0);
        // The favourites tab is instantiated through the adapter without being selected, so its
        // list can be watched while tab 0 is shown.
        Fragment favourites = (Fragment) main.adapter.instantiateItem(main.findViewById(R.id.mainViewPager), 3);
        StubBackend.RECEIVED.clear();

        // Marking a distributor on tab 0 must refill the favourites list. Its first ad request is
        // the adFeed=11 feed.
        MainScreen.row(distributors.getView(), "Frischmarkt").findViewById(R.id.layoutFavoriteContainer).performClick();
        AppStart.waitFor(() -> MainScreen.text(favourites.getView(), "Wochenangebote") != null);
        assertTrue(MainScreen.received("ad/list").get(0).endsWith("adFeed=11"));

        MainScreen.tab(main, 3);
        // Deleting the favourite on tab 3 empties that list and must also reset the heart in the
        // distributor list.
        MainScreen.row(favourites.getView(), "Wochenangebote").findViewById(R.id.flDeleteItemContainer).performClick();
        AppStart.waitFor(() -> MainScreen.text(favourites.getView(), "Du hast noch keine Favoriten.") != null);
        ImageView heart = MainScreen.row(distributors.getView(), "Frischmarkt").findViewById(R.id.ivFavoriteBlack);
        // The heart is checked by the resource id its drawable was created from; the grey border
        // icon means not a favourite.
        assertEquals(R.mipmap.ic_favorite_border_grey_400_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void toolbarMenuOpensEachScreen() {
        MainActivity main = AppStart.startMain().get();
        // For each item, one line is recorded. App screens give class, fragmentKey and actionFrom;
        // outside intents give action, data and the package extra.
        int[] items = {R.id.action_mark_list, R.id.action_notification, R.id.action_about_us, R.id.action_brochure_insert,
                R.id.action_settings, R.id.action_search_main};
        StringBuilder opened = new StringBuilder();
        for (int item : items) {
            // The intent started by each click is taken right away, so each loop step sees only
            // its own.
            shadowOf(main).clickMenuItem(item);
            Intent i = shadowOf(main).getNextStartedActivity();
            opened.append(i.getComponent() != null ? i.getComponent().getShortClassName() + " " + i.getStringExtra("fragmentKey")
                    + " " + i.getStringExtra("actionFrom") : i.getAction() + " " + i.getDataString()
                    + " " + i.getStringExtra(Settings.EXTRA_APP_PACKAGE)).append('\n');
        }
        assertEquals(".activities.SharedActivity markList null\n"
                + Settings.ACTION_APP_NOTIFICATION_SETTINGS + " null de.sollazo.SollazoAndroid\n"
                + ".activities.SharedActivity aboutUs null\n"
                + Intent.ACTION_VIEW + " https://www.brochure-app.example/prospekt-einstellen null\n"
                + ".activities.SharedActivity settings null\n"
                + ".activities.SearchActivity null MainActivity\n", opened.toString());

        // These two items open dialogs, not activities. The location dialog sits in the framework
        // fragment manager and the feedback dialog in the support one.
        shadowOf(main).clickMenuItem(R.id.action_location);
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        AppStart.idle(Duration.ofMillis(500));
        assertNotNull(main.getFragmentManager().findFragmentByTag("geolocationDialogFragment"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("feedBackDialog"));
    }

    @Test
    public void pushTokenIsRegisteredOnceUntilANewTokenComes() throws Exception {
        // The process is prepared without main, so the token is stored before main first runs.
        Application app = AppStart.processStart();
        StubBackend.RECEIVED.clear();
        try {
            pushToken("token-one");
            AppStart.startMain();
            // Waiting until callOnce reads false, with true as the missing default, marks the
            // first start's registration as done.
            AppStart.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("callOnce", true));
            // Starting main again with the same token must not register a second time.
            AppStart.start(new Intent(app, MainActivity.class).putExtra("showTab", 1));
            AppStart.idle(Duration.ofSeconds(1));
            assertEquals(1, MainScreen.received("user/registerPushNotification").size());
            assertTrue(MainScreen.received("user/registerPushNotification").get(0).endsWith("&pushDeviceToken=token-one"));

            pushToken("token-two");
            // After onNewToken, the next main start must send token-two as the second
            // registration.
            Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-two");
            AppStart.start(new Intent(app, MainActivity.class).putExtra("showTab", 1));
            AppStart.waitFor(() -> MainScreen.received("user/registerPushNotification").size() == 2);
            assertTrue(MainScreen.received("user/registerPushNotification").get(1).endsWith("&pushDeviceToken=token-two"));
        } finally {
            // The token is removed even when an assertion fails, so it cannot reach other tests.
            pushToken(null);
        }
    }

    /**
     * The token Google's servers issued, as FirebaseInstanceId keeps it on the device (its token store), so that
     * getInstanceId() answers with it; null removes it.
     */
    private static void pushToken(String token) throws Exception {
        // The token store is a static field (read with a null target), while the metadata belongs
        // to the instance. Both fields and getSubtype are private and are opened by reflection.
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        Field storeField = FirebaseInstanceId.class.getDeclaredField("store");
        Field metadata = FirebaseInstanceId.class.getDeclaredField("metadata");
        Method subtype = FirebaseInstanceId.class.getDeclaredMethod("getSubtype");
        for (java.lang.reflect.AccessibleObject o : new java.lang.reflect.AccessibleObject[]{storeField, metadata, subtype})
            o.setAccessible(true);
        Object store = storeField.get(null), meta = metadata.get(iid);
        Method version = meta.getClass().getDeclaredMethod("getAppVersionCode");
        version.setAccessible(true);
        // The Firebase options' sender id, together with the subtype and the "*" scope, keys the
        // stored token.
        String sender = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        // Store methods are matched by name, and every one named deleteToken or saveToken is
        // invoked; saving also passes the app version code from the metadata.
        for (Method m : store.getClass().getDeclaredMethods()) {
            m.setAccessible(true);
            if (token == null && m.getName().equals("deleteToken"))
                m.invoke(store, subtype.invoke(iid), sender, "*");
            if (token != null && m.getName().equals("saveToken"))
                m.invoke(store, subtype.invoke(iid), sender, "*", token, version.invoke(meta));
        }
    }
}
