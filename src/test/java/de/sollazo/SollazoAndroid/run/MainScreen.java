package de.sollazo.SollazoAndroid.run;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;

/** Steps on the main screen shared by the tests of its tabs. */
public final class MainScreen {

    private MainScreen() {
    }

    /** Selects the tab as a tap on it does and waits for its page to finish loading. */
    public static <T extends Fragment> T tab(MainActivity main, int position) {
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        T page = (T) main.adapter.instantiateItem(main.findViewById(R.id.mainViewPager), position);
        AppStart.waitFor(() -> page.getView() != null && loaded(page.getView()));
        return page;
    }

    /** No progress bar of the page is shown. */
    public static boolean loaded(View page) {
        if (page.getVisibility() != View.VISIBLE) return true;
        if (page instanceof android.widget.ProgressBar) return false;
        if (page instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++)
                if (!loaded(((ViewGroup) page).getChildAt(i))) return false;
        return true;
    }

    /** The first shown text view with this text, or null. */
    public static TextView text(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the text as a user does: the nearest view around it that reacts to a tap. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row (the item view of its RecyclerView) that shows the text. */
    public static View row(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The requests the stand-in received to this path. */
    public static List<String> received(String path) {
        return StubBackend.RECEIVED.stream().filter(r -> r.startsWith("GET /api/" + path)).collect(Collectors.toList());
    }

    /** Points the app at a closed loopback port, so its requests fail; StubBackend.pointApp restores it. */
    public static void backendDown(Context context) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("baseURLs", "{\"sollazoRootURL\":\"http://127.0.0.1:" + port + "/api\"}").commit();
    }

    /** Sets the stand-in's favourite distributors directly (its state outlives a test). */
    public static void favourites(String... ids) throws IOException {
        for (String id : new String[]{"11", "12", "21", "22"})
            new URL(StubBackend.start() + "/distributor/" + (List.of(ids).contains(id) ? "markAsFavorite" : "deleteFavorite") + "?id=" + id)
                    .openStream().close();
    }
}
