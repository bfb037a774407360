/*
 * Shows a list of distributors, either as a four-column grid or as a vertical snapping list with a
 * tappable letter index beside it. newInstance packs the list and a source tag into the fragment
 * arguments, and onCreateView reads them back. For "MainActivity" and "MapActivity" it starts a
 * background load; for "MainTabPageAdapter" it binds the passed list directly. showDistributors
 * fetches through APIClient, converts the JSON with WObjects into the shared distributors field
 * and hands it to setRecyclerView, which picks the layout by the same tag. setItems changes
 * favourite flags in that field and refreshes the linear adapter.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.GridDistributorsAdapter;
import de.sollazo.SollazoAndroid.adapters.LinearDistributorAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DistributorsListItem;
import de.sollazo.SollazoAndroid.my_classes.SnappingLinearLayoutManager;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;
import de.sollazo.SollazoAndroid.my_classes.WSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributorsFragment extends Fragment{

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ACTION_FROM_TAG = "actionFrom";
    private static final String DISTRIBUTOR_LIST_TAG = "distributorList";

    private Activity activity;
    private ProgressBar pbMessageRetry;
    private LinearLayout lyMessageRetry;
    private View rootView;

    /**
     * Source tag compared against literal strings in three switches; it chooses the request
     * parameters and the list layout.
     */
    private String actionFrom;

    /**
     * Starts as the list from the arguments, is replaced by the fetched list on a successful load,
     * and is changed in place by setItems.
     */
    private ArrayList<DistributorsListItem> distributors;

    // adapters
    private LinearDistributorAdapter linearDistributorAdapter;


    /**
     * The values go into the arguments bundle rather than fields, so the fragment still has them
     * when the system recreates it.
     */
    public static DistributorsFragment newInstance(ArrayList<DistributorsListItem> distributors, String actionFrom) {
        DistributorsFragment fragment = new DistributorsFragment();
        Bundle args = new Bundle();

        args.putString(ACTION_FROM_TAG, actionFrom);
        args.putParcelableArrayList(DISTRIBUTOR_LIST_TAG, distributors);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_distributors, container, false);

        // Without arguments only the empty layout is returned: actionFrom stays null, and the
        // retry views and button are never wired.
        Bundle b = getArguments();
        if(b == null){
            return rootView;
        }
        actionFrom = b.getString(ACTION_FROM_TAG);
        distributors = b.getParcelableArrayList(DISTRIBUTOR_LIST_TAG);

        activity = getActivity();


        pbMessageRetry = rootView.findViewById(R.id.pbMessageRetry);
        lyMessageRetry = rootView.findViewById(R.id.lyMessageRetry);

        Button btnMessageRetry = rootView.findViewById(R.id.btnMessageRetry);

        // Retry runs the same load as the initial one, including the progress and retry view
        // toggling.
        btnMessageRetry.setOnClickListener(v -> showDistributors());

        // A tag other than the three listed falls through, so nothing is bound or fetched.
        switch(actionFrom){
            case "MainActivity":
            case "MapActivity":
                showDistributors();
                break;
            // The passed list is shown at once without a fetch; the letter index and the scroll
            // snackbar appear only if setRecyclerView runs later.
            case "MainTabPageAdapter":
                RecyclerView rvDistributors = rootView.findViewById(R.id.rvDistributors);

                SnappingLinearLayoutManager linearLayoutManager =
                        new SnappingLinearLayoutManager(activity,RecyclerView.VERTICAL,false);

                rvDistributors.setLayoutManager(linearLayoutManager);
                linearDistributorAdapter = new LinearDistributorAdapter(activity, distributors, actionFrom);
                rvDistributors.setAdapter(linearDistributorAdapter);
                break;
        }


        return rootView;
    }

    // liefert alphabetich-index auf der Basis der ersten Buchstaben der Distributoren
    private LinkedHashMap<String,Integer> getAlphabetic(@NonNull ArrayList<DistributorsListItem> distributors){
        // Maps each upper-cased first letter to the position of the item that starts its run,
        // keeping the letters in list order. For "Aldi", "Asia", "Bio" the result is {A=0, B=2}. A
        // letter is stored only when it differs from the previous item's letter. If an unsorted
        // list returns to a letter, the later position overwrites the earlier one, but the key
        // keeps its first place.
        int size = distributors.size();

        // Hashmap preserves our Insertion order
        LinkedHashMap<String,Integer> listLetter = new LinkedHashMap<>();

        String curLetter;
        String preLetter = null;

        for(int i = 0; i < size; i++){
            String name = distributors.get(i).getName();
            curLetter = name.substring(0,1).toUpperCase();
            // Neuen Buchstaben in unsere HM eintragen
            if(preLetter == null || !curLetter.equals(preLetter)){
                listLetter.put(curLetter, i);
            }
            preLetter = curLetter;
        }

        return listLetter;
    }

    /**
     * Erzeugt das Recyclerview das die Liste und Icon der Distributoren erstellt
     * @param items ArrayList von DistributorListItems
     */
    public void setRecyclerView(final ArrayList<DistributorsListItem> items){
        // Both modes reuse the same RecyclerView; only the layout manager and adapter differ.
        RecyclerView recyclerView = rootView.findViewById(R.id.rvDistributors);

        switch (actionFrom){
            case "MainActivity":
            case "MapActivity":
                // Grid mode shows four cells per row.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                recyclerView.setLayoutManager(layoutManager);
                GridDistributorsAdapter adapter = new GridDistributorsAdapter(items, activity, actionFrom);
                recyclerView.setAdapter(adapter);
                break;
            case "MainTabPageAdapter":

                // The letter index strip is only made visible in linear mode.
                ScrollView svAlphabetic = rootView.findViewById(R.id.svAlphabetic);
                svAlphabetic.setVisibility(View.VISIBLE);

                final SnappingLinearLayoutManager manager =
                        new SnappingLinearLayoutManager(activity,RecyclerView.VERTICAL,false);
                recyclerView.setLayoutManager(manager);

                linearDistributorAdapter = new LinearDistributorAdapter(activity, items,actionFrom);
                recyclerView.setAdapter(linearDistributorAdapter);

                // Gives the jump target for each letter tapped in the index strip.
                final LinkedHashMap<String,Integer> alphabetic = getAlphabetic(items);
                // als String Arraylist
                final ArrayList<String> listIndex = new ArrayList<>(alphabetic.keySet());
                // Indexleiste im Xml
                LinearLayout lyIndex = rootView.findViewById(R.id.lyLDistributorIndex);

                // Erzeue Textview für die Indexleiste und Slide accordingly
                for(String letter: listIndex){
                    TextView alphabeticLetter = new TextView(activity);
                    // Each letter is 50 px high, and its weight of 1 shares any leftover height of
                    // the strip among the letters.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,50,1);
                    alphabeticLetter.setLayoutParams(lp);
                    alphabeticLetter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    alphabeticLetter.setText(letter);
                    alphabeticLetter.setOnClickListener(v -> {
                        try {
                            // The tapped letter is read back from the view's own text and used to
                            // look up its start position. A failed cast, or a letter missing from
                            // the map (null when unboxed), is caught and printed.
                            String curLetter = (String) ((TextView)v).getText();
                            manager.smoothScrollToPosition(recyclerView,null, alphabetic.get(curLetter));
                        }catch (ClassCastException | NullPointerException e){
                            e.printStackTrace();
                        }
                    });
                    lyIndex.addView(alphabeticLetter);
                }

                // Registered only in linear mode, which is also where the
                // SnappingLinearLayoutManager cast inside the listener holds.
                showSnackBarOnScroll(recyclerView);
                break;
        }
    }

    /**
     * Adds a scroll listener that shows a missing-store snackbar with a feedback action, at most
     * once per listener.
     */
    private void showSnackBarOnScroll(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            SnappingLinearLayoutManager lyManager = (SnappingLinearLayoutManager) recyclerView.getLayoutManager();
            RelativeLayout rlDistributorsContainer = rootView.findViewById(R.id.rlDistributorsContainer);
            private UserSettings userSettings;

            // Set on the first show so later scroll events don't raise the snackbar again.
            private boolean once = false;

            {
                userSettings = new UserSettings(activity);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = lyManager.findFirstVisibleItemPosition();

                // Fires once position 10, the eleventh item, is at the top of the list, if the
                // snackbar hasn't been shown yet and the user setting allows it.
                if (firstVisibleItemPosition >= 10 && !once && userSettings.getMissingDistributor()) {
                    once = true;

                    WSnackbar snackbar = new WSnackbar();

                    HashMap<String,String> message = new HashMap<>();
                    message.put("message", getString(R.string.snackBarMissStore));
                    message.put("action", getString(R.string.feedback));

                    snackbar.setLengthDefinite();

                    // The snackbar action opens the feedback activity.
                    snackbar.make(rlDistributorsContainer, message,
                            v -> new WIntent(activity).feedBackActivity());
                }
            }
        });
    }

    /**
     * Für die asynch Task die die List of distributors hohlt
     */
    public void showDistributors() {
        // Each call starts a new task. The progress bar is shown and the retry layout hidden
        // before the request.
        new AsyncTask<Void,Void,JSONObject>() {
            @Override
            protected void onPreExecute() {
                pbMessageRetry.setVisibility(View.VISIBLE);
                lyMessageRetry.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // "MainActivity" calls getDistributors with (false, "search", null); every other
                // tag calls it with (true, null, null).
                switch (actionFrom){
                    case "MainActivity":
                        APIClient apiClient = new APIClient(activity.getBaseContext());
                        return apiClient.getDistributors(false,"search",null);
                    default:
                        apiClient = new APIClient(activity.getBaseContext());
                        return apiClient.getDistributors(true, null,null);
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                try {
                    // The list is bound only if there is a response, its "success" flag is true
                    // and the activity is not finishing. A missing "success" key throws
                    // JSONException, which also shows the retry layout.
                    if (result != null && result.getBoolean("success") && !activity.isFinishing()) {

                        distributors = new WObjects(result, activity).getDistributors();

                        setRecyclerView(distributors);

                    } else {
                        lyMessageRetry.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    lyMessageRetry.setVisibility(View.VISIBLE);
                }

                // The progress bar is hidden after either outcome.
                pbMessageRetry.setVisibility(View.GONE);
            }
        }.execute();
    }


    /**
     * Sets the favourite flag on every non-null item whose id equals distributorId, so duplicate
     * ids are all updated. It returns early when no list is held.
     */
    public void setItems(String distributorId, boolean favoritesFlag){
        if(distributors == null){
            return;
        }

        for(int i = 0; i < distributors.size(); i++){

            if(distributors.get(i) != null){
                DistributorsListItem dItem = distributors.get(i);

                if(dItem.getId().equals(distributorId)){
                    dItem.setFavorite(favoritesFlag);
                }
            }
        }


        // Redraws the whole list, because the changed positions aren't tracked.
        linearDistributorAdapter.notifyDataSetChanged();
    }
}
