package de.sollazo.SollazoAndroid.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;

/** The app's start under Robolectric, as Android does it; the start command and the tests build on it. */
public final class AppStart {

    private AppStart() {
    }

    /** What Android does at process start (the manifest's content providers), and the stand-in backend the app is pointed at. */
    public static Application processStart() {
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        StubBackend.start();
        StubBackend.pointApp(app);
        return app;
    }

    /** The launcher intent of the app package, from the manifest's MAIN/LAUNCHER filter. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity the intent names, as the launcher would, and lets its pending start run. */
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        processStart();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            idle(Duration.ofMillis(2100));
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time; network answers arrive on background threads, so it waits for them briefly. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts of the visible views, in view order (a pager's pages beside the current one included). */
    public static String visibleTexts(View v) {
        return texts(v, false);
    }

    /** The texts the window shows on screen, in view order. */
    public static String screenTexts(View v) {
        return texts(v, true);
    }

    private static String texts(View v, boolean onScreen) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && (!onScreen || v.getGlobalVisibleRect(new Rect())))
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i), onScreen));
        return out.toString();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A returning user: the privacy panel answered and a place (the stand-in's Berlin-Mitte) stored. Starts the app from
     * its launcher, lets Splash register at the stand-in and starts the MainActivity it opens.
     */
    public static ActivityController<MainActivity> startMain() {
        returningUser();
        start(launcherIntent());
        return start(nextStartedActivity());
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The open location dialog (tag geolocationDialogFragment), once its view is there. */
    public static LocationDialogFragment locationDialog(Activity activity) {
        LocationDialogFragment[] dialog = new LocationDialogFragment[1];
        waitFor(() -> (dialog[0] = (LocationDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("geolocationDialogFragment")) != null && dialog[0].getView() != null);
        return dialog[0];
    }

    /** The place labels the location dialog lists. */
    public static List<String> places(LocationDialogFragment dialog) {
        ListView list = dialog.getView().findViewById(R.id.lvGeolocationDialog);
        List<String> labels = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        return labels;
    }

    /** Types the term into the location dialog's search field and waits until its answer is listed. */
    public static LocationDialogFragment search(Activity activity, String term) {
        LocationDialogFragment dialog = locationDialog(activity);
        ((SearchView) dialog.getView().findViewById(R.id.svGeolocationDialog)).setQuery(term, false);
        waitFor(() -> dialog.requestEnabled);
        return dialog;
    }

    /** Taps the place with the label in the location dialog's list. */
    public static void tapPlace(LocationDialogFragment dialog, String label) {
        ListView list = dialog.getView().findViewById(R.id.lvGeolocationDialog);
        shadowOf(list).performItemClick(places(dialog).indexOf(label));
    }

    /** What startMain stores before the launcher starts (the privacy panel answered, Berlin-Mitte stored), without starting anything. */
    public static Application returningUser() {
        Application app = processStart();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("authorizationPanel", true)
                .putString("currentLocation", "{\"lat\":\"52.5323\",\"lng\":\"13.3846\",\"city\":\"Berlin\",\"zip\":\"10115\","
                        + "\"countryCode\":\"DE\",\"country\":\"Deutschland\",\"description\":\"10115 Berlin-Mitte\"}")
                .commit();
        return app;
    }

    /** The first request the stand-in received that contains the text, or "" when none did. */
    public static String received(String part) {
        return StubBackend.RECEIVED.stream().filter(r -> r.contains(part)).findFirst().orElse("");
    }

    /** The end of a pull on a list: the SwipeRefreshLayout calls the refresh listener the screen gave it. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
