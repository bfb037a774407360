/*
 * Checks that brochure page tags sit at the fractional positions their page data gives, mapped
 * onto the image as it is fitted into its ImageView. This holds both for a single portrait page
 * and for a landscape spread, where each source page takes one half of the combined image. The at
 * helper recomputes the fit-centre geometry independently of the app, and assertCentredAt compares
 * a tag's centre with that point to within 2 pixels. Navigation and lookup use go, page and tags
 * from BrochureViewerActivityTest. StubBackend serves the brochures and, through UNSERVED,
 * withholds chosen page images to force the retry path.
 */
package de.sollazo.SollazoAndroid.fragments;

import static de.sollazo.SollazoAndroid.activities.BrochureViewerActivityTest.go;
import static de.sollazo.SollazoAndroid.activities.BrochureViewerActivityTest.page;
import static de.sollazo.SollazoAndroid.activities.BrochureViewerActivityTest.tags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.StubBackend;
import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.BrochureViewerActivity;
import de.sollazo.SollazoAndroid.activities.BrochureViewerActivityTest;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.run.AppStart;

/** Where a page's tags sit: at their page fractions of the shown page, on its half of a landscape spread. */
@RunWith(RobolectricTestRunner.class)
public class BrochureViewerFragmentTest {

    /** Expected screen point of the page fractions (left, top) on the fitted image; half: 0 whole image, 1 left, 2 right half. */
    private static double[] at(ImageView image, double left, double top, int half) {
        Drawable d = image.getDrawable();
        // Fit-centre scale is the smaller of the width and height ratios, so the whole drawable
        // fits; e.g. a 1080x1920 view and a 1000x1400 image give min(1.08, 1.371) = 1.08, drawn
        // 1080x1512.
        double scale = Math.min(image.getWidth() / (double) d.getIntrinsicWidth(), image.getHeight() / (double) d.getIntrinsicHeight());
        double w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        // Letterbox offsets centre the drawn image; in the example above y = (1920 - 1512) / 2 =
        // 204 and x = 0.
        double x = (image.getWidth() - w) / 2, y = (image.getHeight() - h) / 2;
        // On a spread each page covers half the drawn width, so fractions are taken of w/2, and
        // half 2 starts at that midpoint.
        if (half > 0) w /= 2;
        // Example: drawn width 1000 at x 40, half 2, left 0.5 gives w = 500 and x = 40 + 500 + 250
        // = 790.
        return new double[]{x + (half == 2 ? w : 0) + left * w, y + top * h};
    }

    private static void assertCentredAt(double[] point, View button) {
        // width / 2 is integer division and can be half a pixel off, which the 2-pixel tolerance
        // absorbs.
        assertEquals(point[0], button.getX() + button.getWidth() / 2, 2);
        assertEquals(point[1], button.getY() + button.getHeight() / 2, 2);
    }

    @Test
    public void tagsSitAtTheirPageFractionsInPortraitAndOnTheirHalfOfASpread() {
        ActivityController<BrochureViewerActivity> controller = BrochureViewerActivityTest.openFromHome("Frischmarkt");
        BrochureViewerActivity viewer = controller.get();
        go(viewer, 1);
        // Tags appear only after the page data loads, so the test waits until both tags of page 1
        // exist.
        AppStart.waitFor(() -> tags(viewer, 1).size() == 2);
        List<View> tags = tags(viewer, 1);
        assertCentredAt(at(page(viewer, 1), 0.3, 0.25, 0), tags.get(0));
        double[] area = at(page(viewer, 1), 0.7, 0.6, 0);
        // The second tag is checked by its top-left corner rather than by its centre.
        assertEquals(area[0], tags.get(1).getX(), 2);
        assertEquals(area[1], tags.get(1).getY(), 2);

        // Landscape plus a configuration change turns position 1 into a two-page spread carrying
        // three tags in all.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The page view is rebuilt by the change, so the wait also requires page 1 to exist again.
        AppStart.waitFor(() -> page(viewer, 1) != null && tags(viewer, 1).size() == 3);
        tags = tags(viewer, 1);
        assertCentredAt(at(page(viewer, 1), 0.3, 0.25, 1), tags.get(0));
        // The third tag belongs to the right-hand page, at (0.5, 0.4) of that half.
        assertCentredAt(at(page(viewer, 1), 0.5, 0.4, 2), tags.get(2));

        // Tapping the tag must start an activity whose data is its link.
        tags.get(2).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.shop.example/frischmarkt/rezepte", browser.getDataString());
    }

    /** The last spread of a brochure with an odd page count: the last page's tag sits on its right half. */
    @Test
    public void theLastSpreadOfAnOddBrochureHasItsTagOnItsRightHalf() {
        RuntimeEnvironment.setQualifiers("+land");
        // Only records the start intent for brochure 1002 on the backend; the next line launches
        // it.
        new WIntent(AppStart.startMain().get()).brochureViewer("1002", StubBackend.start() + "/brochure/get?id=1002", "HOME");
        BrochureViewerActivity viewer = AppStart.<BrochureViewerActivity>start(AppStart.nextStartedActivity()).get();
        go(viewer, 2);
        AppStart.waitFor(() -> page(viewer, 2) != null && tags(viewer, 2).size() == 1);
        assertCentredAt(at(page(viewer, 2), 0.5, 0.5, 2), tags(viewer, 2).get(0));
    }

    /** A spread whose right page failed to load shows both of its pages after retry, not the left one twice. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSpreadWhoseRightPageFailedShowsBothPagesAfterRetry() {
        RuntimeEnvironment.setQualifiers("+land");
        // Regex for page 3 of brochure 1001 in any one path segment, so the spread's right page
        // fails while the left page loads.
        StubBackend.UNSERVED.add("/img/page/1001/[^/]+/0003\\.png");
        BrochureViewerActivity viewer = BrochureViewerActivityTest.openFromHome("Frischmarkt").get();
        AppStart.waitFor(() -> page(viewer, 1) != null);
        // Finds the fragment showing page 1 by matching its ImageView to page(viewer, 1);
        // fragments without a view are skipped so getView is never dereferenced when null.
        Fragment fragment = viewer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.ivBrochureView) == page(viewer, 1)).findFirst().get();
        // The retry message appears because the right page image failed.
        AppStart.waitFor(() -> fragment.getView().findViewById(R.id.lyMessageRetry).isShown());

        // With nothing withheld, the retry can load page 3.
        StubBackend.UNSERVED.clear();
        fragment.getView().findViewById(R.id.btnMessageRetry).performClick();
        // combine is read by reflection as the spread bitmap; the wait ends once it has been
        // built.
        AppStart.waitFor(() -> ReflectionHelpers.getField(fragment, "combine") != null);
        Bitmap both = ReflectionHelpers.getField(fragment, "combine");
        // Pixels near the left and right edges at mid-height must differ, so the halves come from
        // different images; NATIVE graphics mode makes them real decoded pixel values.
        assertNotEquals(both.getPixel(1, both.getHeight() / 2), both.getPixel(both.getWidth() - 2, both.getHeight() / 2));
        // After the retry the fragment must report page 3, the right page of the spread, as its
        // pageNumber.
        assertEquals(3, (int) ReflectionHelpers.getField(fragment, "pageNumber"));
    }
}
