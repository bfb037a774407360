/*
 * Shows a rating panel that sends the user one of two ways: the happy button opens the app store
 * page in an in-app browser, and the sad button opens the feedback screen. Creating the view
 * stores the current app version in shared preferences and reports in the background that the
 * panel was shown. Either button also reports that a review was given and then finishes the
 * hosting activity. Server answers are only logged.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewPanelFragment extends Fragment {
    public static final String REVIEW_PANEL_LOG_TAG = "reviewPanel";
    /**
     * Set in onCreateView and read by the background threads, including after finish() has been
     * called on it.
     */
    private Activity activity;
    public static ReviewPanelFragment newInstance() {
        return new ReviewPanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_panel, container, false);

        RelativeLayout rlreviewPanelContainer = (RelativeLayout) view.findViewById(R.id.rlreviewPanelContainer);

        Button btnHappyStars = (Button) view.findViewById(R.id.btnHappyStarts);
        Button btnSadStar = (Button) view.findViewById(R.id.btnSadStar);

        activity = getActivity();
        WIntent wIntent = new WIntent(activity);

        //Increase padding on tablets for a smaller review panel
        if (DeviceAttributes.isTablet(activity.getBaseContext())) {
            int padding = new DeviceAttributes(activity).pxFromDp(50);
            rlreviewPanelContainer.setPadding(padding, padding, padding, 0);
        }

        SharedPreferencesController spController = new SharedPreferencesController(activity);
        // The version is recorded as soon as the panel is shown, before either button is pressed.
        spController.setAppVersion(DeviceAttributes.appVersion(activity.getBaseContext(), true));

        // Network calls run on a plain thread to stay off the main thread; no result is passed
        // back to the UI.
        Thread thread = new Thread(() -> {
            APIClient apiClient = new APIClient(activity);
            JSONObject jsonObject = apiClient.reviewPanelDidDisplay();
            try {
                // A null answer or a false success value logs a warning. A missing success key
                // throws JSONException, which is only printed.
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    Log.i(REVIEW_PANEL_LOG_TAG, "did display success");
                } else {
                    Log.w(REVIEW_PANEL_LOG_TAG, "did display error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();


        btnHappyStars.setOnClickListener(v -> {
            wIntent.internalBrowser(new URLUtilities(activity).getweekliAppStoreURL());
            didReviewRequest();
            // finish runs right after the report thread starts; that thread keeps running on its
            // own reference to the activity.
            activity.finish();
        });

        btnSadStar.setOnClickListener(v -> {
            wIntent.feedBackActivity();
            didReviewRequest();
            activity.finish();
        });

        return view;
    }

    private void didReviewRequest() {
        Thread thread = new Thread(() -> {
            APIClient apiClient = new APIClient(activity);
            JSONObject jsonObject = apiClient.reviewPanelDidReview();
            try {
                if (jsonObject != null && jsonObject.getBoolean("success")) {
                    Log.i(REVIEW_PANEL_LOG_TAG, "did review success");
                } else {
                    Log.w(REVIEW_PANEL_LOG_TAG, "did review error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }
}
