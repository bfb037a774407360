/*
 * Shows an "about" screen with four rows: about us, terms, privacy and imprint. Tapping a row
 * opens its fixed web page in an in-app web view through WIntent, titled with the row's string
 * resource. The fragment itself is the click listener for all four rows, and onClick maps the
 * tapped view's id to a title and URL pair.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

public class AboutUs extends Fragment implements View.OnClickListener {

    public AboutUs() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so the returned fragment is the same as one built with the empty
     * constructor.
     */
    public static AboutUs newInstance() {
        return new AboutUs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // All four rows share this fragment as listener, so a new row also needs a case in onClick
        // or its taps are ignored.
        rootView.findViewById(R.id.rlAboutUs).setOnClickListener(this);
        rootView.findViewById(R.id.rlAGB).setOnClickListener(this);
        rootView.findViewById(R.id.rlPrivacy).setOnClickListener(this);
        rootView.findViewById(R.id.rlImprint).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // A title of 0 marks "no match": a view id without a case leaves it 0, and the web view is
        // not opened.
        int title = 0;
        String url = null;
        switch (v.getId()) {
            case R.id.rlAboutUs:
                title = R.string.action_about_us;
                url = "http://www.shop-flyers.example/i/android/ueber-uns";
                break;
            case R.id.rlAGB:
                title = R.string.action_agb;
                url = "http://www.shop-flyers.example/i/android/agb";
                break;
            case R.id.rlPrivacy:
                title = R.string.action_privacy;
                url = "http://www.shop-flyers.example/i/android/datenschutz";
                break;
            case R.id.rlImprint:
                title = R.string.action_imprint;
                url = "http://www.shop-flyers.example/i/android/impressum";
                break;
        }

        // Uses getActivity() for the intent, which is null while the fragment is detached. Clicks
        // arrive only while the view is shown, when it is attached.
        if (title != 0) {
            new WIntent(this.getActivity())
                    .webView(getString(title), url);
        }
    }
}
