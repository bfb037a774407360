/*
 * Shows distributors fetched from the API, optionally limited to one letter. Options include a
 * header with the first letter of the top visible row, a tappable letter index and extra entries
 * in the list. newInstance stores the show-content flag and letter filter as arguments.
 * onCreateView installs an OnDistributorsListeners and then either shows an empty list or starts a
 * GetDistributors task. On success, onReady converts the JSON through WObjects into the
 * distributors list, sets the adapter and, when enabled, builds the letter index and scroll
 * listener. The showHead, showAlphabeticalList and extraItems flags are read only when a response
 * arrives, so the setters must run before that.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.DistributorListAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DistributorsListItem;
import de.sollazo.SollazoAndroid.my_classes.SnappingLinearLayoutManager;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;
import de.sollazo.SollazoAndroid.my_classes.WSnackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributorListFragment extends Fragment {

    /**
     * The loaded rows, shared by the adapter, the letter index, the scroll listener and showItems.
     * Entries, names and ids may be null, and the code checks for each.
     */
    private ArrayList<DistributorsListItem> distributors;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout errorMessage;
    private TextView tvFirstLetter;
    private Activity activity;
    private View rootView;
    private SnappingLinearLayoutManager linearLayoutManager;
    private DistributorListAdapter listAdapter;


    private OnDistributorsListeners onDistributorsListeners;

    /**
     * All three default to true. hideExtraViews clears them together, and the setters below change
     * them one at a time.
     */
    private boolean extraItems = true;
    private boolean showHead = true;
    private boolean showAlphabeticalList = true;

    /**
     * Argument bundle keys written by newInstance and read in onCreateView.
     */
    private static final String SHOW_CONTENT_TAG = "showContent";
    private static final String LETTER_FILTER_TAG = "letterFilter";

    /**
     * @param showContent: if true fetch data if false show empty content but without header(if showHead is true)
     * @return DistributorListFragment
     */
    public static DistributorListFragment newInstance(boolean showContent, String letterFilter) {

        DistributorListFragment fragment = new DistributorListFragment();
        final Bundle args = new Bundle();

        args.putBoolean(SHOW_CONTENT_TAG, showContent);
        args.putString(LETTER_FILTER_TAG, letterFilter);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Matches the host by simple class name, so any activity class named SharedActivity gets the
     * reduced view.
     */
    private void forceHideExtraViews() {
        // if calling class is SharedActivity

        if (activity != null && "SharedActivity".equals(activity.getClass().getSimpleName()))
            hideExtraViews();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_distributors,
                viewGroup, false);

        final LinearLayout lyDistributorsHead =  rootView.findViewById(R.id.lyDistributorsHead);
        tvFirstLetter =  rootView.findViewById(R.id.tvFirstLetter);
        recyclerView =   rootView.findViewById(R.id.rvDistributors);
        progressBar = rootView.findViewById(R.id.pbMessageRetry);
        errorMessage = rootView.findViewById(R.id.lyMessageRetry);

        final Bundle args = getArguments();

        // Without arguments the view is returned bare: no listener, no retry handler and no fetch,
        // and activity stays unset.
        if (args == null) return rootView;

        final boolean showContent = args.getBoolean(SHOW_CONTENT_TAG);
        final String letterFilter = args.getString(LETTER_FILTER_TAG);

        activity = getActivity();

        setOnDistributorListeners(new OnDistributorsListeners() {

            @Override
            public void onReady(JSONObject jsonObject) {

                progressBar.setVisibility(View.GONE);

                if (showHead)
                    lyDistributorsHead.setVisibility(View.VISIBLE);

                // Placeholder header letter until the scroll listener reports the first visible
                // row.
                tvFirstLetter.setText("A");

                try {
                    // extraItems is passed here, so changing it after this response has no effect
                    // on the list shown.
                    distributors = new WObjects(jsonObject, activity)
                            .getDividedDistributors(extraItems);

                    setListAdapter(distributors);

                    if (showAlphabeticalList) {
                        createAlphabeticalList();
                        addOnScrollListener();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // The progress bar is already hidden above, so only the error layout needs
                    // showing.
                    errorMessage.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
            }
        });

        Button btnRetry = rootView.findViewById(R.id.btnMessageRetry);

        // Retry repeats the request with the same letter filter given in the arguments.
        btnRetry.setOnClickListener(v -> showDistributors(letterFilter));

        if (!showContent)
            // fragment do empty (without distributors)
            setListAdapter(null);
        else {    // fetch data from server

           // Must run before showDistributors so the flags are already cleared when onReady reads
           // them.
           forceHideExtraViews();   // hide extra views when hosted in SharedActivity

            showDistributors(letterFilter);
        }

        return rootView;
    }

    /**
     * Show distributors depending on letter
     * @param letterFilter ==> letter filter
     */
    public void showDistributors(String letterFilter) {
        progressBar.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.GONE);

        // Starts a new task on every call, so repeated retries each start their own request.
        new GetDistributors(activity, onDistributorsListeners, letterFilter).execute();
    }

    /**
     * Show items
     * @param id: id to find and change
     * @param isFavorite: favorite state to set on the matching items
     */
    public void showItems(String id, boolean isFavorite) {
        // Does nothing until data and adapter exist. It sets the favorite flag on every item whose
        // id equals the given id, so duplicate ids all change, skipping null entries and null ids.
        // It then refreshes the whole list.
        if (distributors != null && listAdapter != null) {

            for (int i = 0; i < distributors.size(); i++) {

                if (distributors.get(i) != null) {
                    DistributorsListItem distributor = distributors.get(i);

                    if (distributor.getId() != null && distributor.getId().equals(id))
                        distributor.setFavorite(isFavorite);
                }
            }

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hide extra views
     */
    public void hideExtraViews() {
        // Only affects responses that arrive after this call. Views already built are left as they
        // are.
        showHead = false;
        showAlphabeticalList = false;
        extraItems = false;
    }

    /**
     * Set extra items
     * @param showExtraItems: true if show extra Items else false
     */
    public void showExtraItems(boolean showExtraItems) {
        this.extraItems = showExtraItems;
    }

    /**
     * Set alphabetical list view
     * @param showAlphabeticalList: true if show alphabetical list view
     */
    public void showAlphabeticalList(boolean showAlphabeticalList) {
        this.showAlphabeticalList = showAlphabeticalList;
    }

    /**
     * Set header view
     * @param showHead: true to show header view else false
     */
    public void setShowHead(boolean showHead) {
        this.showHead = showHead;
    }

    /**
     * Set adapter for DistributorsListAdapter
     * @param distributors: array with List Items
     */
    private void setListAdapter(ArrayList<DistributorsListItem> distributors) {

        // Guards against calls before onCreateView has bound the view.
        if (recyclerView == null) return;

        // Kept in a field because the letter index scrolls through this manager. A new one
        // replaces it on each call.
        linearLayoutManager = new SnappingLinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        listAdapter = new DistributorListAdapter(distributors);
        // The tapped item is not used. Each tap opens the favorites dialog, and nothing happens
        // when the fragment has no fragment manager.
        listAdapter.setOnListeners(distributorsListItem -> {

            FavoritesControllerDialogFragment fragment = FavoritesControllerDialogFragment
                    .newInstance();

            FragmentManager fragmentManager = getFragmentManager();

            if (fragmentManager == null) return;

            fragment.show(fragmentManager, "favoritesControllerDialog");
        });

        recyclerView.setAdapter(listAdapter);

    }

    /**
     * Create alphabetical ListView
     */
    private void createAlphabeticalList() {

        // Makes the index visible and adds one TextView per initial in first-seen order, each 50
        // px high with weight 1. Tapping a letter smoothly scrolls to the first row recorded for
        // it. Example: with map {"A":0, "B":4}, tapping B scrolls to position 4.
        ScrollView svAlphabetic = rootView.findViewById(R.id.svAlphabetic);
        svAlphabetic.setVisibility(View.VISIBLE);

        final LinkedHashMap<String, Integer> alphabetic = getAlphabetic(distributors);
        ArrayList<String> alphabeticList = new ArrayList<>(alphabetic.keySet());

        final LinearLayout lyLDistributorIndex = rootView.findViewById(R.id.lyLDistributorIndex);

        for(String initial: alphabeticList){
            TextView tv =new TextView(activity);

            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            50, 1));

            tv.setGravity(Gravity.CENTER);
            tv.setText(initial);
            tv.setOnClickListener(v -> {

                try {
                    // A letter missing from the map makes get return null, and the unboxing
                    // NullPointerException is caught here along with a failed cast.
                    String letter = (String) ((TextView)v).getText();
                    linearLayoutManager.smoothScrollToPosition(recyclerView, null, alphabetic.get(letter));
                } catch (ClassCastException | NullPointerException e) {
                    e.printStackTrace();
                }
            });
            lyLDistributorIndex.addView(tv);

        }
    }

    /**
     * Get alphabetic as HashMap depending on ListItems
     * @param list containing listItems
     * @return HashMap with String (Alphabetic character) as key
     */
    private LinkedHashMap<String,Integer> getAlphabetic(ArrayList<DistributorsListItem> list){

        // Records the index where each run of the same uppercase initial starts, skipping null
        // names. Names must be non-empty, since substring(0, 1) needs one character. Example:
        // "Apfel", "apple", "Birne" give {"A":0, "B":2}. If an initial comes back after a
        // different one, put keeps its first position in key order but overwrites its index with
        // the later run.
        final int SIZE = list.size();

        LinkedHashMap<String, Integer> alphabetMap = new LinkedHashMap<>();

        String beforeAplhabet =null;
        for(int i=0; i<SIZE; i++){
            String name = list.get(i).getName();
            if (name != null) {
                String currentAlphabet = name.substring(0, 1);
                currentAlphabet = currentAlphabet.toUpperCase();

                if (!currentAlphabet.equals(beforeAplhabet)) {
                    alphabetMap.put(currentAlphabet, i);
                    beforeAplhabet = currentAlphabet;
                }
            }
        }

        return alphabetMap;
    }


    private void setOnDistributorListeners(OnDistributorsListeners listeners) {
        this.onDistributorsListeners = listeners;
    }



    /**
     * Static and holding only a weak reference to the activity, so the task does not keep the
     * activity itself alive. The listener is held strongly.
     */
    private static class GetDistributors extends AsyncTask<Void, Void, JSONObject> {

        private WeakReference<Activity> activity;
        private OnDistributorsListeners onDistributorsListeners;
        private String letterFilter;

        public GetDistributors(Activity activity, OnDistributorsListeners onDistributorsListeners, String letterFilter) {
            this.activity = new WeakReference<>(activity);
            this.onDistributorsListeners = onDistributorsListeners;
            this.letterFilter = letterFilter;
        }


        @Override
        protected JSONObject doInBackground(Void... voids) {
            // no letter filter when letterFilter is null

            boolean noLetterFilter = (letterFilter == null);

            return new APIClient(activity.get()
                    .getBaseContext())
                    .getDistributors(noLetterFilter,null,letterFilter);

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            try {
                // onReady runs only if the activity is still referenced and the response is
                // non-null with "success" true. Every other case, including a missing "success"
                // key, reaches onError.
                if (activity.get() != null && jsonObject != null && jsonObject.getBoolean("success"))
                    onDistributorsListeners.onReady(jsonObject);
                 else
                   onDistributorsListeners.onError();

            } catch (JSONException e) {
                e.printStackTrace();
                onDistributorsListeners.onError();
            }

        }
    }

    /**
     * Add on scroll listener for header first letter
     */
    private void addOnScrollListener() {

        // The listener reads distributors, so it is only attached once data is loaded.
        if (recyclerView == null || distributors == null) return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Starts empty so the first non-null letter always updates the header.
            private String lastLetter = "";
            private String currentLetter;
            private RelativeLayout rlDistributorsContainer;
            private UserSettings userSettings;
            // Set the first time the snackbar appears, so each listener shows it at most once.
            private boolean once;

            {
                once = false;
                rlDistributorsContainer = rootView.findViewById(R.id.rlDistributorsContainer);
                userSettings = new UserSettings(activity);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                SnappingLinearLayoutManager layoutManager = (SnappingLinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) return; // RecyclerView has no LayoutManager

                // get first letter of first visible item in list

                currentLetter = distributors.get(layoutManager.findFirstVisibleItemPosition()).getFirstLetter();

                // The header text changes only when the letter changes, and it is shown in upper
                // case.
                if (currentLetter != null && !currentLetter.equals(lastLetter)) {
                    lastLetter = currentLetter;
                    tvFirstLetter.setText(currentLetter.toUpperCase());
                }

                // Once the top visible row reaches position 10, the snackbar appears if the user
                // setting allows it. It carries the missing-store message and a feedback action
                // that opens the feedback screen.
                if (layoutManager.findFirstVisibleItemPosition() >= 10 && !once && userSettings.getMissingDistributor()) {
                    once = true;
                    WSnackbar ws = new WSnackbar();
                    HashMap<String, String> configurations = new HashMap<>();

                    configurations.put("message", getString(R.string.snackBarMissStore));
                    configurations.put("action", getString(R.string.feedback));

                    ws.setLengthDefinite();

                    ws.make(rlDistributorsContainer, configurations,
                            view -> new WIntent(activity).feedBackActivity());
                }
            }
        });


    }

    /**
     * onReady gets only a response that passed the checks in GetDistributors. onError covers every
     * other outcome.
     */
    private interface OnDistributorsListeners {
        void onReady(JSONObject jsonObject);
        void onError();
    }
}
