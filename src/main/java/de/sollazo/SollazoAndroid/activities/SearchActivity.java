/*
 * Shows a search field in the toolbar, waits for typing to pause, fetches matches through
 * APIClient on a background task and lists their labels over a distributors fragment. Tapping a
 * row either opens another screen or broadcasts the chosen id back and closes. The actionFrom
 * extra from the launching intent sets the query hint, whether the "map" ref is sent, and what a
 * tap does. searchResults is rebuilt from the same "items" array as the list labels, so row
 * positions match entries. onCreate must run first, because onCreateOptionsMenu uses listView and
 * actionFrom and attaches the row click listener.
 */
package de.sollazo.SollazoAndroid.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.DistributorsFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.SearchResult;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    public static final String ACTIVITY_NAME = "SearchActivity";
    /**
     * Sent to the search API as the ref argument only when actionFrom is "MapActivity"; otherwise
     * ref stays null.
     */
    private final String REF = "map";
    /**
     * Matched against SearchResult.getType() when a row is tapped, and used to choose the extra
     * key of the selection broadcast.
     */
    private final String DISTRIBUTOR_SEARCH_TYPE = "distributor";
    private final String STORE_SEARCH_TYPE = "store";
    public final String DISTRIBUTORS_FRAGMENT_TAG = "distributorsFragmentTag";
    public static final String ACTION_FROM_TAG = "actionFrom";
    private APIClient apiClient;
    /**
     * handler and runnable hold the pending delayed search, so the next keystroke can cancel it
     * before it runs.
     */
    private Handler handler;
    private Runnable runnable;
    private ProgressBar pbListView;
    private RelativeLayout rlDistributorsList;
    private String actionFrom;
    /**
     * Read once from the launching intent and passed unchanged to every search request.
     */
    private String[] centerMap;
    /**
     * Entry i belongs to list row i, because both are built from the same response array.
     */
    private ArrayList<SearchResult> searchResults;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Location is restored from the values written in onSaveInstanceState. centerMap is read
        // from the intent, which a recreation keeps.
        if (savedInstanceState != null) {
            LocationUtilities.setLatitude(savedInstanceState.getDouble("lat"));
            LocationUtilities.setLongitude(savedInstanceState.getDouble("lng"));
        }
        // getExtras() is dereferenced directly, so the launching intent must carry extras,
        // including "centerMap" and actionFrom.
        centerMap = getIntent().getExtras().getStringArray("centerMap");

        pbListView = findViewById(R.id.pbDistributorsListView);
        rlDistributorsList = findViewById(R.id.rlDistributorsFragmentContainer);
        listView = findViewById(R.id.lvDistributors);
        actionFrom = getIntent().getExtras().getString(ACTION_FROM_TAG);
        // One client instance is kept and reused by every background search.
        apiClient = new APIClient(null, this);

        // The fragment holder is built before the toolbar is set up; the search results later hide
        // or show this same container.
        getDistributorsFragment();


        Toolbar toolbar = findViewById(R.id.searchToolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The first item of the shared main menu is hidden on this screen; only the search item is
        // used.
        menu.getItem(0).setVisible(false);
        MenuItem searchItem = menu.findItem(R.id.action_search_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            // Combined with expandActionView below, the search field opens expanded as soon as the
            // menu is built.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);

            searchItem.expandActionView();
        }

        // The action view is looked up again here, so the hint and listener are set even if the
        // earlier checks skipped their block.
        SearchView finalSearchView = (SearchView) menu.findItem(R.id.action_search_search).getActionView();
        // Callers other than "MapActivity" get the general hint; the map gets its own hint text.
        if (!actionFrom.equals("MapActivity")) {
            finalSearchView.setQueryHint(getResources().getString(R.string.search_hint));
        } else {
            finalSearchView.setQueryHint(getResources().getString(R.string.search_hint_for_map));
        }

        finalSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                // Debounce: only search 300 ms after the last text change
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }

                handler = new Handler();
                runnable = () -> getSearchResults(newText);

                handler.postDelayed(runnable, 300);

                return true;
            }

            // Returning true consumes the submit, so results come only from the delayed search
            // started by text changes.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });


        // Attached here rather than in onCreate, once the menu and search field exist.
        setListViewOnClick();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Location lives in static LocationUtilities fields, so it is copied into the bundle for
        // onCreate to restore after recreation.
        outState.putDouble("lat", LocationUtilities.getLatitude());
        outState.putDouble("lng", LocationUtilities.getLongitude());
    }

    private void getDistributorsFragment() {
        // Skips building the fragment while the activity is finishing.
        if (!this.isFinishing()) {
            RelativeLayout fragmentContainer = findViewById(R.id.rlDistributorsFragmentContainer);


            // A new holder view with a fixed id is created on every call; after recreation the
            // fragment manager finds the tagged fragment and places it back into the view with
            // that id, so no second fragment is added.
            RelativeLayout rlFragmentLayout = new RelativeLayout(getBaseContext());
            rlFragmentLayout.setId(R.id.distributorsFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag(DISTRIBUTORS_FRAGMENT_TAG) == null) {
                // commit() only schedules the transaction, so the holder view added to the
                // container just below is in place when the fragment is attached.
                transaction.add(rlFragmentLayout.getId(), DistributorsFragment.newInstance(null, actionFrom), DISTRIBUTORS_FRAGMENT_TAG).commit();
            }

            if (fragmentContainer != null) {
                fragmentContainer.addView(rlFragmentLayout);
            }
        }
    }

    private void getSearchResults(final String key) {

        // Keeps a reference to the activity for the adapter's context inside the anonymous task.
        SearchActivity activity = this;

        AsyncTask<String, String, JSONObject> getSearchResultsAT = new AsyncTask<String, String, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // While a search runs, the spinner is shown and the distributors fragment is
                // hidden.
                pbListView.setVisibility(View.VISIBLE);
                rlDistributorsList.setVisibility(View.INVISIBLE);

            }

            @Override
            protected JSONObject doInBackground(String... params) {

                String ref = null;

                if (actionFrom.equals("MapActivity")) {
                    ref = REF;
                }

                // The typed text comes from the enclosing method's key; the task's varargs
                // parameters are not used, matching execute() called with no arguments.
                return apiClient.getSearchResults(key, centerMap, ref);
            }


            @Override
            protected void onPostExecute(JSONObject result) {

                try {
                    // A null response and a false "success" flag both lead to the
                    // connection-failure toast.
                    if (result != null && result.getBoolean("success")) {
                        JSONArray jsonArray = result.getJSONArray("items");


                        // Each item must have a "label"; a missing one throws a JSONException and
                        // the toast path runs instead.
                        String[] labels = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            labels[i] = item.getString("label");
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                activity, android.R.layout.simple_dropdown_item_1line, labels);
                        listView.setAdapter(adapter);

                        searchResults = setSearchResultsIntoArrayList(result);

                        // The fragment area reappears only for an empty result; for example, 3
                        // items leave it hidden under the 3 listed labels, while 0 items show it
                        // again with an empty list.
                        if (jsonArray.length() == 0) {
                            rlDistributorsList.setVisibility(View.VISIBLE);
                        }


                    } else {
                        Toast.makeText(SearchActivity.this, getResources().getText(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SearchActivity.this, getResources().getText(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_SHORT).show();
                }
                // Runs after both the success and the error branch, so the spinner never stays
                // visible once a response is handled.
                pbListView.setVisibility(View.GONE);
            }
        };
        getSearchResultsAT.execute();
    }

    private void setListViewOnClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            SearchResult searchResult;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses the tap position directly as an index into the list built from the latest
                // response.
                searchResult = searchResults.get(position);
                iniActivityDependingSearchResult(searchResult);
            }
        });
    }

    private void iniActivityDependingSearchResult(SearchResult searchResult) {
        Intent intent;
        // Types other than the three cases here do nothing when tapped.
        switch (searchResult.getType()) {
            case DISTRIBUTOR_SEARCH_TYPE:
                // A distributor from the main screen opens through WIntent; from the map the id is
                // broadcast and this screen closes; other callers get no action.
                if (actionFrom.equals("MainActivity")) {
                    new WIntent(this).distributor(searchResult.getTerm(), searchResult.getId());
                } else if (actionFrom.equals("MapActivity")) {
                    onDistributorSelected(DISTRIBUTOR_SEARCH_TYPE, searchResult.getId());
                    onBackPressed();
                }
                break;

            case STORE_SEARCH_TYPE:
                // Only the main screen opens store details; any other caller receives the store id
                // by broadcast and returns.
                if (actionFrom.equals("MainActivity")) {
                    intent = setNameIdIntent(searchResult);
                    intent.putExtra("fragmentKey", "storeDetails");
                    intent.putExtra("actionFrom", ACTIVITY_NAME);
                    intent.putExtra("storeID", searchResult.getId());
                    startActivity(intent);

                } else {
                    onDistributorSelected(STORE_SEARCH_TYPE, searchResult.getId());
                    onBackPressed();
                }

                break;

            // Brochure pages open the shared screen whatever the caller was, and pass the term as
            // "key".
            case "brochure_page":
                intent = setNameIdIntent(searchResult);
                intent.putExtra("fragmentKey", "brochurePage");
                intent.putExtra("id", searchResult.getId());
                intent.putExtra("key", searchResult.getTerm());
                intent.putExtra("type", searchResult.getType());
                startActivity(intent);
                break;
        }
    }

    /**
     * Base intent for the shared screen, carrying the result's term as "name" and its id; callers
     * add the fragment key and other extras.
     */
    private Intent setNameIdIntent(SearchResult searchResult) {
        Intent intent = new Intent(this, SharedActivity.class);
        intent.putExtra("name", searchResult.getTerm());
        intent.putExtra("id", searchResult.getId());

        return intent;
    }

    private ArrayList<SearchResult> setSearchResultsIntoArrayList(JSONObject jsonObject) {
        ArrayList<SearchResult> searchResults = new ArrayList<>();
        try {

            JSONArray jsonArray = jsonObject.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                SearchResult item = new SearchResult();
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // A missing "id", "type" or "term" reads as empty, so every labelled row keeps its
                // entry; an empty type is ignored when tapped.
                item.setId(jsonObj.optString("id"));
                item.setType(jsonObj.optString("type"));
                item.setTerm(jsonObj.optString("term"));
                searchResults.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only an "items" array that can't be read makes the whole result list null.
            return null;
        }

        return searchResults;
    }

    /**
     * Sends an "onSelectDistributor" local broadcast to receivers in this app, before the caller
     * closes this screen.
     */
    private void onDistributorSelected(String resultType, String id) {
        String key = "";
        Intent intent = new Intent("onSelectDistributor");

        // The extra key follows the type: a store with id "42" is sent as storeID=42, a
        // distributor as distributorID; only these two types are passed in.
        switch (resultType) {
            case DISTRIBUTOR_SEARCH_TYPE:
                key = "distributorID";
                break;
            case STORE_SEARCH_TYPE:
                key = "storeID";
                break;
        }

        intent.putExtra(key, id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
