/*
 * Exercises the secondary screens: store details, the full "more" list, letter lists, about pages,
 * feedback, settings, notification switches and the review panel. Each test starts a screen,
 * either through a Main menu item or directly with a WIntent call, then acts on its views. It
 * checks three things: the joined visible text through texts, queued intents through next, and
 * requests recorded by StubBackend through received, which SearchActivityTest also uses.
 * StubBackend.RECEIVED and ShadowToast are shared across steps, so they are cleared or reset right
 * before the step whose output is asserted.
 */
package de.sollazo.SollazoAndroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {

    /**
     * Removes and returns one queued started-activity intent, or null when there is none.
     */
    static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * AppStart collects the texts of the whole window. The exact match in the about test shows
     * each text followed by a newline, so assertions can match runs of adjacent texts as one
     * substring.
     */
    static String texts(Activity a) {
        return AppStart.visibleTexts(a.getWindow().getDecorView());
    }

    /** Whether the stand-in received a request containing all the parts. */
    public static boolean received(String... parts) {
        // Streams under the list's own monitor, so any writer that locks the same object cannot
        // change the list in the middle of the scan.
        synchronized (StubBackend.RECEIVED) {
            // Every part must occur in the same request line; parts spread over different requests
            // do not count. With no parts at all, allMatch is true, so any recorded request
            // matches.
            return StubBackend.RECEIVED.stream().anyMatch(r -> Arrays.stream(parts).allMatch(r::contains));
        }
    }

    /** The SharedActivity that a Main menu item opens. */
    static Activity fromMainMenu(int item) {
        // Main must be running for its menu to exist; the click only queues the intent that
        // AppStart.start then launches.
        Activity main = AppStart.startMain().get();
        shadowOf(main).clickMenuItem(item);
        return AppStart.start(next()).get();
    }

    /** J35 + J36: a store row of the distributor's stores opens the store card and the store's brochures. */
    @Test
    public void storeRowOpensStoreDetails() {
        Activity page = DistributorActivityTest.open("Frischmarkt", "11");
        AppStart.waitFor(() -> texts(page).contains("Wochenangebote"));
        ((ViewPager) page.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        // The second pager page lists the distributor's stores, which load asynchronously, so the
        // test waits before clicking a store row.
        AppStart.waitFor(() -> texts(page).contains("Chausseestraße 20"));
        page.findViewById(R.id.rlStoresInfoItem).performClick();

        Activity store = AppStart.start(next()).get();
        AppStart.waitFor(() -> texts(store).contains("Fehler in den Filialdaten melden"));
        // The store card shows name, distance, address and the route action as consecutive texts
        // in that order.
        assertTrue(texts(store).contains("Frischmarkt Mitte\n0,4 km\nChausseestraße 20\n10115 Berlin\nRoute planen\n"));
        assertTrue(texts(store).contains("Montag\t07:00 - 21:00\n"));
        assertTrue(texts(store).contains("Telefon: 030 1110101\nE-Mail: mitte@frischmarkt.example\nWebseite\n"));
        ((RecyclerView) store.findViewById(R.id.rv_view_list)).scrollToPosition(1);
        // The store's brochures lie further down the RecyclerView; scrolling lays out position 1
        // so that its validity text becomes visible.
        AppStart.waitFor(() -> texts(store).contains("gültig bis Mi., 24.12."));

        store.findViewById(R.id.tvMail).performClick();
        // The mail tap starts an intent whose EXTRA_INTENT holds the actual mail intent, as a
        // chooser does, so the address is read from the inner intent.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mitte@frischmarkt.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        store.findViewById(R.id.tvWeb).performClick();
        assertEquals("https://www.shop.example/frischmarkt", next().getDataString());
        store.findViewById(R.id.tvRouteMap).performClick();
        // The route intent's data names the store's coordinates as its destination.
        assertTrue(next().getDataString().contains("destination=52.529,13.384"));
        store.findViewById(R.id.tvSendStoreInfo).performClick();
        // Reporting a store error opens the in-app web view; its URL carries the store id.
        assertEquals("https://www.shop.example/i/android/filiale-melden?storeId=101", next().getStringExtra("webViewURL"));
    }

    /** J33: a Home row's "more" opens the whole list, whose filter bar sorts it. */
    @Test
    public void moreListHasFilterBar() {
        Activity main = AppStart.startMain().get();
        // The "more" container appears only after the Home rows have loaded.
        AppStart.waitFor(() -> main.findViewById(R.id.fl_more_container) != null);
        main.findViewById(R.id.fl_more_container).performClick();
        Activity more = AppStart.start(next()).get();
        AppStart.waitFor(() -> texts(more).contains("Festtagsmenü"));
        // The text starts with the category title and the filter bar, followed by the entries in
        // their first order.
        assertTrue(texts(more).startsWith("Lebensmittel\nEmpfohlen\nEntfernung\nA–Z\nNEU\nFrischmarkt\nWochenangebote"));

        more.findViewById(R.id.rl_filter_3).performClick();
        // Idling gives the re-sort time to reach the list before the text is read again; a
        // different entry now follows the filter bar.
        AppStart.idle(Duration.ofMillis(100));
        assertTrue(texts(more).startsWith("Lebensmittel\nEmpfohlen\nEntfernung\nA–Z\nBackstube Korn\nBrot der Woche"));
    }

    /** J43: a letter row of the Distributors tab lists that letter's distributors. */
    @Test
    public void letterRowListsThatLettersDistributors() {
        Activity main = AppStart.startMain().get();
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(0);
        // The letter row exists only after the distributors tab has loaded.
        AppStart.waitFor(() -> main.findViewById(R.id.extraItemContainer) != null);
        StubBackend.RECEIVED.clear();
        main.findViewById(R.id.extraItemContainer).performClick();
        Activity letter = AppStart.start(next()).get();
        AppStart.waitFor(() -> texts(letter).contains("Backstube Korn"));
        // An exact match: the title, a single distributor and its brochure count, with nothing
        // else on the screen.
        assertEquals("Händler mit B\nBackstube Korn\n1 Prospekt\n", texts(letter));
        // The letter goes out lower-cased as the q value.
        assertTrue(received("/api/distributor/list?", "&q=b&part=categories"));

        // a letter with an umlaut goes out as one encoded query value
        StubBackend.RECEIVED.clear();
        // WIntent starts the letter screen directly, so a letter can be tested without a row for
        // it.
        new WIntent(main).letterDistributors("ö");
        AppStart.start(next()).get();
        // Waiting for any list request first means the stricter check below runs only after the
        // request has arrived.
        AppStart.waitFor(() -> received("/api/distributor/list?"));
        // The umlaut is percent-encoded as its two UTF-8 bytes within a single q value.
        assertTrue(received("/api/distributor/list?", "&q=%C3%B6&part=categories"));
    }

    /** J39 + J37: About us lists four rows, each opens its page in the web view. */
    @Test
    public void aboutUsRowsOpenWebPages() {
        Activity about = fromMainMenu(R.id.action_about_us);
        // The title text appears twice: once as the screen title and once as the first of the four
        // rows.
        assertEquals("Über uns\nÜber uns\nAGB\nDatenschutz\nImpressum\n", texts(about));
        // rows and pages are parallel arrays; index i pairs a row with the page path that its
        // click must put into webViewURL.
        int[] rows = {R.id.rlAboutUs, R.id.rlAGB, R.id.rlPrivacy, R.id.rlImprint};
        String[] pages = {"ueber-uns", "agb", "datenschutz", "impressum"};
        // After the loop, web holds the last intent, the imprint page, which is started below.
        Intent web = null;
        for (int i = 0; i < 4; i++) {
            about.findViewById(rows[i]).performClick();
            web = next();
            assertEquals("http://www.shop-flyers.example/i/android/" + pages[i], web.getStringExtra("webViewURL"));
        }
        FragmentActivity imprint = (FragmentActivity) AppStart.start(web).get();
        // The web view is the view of the fragment tagged webView; its last loaded URL proves that
        // the extra reached the WebView.
        WebView view = (WebView) imprint.getSupportFragmentManager().findFragmentByTag("webView").getView();
        assertEquals("http://www.shop-flyers.example/i/android/impressum", shadowOf(view).getLastLoadedUrl());
        assertTrue(texts(imprint).startsWith("Impressum"));
    }

    /** J38: a message and an e-mail are sent to the stand-in, then the fields clear. */
    @Test
    public void feedbackIsSentAndFieldsClear() {
        Activity main = AppStart.startMain().get();
        new WIntent(main).feedBackActivity();
        Activity feedback = AppStart.start(next()).get();
        EditText message = feedback.findViewById(R.id.etMessage), mail = feedback.findViewById(R.id.etEMail);
        message.setText("Bitte mehr Bäcker");
        mail.setText("kunde@example.org");
        // Cleared so that the send check below only sees the request made by this click.
        StubBackend.RECEIVED.clear();
        feedback.findViewById(R.id.btnFeedback).performClick();
        // Sending is asynchronous and its success shows only as a toast, so the test waits for the
        // success text.
        AppStart.waitFor(() -> feedback.getString(R.string.toastFeedbackGotten).equals(ShadowToast.getTextOfLatestToast()));
        // The body is form-encoded: spaces become plus signs, the umlaut becomes UTF-8 percent
        // bytes and the at sign becomes %40.
        assertTrue(received("/api/feedback/send?", "&message=Bitte+mehr+B%C3%A4cker&email=kunde%40example.org"));
        // Both fields are emptied once the send has succeeded.
        assertEquals("", message.getText().toString());
        assertEquals("", mail.getText().toString());
    }

    /** Left before the answer arrives: the answer still gives its toast. */
    @Test
    public void feedbackAnswerAfterLeavingStillToasts() {
        Activity main = AppStart.startMain().get();
        new WIntent(main).feedBackActivity();
        ActivityController<Activity> feedback = AppStart.start(next());
        ((EditText) feedback.get().findViewById(R.id.etMessage)).setText("Hallo");
        // Reset so that a toast left from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        feedback.get().findViewById(R.id.btnFeedback).performClick();
        // The feedback screen is destroyed before the answer can arrive, and the success toast
        // must still appear afterwards.
        feedback.pause().stop().destroy();
        // The string is read through main because the feedback activity is already destroyed.
        AppStart.waitFor(() -> main.getString(R.string.toastFeedbackGotten).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The e-mail check: a message is required; an e-mail may be left empty but must be valid when given. */
    @Test
    public void feedbackChecksMessageAndEmail() {
        Activity main = AppStart.startMain().get();
        new WIntent(main).feedBackActivity();
        Activity feedback = AppStart.start(next()).get();
        EditText message = feedback.findViewById(R.id.etMessage), mail = feedback.findViewById(R.id.etEMail);
        StubBackend.RECEIVED.clear();
        // Each call resets the toasts, clicks send, waits for any toast and returns its text, so
        // it reports only the outcome of that click.
        Supplier<String> send = () -> {
            ShadowToast.reset();
            feedback.findViewById(R.id.btnFeedback).performClick();
            AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return ShadowToast.getTextOfLatestToast();
        };

        // A valid e-mail with an empty message yields the message-required toast.
        mail.setText("kunde@example.org");
        assertEquals(feedback.getString(R.string.toastFeedback), send.get());
        message.setText("Hallo");
        // An address without a dot after the at sign is rejected with the e-mail toast.
        mail.setText("kunde@example");
        assertEquals(feedback.getString(R.string.toastEmail), send.get());
        // Neither rejected attempt reached the backend.
        assertFalse(received("/api/feedback/send?"));
        mail.setText("");
        assertEquals(feedback.getString(R.string.toastFeedbackGotten), send.get());
        // An empty e-mail is accepted and left out entirely: no request recorded since the clear
        // contains an email parameter.
        assertTrue(received("/api/feedback/send?", "&message=Hallo") && !received("email="));
    }

    /** J40: each switch stores its value; the geofence switch needs fine location (else it turns back off with the notice), with it the geofences load; the app version. */
    @Test
    public void settingsSwitchesStoreTheirValues() {
        Activity settings = fromMainMenu(R.id.action_settings);
        UserSettings user = new UserSettings(settings);
        // switches and stored are parallel: index i pairs a switch with the UserSettings getter
        // that must mirror it.
        int[] switches = {R.id.switchSettingsAutomaticLocation, R.id.switchSettingsImgResolutions, R.id.switchMissingDistributor};
        List<Supplier<Boolean>> stored = List.of(user::getAutomaticLocation, user::getImgResolutions, user::getMissingDistributor);
        for (int i = 0; i < 3; i++) {
            SwitchCompat sw = settings.findViewById(switches[i]);
            // The stored value equals the switch state both before and after the click, so each
            // click toggles and stores in one step.
            assertEquals(sw.isChecked(), stored.get(i).get());
            sw.performClick();
            assertEquals(sw.isChecked(), stored.get(i).get());
        }
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString());

        SwitchCompat geofence = settings.findViewById(R.id.switchSettingsGeofence);
        // Without fine location the click is undone and the notification dialog is shown instead.
        geofence.performClick();
        // Idling lets the dialog's fragment transaction commit, so that isVisible can be checked.
        AppStart.idle(Duration.ofMillis(100));
        assertFalse(geofence.isChecked());
        assertTrue(((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("notificationDialog").isVisible());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        StubBackend.RECEIVED.clear();
        geofence.performClick();
        // The switch now stays on and its value is stored at once; the geofence list request
        // follows asynchronously.
        assertTrue(geofence.isChecked() && user.getGeofence());
        AppStart.waitFor(() -> received("/api/geofence/list?"));

        settings.findViewById(R.id.rlMoreNtfContainer).performClick();
        // The notification row opens the system's app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());
    }

    /** The notification mask: each notification switch sets or unsets its type, and both settings follow the mask answered. */
    @Test
    public void notificationSwitchesFollowTheMask() {
        Activity settings = fromMainMenu(R.id.action_settings);
        UserSettings user = new UserSettings(settings);
        SwitchCompat favourites = settings.findViewById(R.id.switchFavoritesNotification);
        SwitchCompat actions = settings.findViewById(R.id.switchActionsNotification);
        // Both switches start on, so the mask starts with bits 1 and 2 set. Each step then changes
        // one bit: 3, then 2 after unsetting 1, then 0 after unsetting 2, then 1 after setting 1.
        assertTrue(favourites.isChecked() && actions.isChecked());

        favourites.performClick();
        // The waits read UserSettings, which follow the mask in the answer, not the switch itself;
        // the request names the type by its bit.
        AppStart.waitFor(() -> !user.getFavoritesNotification() && user.getActionsNotification());
        assertTrue(received("/api/user/unsetNotification?", "&notificationType=1"));
        actions.performClick();
        AppStart.waitFor(() -> !user.getActionsNotification() && !user.getFavoritesNotification());
        assertTrue(received("/api/user/unsetNotification?", "&notificationType=2"));
        favourites.performClick();
        AppStart.waitFor(() -> user.getFavoritesNotification() && !user.getActionsNotification());
        assertTrue(received("/api/user/setNotification?", "&notificationType=1"));
    }

    /** J41: the rate-us panel reports its display; happy opens the store page, sad the feedback form, Back denies. */
    @Test
    public void reviewPanelAnswers() {
        Activity main = AppStart.startMain().get();
        StubBackend.RECEIVED.clear();
        // The same panel intent is started three times below, once for each answer.
        new WIntent(main).appInstallActivity();
        Intent panel = next();

        Activity happy = AppStart.start(panel).get();
        // The panel reports that it was displayed as soon as it opens.
        AppStart.waitFor(() -> received("/api/appStoreReview/didDisplay?"));
        happy.findViewById(R.id.btnHappyStarts).performClick();
        // The happy answer opens the app's market page and finishes the panel, then reports the
        // review.
        assertEquals("market://details?id=de.sollazo.SollazoAndroid", next().getDataString());
        assertTrue(happy.isFinishing());
        AppStart.waitFor(() -> received("/api/appStoreReview/didReview?"));

        Activity sad = AppStart.start(panel).get();
        sad.findViewById(R.id.btnSadStar).performClick();
        // The sad answer opens the feedback form through the fragmentKey extra.
        assertEquals("feedback", next().getStringExtra("fragmentKey"));
        assertTrue(sad.isFinishing());

        Activity back = AppStart.start(panel).get();
        // Back finishes the panel and reports a denied review.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        AppStart.waitFor(() -> received("/api/appStoreReview/deniedReview?"));
    }
}
