/*
 * Holds an action code and a data array that callers set, then startActivity turns the code into
 * an Actions value and opens screens through WIntent. Both setters must run before startActivity,
 * which reads the fields then. If no tag is set, the code stays 0, which maps to NONE and opens
 * the home feed.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import de.sollazo.SollazoAndroid.fragments.ViewListFragment;

public class ActionTarget {

    public static final String ACTION_TAG = "action";
    public static final String ACTION_DATA_TAG = "actionData";
    private Activity activity;
    private int actionTarget;
    /**
     * For DISTRIBUTOR_VIEW, elements 2 and 3 are read, so the array then needs at least four
     * entries.
     */
    private String[] data;

    public ActionTarget(Activity activity) {
        this.activity = activity;
    }

    public enum Actions {
        NONE(0),
        EXTERNAL_BROWSER(1),
        INTERNAL_BROWSER(2),
        BROCHURE_VIEWER(3),
        INTERNAL_SF_BROWSER(4),
        DISTRIBUTOR_VIEW(5),
        VIDEO_PLAYER(6),
        FEEDBACK_VIEW(7),
        FAVORITES_VIEW(8),
        LIST_VIEW(9);

        private final int value;

        Actions(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to NONE, so they open the home feed rather than doing nothing.
         */
        public static Actions fromInt(int intValue) {
            for (Actions e : values()) {
                if (e.getValue() == intValue) return e;
            }
            return NONE;
        }
    }

    public void startActivity() {

        Actions action = Actions.fromInt(actionTarget);
        WIntent wIntent = new WIntent(activity);
        int ad_feed = ViewListFragment.AdFeed.HOME.getValue();

        // Only three actions do anything; browsers, brochure viewer, video, feedback and list
        // views fall into default and open nothing. For example, tag 5 with data {x, y, "a", "b"}
        // opens the home feed, then distributor("a", "b"). DISTRIBUTOR_VIEW with null data opens
        // nothing.
        switch (action) {
            case FAVORITES_VIEW:

                wIntent.main(ViewListFragment.AdFeed.FAVORITES.getValue());
                break;
            case DISTRIBUTOR_VIEW:

                String[] data = getActionTargetData();
                if (data != null) {
                    wIntent.main(ad_feed);
                    wIntent.distributor(data[2], data[3]);
                }
                break;
            case NONE:

                wIntent.main(ad_feed);
                break;
            default:

                break;
        }
    }

    public void setActionTargetTag(int t) {
        actionTarget = t;
    }

    public void setActionTargetData(String[] data) {
        this.data = data;
    }

    private String[] getActionTargetData() {

        return data;
    }
}
