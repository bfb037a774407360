/*
 * Supplies the fragments for a brochure's ViewPager: one BrochureViewerFragment per page view, and
 * optionally a RelatedBrochureFragment as the final page. The page-view count is read from the
 * first entry of basicBrochureData. Each viewer fragment gets its own slice of the overlay JSON,
 * which distributeOverlay cuts out using page numbers that depend on orientation.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.sollazo.SollazoAndroid.fragments.BrochureViewerFragment;
import de.sollazo.SollazoAndroid.fragments.RelatedBrochureFragment;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import org.json.JSONException;
import org.json.JSONObject;

public class BrochureViewerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private JSONObject overlays;
    private String[] basicBrochureData;
    private int numViewPages;
    private boolean addExtraView;

    public static final String RELATED = "related";

    public BrochureViewerAdapter(FragmentManager fm, Context context, String[] basicBrochureData,
                                 JSONObject overlays, boolean addRelated) {
        // The behavior type tells ViewPager how it should handle Fragment objects that are not currently visible to the user.
        // Because BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT is specified, only the current Fragment is in the RESUMED state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.basicBrochureData = basicBrochureData;
        this.overlays = overlays;
        // A null or blank count leaves numViewPages at 0, so no brochure pages are shown. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (basicBrochureData[0] != null &&
                !basicBrochureData[0].trim().isEmpty()) {
            numViewPages = Integer.parseInt(basicBrochureData[0]);
        }
        this.addExtraView = addRelated;
    }

    public Fragment getItem(int position) {
        // With the extra view, the final position (position + 1 == getCount) becomes the
        // related-brochures page, built from basicBrochureData[4]. For example, 5 page views give
        // 6 pages, and position 5 is the related page.
        if (addExtraView) {
            return position + 1 < getCount() ? BrochureViewerFragment.newInstance(position,
                    basicBrochureData, distributeOverlay(overlays, position)) :
                    RelatedBrochureFragment.newInstance(basicBrochureData[4]);
        }
        // Without the extra view, null is passed in place of overlays, so every page gets an empty
        // overlay object.
        return BrochureViewerFragment.newInstance(position, basicBrochureData,
                distributeOverlay(null, position));
    }

    @Override
    public int getCount() {
        return addExtraView ? numViewPages + 1 : numViewPages;
    }

    /**
     * Returns a new JSONObject that holds only the overlay arrays for the pages shown at this
     * pager position, keyed by 1-based page number. In landscape, position p covers page 2(p+1) -
     * 2 and the page after it. Position 0 asks for keys 0 and 1, and position 2 for keys 4 and 5,
     * which matches the preview strip's pairing. Only keys for which isItem returns true are
     * copied. A JSONException stops the copying, and whatever was already put is returned.
     */
    private JSONObject distributeOverlay(JSONObject overlays, int currentPosition) {
        // create an empty overlayer object
        JSONObject jsonObject = new JSONObject();
        if (overlays == null) {
            return jsonObject;
        }

        // overlay keys are 1-based page numbers
        currentPosition = currentPosition + 1;
        WObjects wObjects = new WObjects();
        try {
            // portrait mode
            if (!DeviceAttributes.landscape(context)) {
                if (wObjects.isItem(overlays, String.valueOf(currentPosition))) {
                    jsonObject.put(String.valueOf(currentPosition),
                            overlays.getJSONArray(String.valueOf(currentPosition)));
                }
            } else {
                // landscape mode on mobile and tablet display
                int leftPage = (currentPosition * 2) - 2;
                int rightPage = leftPage + 1;

                // left page
                if (wObjects.isItem(overlays, String.valueOf(leftPage))) {
                    jsonObject.put(String.valueOf(leftPage),
                            overlays.getJSONArray(String.valueOf(leftPage)));
                }
                // right page
                if (wObjects.isItem(overlays, String.valueOf(rightPage))) {
                    jsonObject.put(String.valueOf(rightPage),
                            overlays.getJSONArray(String.valueOf(rightPage)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
