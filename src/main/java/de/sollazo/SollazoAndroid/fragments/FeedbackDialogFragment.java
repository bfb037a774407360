/*
 * Dialog with three choices: open the feedback screen, open the store page to rate the app, or
 * share the web store link. Each choice acts through one shared WIntent and then dismisses the
 * dialog.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

public class FeedbackDialogFragment extends DialogFragment{

    public static final String FRAGMENT_TAG = "feedBackDialog";

    public static FeedbackDialogFragment newInstance(){
        return new FeedbackDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);

        TextView feedBack = rootView.findViewById(R.id.tvFeedback);
        TextView appRate = rootView.findViewById(R.id.tvAppRate);
        TextView appShare = rootView.findViewById(R.id.tvAppShare);

        final Dialog dialog = getDialog();

        // RequestFeature ist eines der ersten Aufrufe
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Activity activity = getActivity();
        // One WIntent, bound to the host activity, serves all three handlers.
        final WIntent wIntent = new WIntent(activity);

        feedBack.setOnClickListener(v -> {
            wIntent.feedBackActivity();
            dialog.dismiss();
        });
        appRate.setOnClickListener(view -> {
            // The store URL is built at tap time from the activity.
            String url = new URLUtilities(activity).getweekliAppStoreURL();

            wIntent.internalBrowser(url);
            dialog.dismiss();
        });
        appShare.setOnClickListener(view -> {
            String url = new URLUtilities(activity).getweekliWebStoreURL();
            // The share intent carries the URL together with the share text and subject from
            // resources.
            wIntent.share(url, getString(R.string.appShare), getString(R.string.subject));
            dialog.dismiss();
        });
        return rootView;
    }

}
