/*
 * Shows the related-brochure list for one URL. It nests a ViewListFragment in the RELATED feed
 * mode inside a container view that is created at runtime within this fragment's layout.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.sollazo.SollazoAndroid.R;

public class RelatedBrochureFragment extends Fragment {
    private static final String RELATED_URL_TAG = "relatedURL";

    public static RelatedBrochureFragment newInstance(String relatedURL) {
        RelatedBrochureFragment fragment = new RelatedBrochureFragment();
        Bundle args = new Bundle();
        args.putString(RELATED_URL_TAG, relatedURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_brochure, container, false);
        // Requires the arguments set by newInstance. The single URL is passed on wrapped in a
        // one-element array.
        String relatedURL = getArguments().getString(RELATED_URL_TAG);
        Activity activity = getActivity();

        // Set Brochure List to Activity
        FrameLayout flRelatedFragment = (FrameLayout) view.findViewById(R.id.flRelatedFragment);
        // The container is built in code, so it gets a fixed resource id that the child
        // transaction can use to find it.
        RelativeLayout rlRelatedBrochures = new RelativeLayout(activity.getBaseContext());
        rlRelatedBrochures.setId(R.id.relatedBrochures);
        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        // The tag lookup keeps a re-created view from adding a second list when the child fragment
        // manager already holds one.
        Fragment relatedBrochuresFragment = getChildFragmentManager().findFragmentByTag("related");
        if (relatedBrochuresFragment == null) {
            relatedBrochuresFragment = ViewListFragment.newInstance(ViewListFragment.AdFeed.RELATED, new String[]{relatedURL}, true);
            // commit runs later, after this method has placed the container in the frame layout
            // below, so the container id resolves when the transaction executes.
            fragTransaction.add(rlRelatedBrochures.getId(), relatedBrochuresFragment, "related").commit();
        }

        if (flRelatedFragment != null) {
            flRelatedFragment.addView(rlRelatedBrochures);
        }


        return view;
    }
}
