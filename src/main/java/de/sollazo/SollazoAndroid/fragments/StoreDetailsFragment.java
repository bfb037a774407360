/*
 * Shows one store's brochure list by nesting a ViewListFragment in the STORE_BROCHURES mode and
 * then handing it the store data. The store arrives either as a parcelable list item passed in
 * directly, or as an id. An id is first downloaded with an AsyncTask and converted to a list item,
 * and this path also drives a progress bar and a retry panel whose button repeats the download.
 * Both paths end in the same addStoreDetailsFragment(StoresInfoListItem) call.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View store details
 */
public class StoreDetailsFragment extends Fragment {
    public static final String STORE_INFO_TAG = "storeInfo";
    public static final String STORE_ID_TAG = "storeInfo";
    public static final String NAME_TAG = "name";
    public static final String STORES_DETAILS_MAP_TAG = "storeDetailsMap";
    public static final String STORES_DETAILS_BROCHURES_TAG = "storeDetailsBrochures";

    /**
     * Set in onCreateView and used by both addStoreDetailsFragment overloads, including when the
     * download finishes later.
     */
    private View rootView;
    private FragmentActivity activity;
    /**
     * The retry panel and progress bar are looked up only on the id path, the only path that uses
     * them.
     */
    private LinearLayout lyMessageRetry;
    private ProgressBar pbMessageRetry;

    public StoreDetailsFragment() {
    }

    public static StoreDetailsFragment newInstance(StoresInfoListItem storesInfoListItem) {
        StoreDetailsFragment fragment = new StoreDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(STORE_INFO_TAG, storesInfoListItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static StoreDetailsFragment newInstance(String storeId) {
        StoreDetailsFragment storesInfoFragment = new StoreDetailsFragment();
        Bundle args = new Bundle();
        args.putString(STORE_ID_TAG, storeId);
        storesInfoFragment.setArguments(args);
        return storesInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_store_details, container, false);
        activity = getActivity();


        Bundle args = getArguments();
        if (args == null) {
            return rootView;
        }

        // A passed item skips the download entirely; only when it is absent is the id entry tried.
        if (args.getParcelable(STORE_INFO_TAG) != null) {

            StoresInfoListItem storesInfoListItem = getArguments().getParcelable(STORE_INFO_TAG);
            addStoreDetailsFragment(storesInfoListItem);
        } else if (args.getString(STORE_ID_TAG) != null) {

            final String storeId = args.getString(STORE_ID_TAG);

            pbMessageRetry = (ProgressBar) rootView.findViewById(R.id.pbMessageRetry);
            lyMessageRetry = (LinearLayout) rootView.findViewById(R.id.lyMessageRetry);
            Button btnMessageRetry = (Button) rootView.findViewById(R.id.btnMessageRetry);

            // Retry calls the same download as the first attempt, so each press starts a new
            // AsyncTask.
            btnMessageRetry.setOnClickListener(v -> addStoreDetailsFragment(storeId));
            addStoreDetailsFragment(storeId);

        }

        return rootView;
    }

    private void addStoreDetailsFragment(StoresInfoListItem storesInfoListItem) {
        FrameLayout lyStoreDetailsBrochures = (FrameLayout) rootView.findViewById(R.id.lyStoreDetailsBrochures);
        // A fresh container is created and added on every call, with a fixed id so the child
        // transaction can target it.
        LinearLayout brochureListLayout = new LinearLayout(activity);
        brochureListLayout.setId(R.id.brochureList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Uses this fragment's own child fragment manager, so the tag lookup finds only the list
        // of this store details fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fStoresDetailsBrochure = fragmentManager
                .findFragmentByTag(STORES_DETAILS_BROCHURES_TAG);

        // The list is added only once. When the child fragment manager already holds it, for
        // example after a retry or a view re-creation, the existing one is reused.
        // commitAllowingStateLoss lets the add go through even when the download finishes after
        // state has been saved.
        if (fStoresDetailsBrochure == null && storesInfoListItem != null) {
            fStoresDetailsBrochure = ViewListFragment.newInstance(ViewListFragment.AdFeed.STORE_BROCHURES, false);
            fragmentTransaction.add(brochureListLayout.getId(), fStoresDetailsBrochure,
                    STORES_DETAILS_BROCHURES_TAG).commitAllowingStateLoss();

        }
        lyStoreDetailsBrochures.addView(brochureListLayout, params);

        // Show store details data after view is set
        new Handler().postDelayed(() -> {
            final ViewListFragment storeBrochuresFragment = (ViewListFragment) fragmentManager
                    .findFragmentByTag(STORES_DETAILS_BROCHURES_TAG);

            storeBrochuresFragment.showViewList(storesInfoListItem);
        }, 0);

    }

    /**
     * AsyncTask to download store information
     *
     * @param storeIdStr the store id
     */
    private void addStoreDetailsFragment(String storeIdStr) {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so only the network call is off the UI.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                pbMessageRetry.setVisibility(View.VISIBLE);
                lyMessageRetry.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                APIClient apiClient = new APIClient(null, activity);

                return apiClient.getStoreDetails(storeIdStr);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A fragment no longer added drops the answer; its next view downloads again.
                if (!isAdded()) {
                    return;
                }
                try {
                    // A null answer, a false success value or a missing success key all show the
                    // retry panel; only a successful answer is parsed into a list item.
                    if (result != null && result.getBoolean("success")) {
                        WObjects wObjects = new WObjects();
                        StoresInfoListItem storesInfoListItem = wObjects.getStore(result);

                        addStoreDetailsFragment(storesInfoListItem);
                    } else {
                        lyMessageRetry.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    lyMessageRetry.setVisibility(View.VISIBLE);
                }
                // The progress bar is hidden after either outcome, but not when the fragment is no
                // longer added, since that case returns early.
                pbMessageRetry.setVisibility(View.GONE);
            }
        }.execute();
    }
}
