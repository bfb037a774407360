/*
 * Loads the stores of a brochure's distributor from the API and shows them in a RecyclerView, with
 * a progress bar, a retry panel and a no-data message. newInstance stores the brochure and a
 * first-call flag in the arguments. onCreateView reads them back, starts with an empty adapter,
 * and fetches right away unless the flag is set. storesList runs the request on an AsyncTask and,
 * on the UI thread, shows the list, the no-data text or the retry panel. getStoresInfoList turns
 * the JSON items into adapter rows, and may insert "title" marker strings between them.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.StoresInfoAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoresInfoFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private TextView tvNoData;
    private BrochureItem brochureItem;
    /**
     * Copied from the brochure's activity name in onCreateView and passed to every adapter after
     * that; the adapter set before it is read gets null here.
     */
    private String actionFrom;
    /**
     * The two tags below are the argument keys that newInstance writes and onCreateView reads.
     */
    public static final String FRAGMENT_NAME = "storesInfoFragment";
    public static final String BROCHURE_LIST_ITEM_TAG = "brochureDetails";
    public static final String FIRST_CALL_TAG = "firstCall";

    public StoresInfoFragment() {
    }

    public static StoresInfoFragment newInstance(BrochureItem brochureItem, boolean isFirstCall) {
        StoresInfoFragment fragment = new StoresInfoFragment();
        Bundle args = new Bundle();

        args.putParcelable(BROCHURE_LIST_ITEM_TAG, brochureItem);
        args.putBoolean(FIRST_CALL_TAG, isFirstCall);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stores_info, container, false);
        activity = getActivity();

        linearLayout = rootView.findViewById(R.id.lyMessageRetry);
        tvNoData = rootView.findViewById(R.id.tvStoreInfoNoData);
        Button btnRetry = rootView.findViewById(R.id.btnMessageRetry);

        progressBar = rootView.findViewById(R.id.pbMessageRetry);

        recyclerView = rootView.findViewById(R.id.rvInfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // set empty adapter on initialize
        setAdapter(null);

        // get bundle data
        Bundle bundle = getArguments();
        // Without arguments the fragment keeps its empty adapter, never loads, and the retry
        // button gets no listener.
        if (bundle == null) {
            return rootView;
        }

        brochureItem = bundle.getParcelable(BROCHURE_LIST_ITEM_TAG);
        boolean isFirstCall = bundle.getBoolean(FIRST_CALL_TAG);

        actionFrom = brochureItem.getActivityName();

        // reload the store info list on retry
        btnRetry.setOnClickListener(v -> storesList(brochureItem));

        // On a first call no request is made; the list stays empty until storesList is called from
        // outside or retry is pressed.
        if (!isFirstCall) {
            storesList(brochureItem);
        } else {
            setAdapter(null);
        }

        return rootView;
    }

    public void storesList(BrochureItem brochureItem) {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected void onPreExecute() {
                // These steps reset the views on every load: the list is visible and the retry
                // panel and no-data text are hidden, so a retry after a failure starts clean.
                progressBar.setVisibility(View.VISIBLE);

                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                }
                if (tvNoData.getVisibility() == View.VISIBLE) {
                    tvNoData.setVisibility(View.GONE);
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                APIClient apiClient = new APIClient(null, activity);
                return apiClient.getDistributorStoresList(brochureItem);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                try {
                    // A null response or "success" false shows the retry panel in place of the
                    // list; a JSON exception is only logged and leaves the views as onPreExecute
                    // set them.
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        JSONArray itemsArray = jsonObject.getJSONArray("items");
                        if (itemsArray.length() != 0) {
                            setAdapter(getStoresInfoList(jsonObject));
                        } else {
                            // The message is formatted from the current city name, the "stores"
                            // label and the distributor name.
                            tvNoData.setText(getResources().getString(R.string.noBrochures, LocationUtilities.getCityName(), getResources().getString(R.string.stores), brochureItem.getDistributorName()));
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits after the try block, so the spinner is hidden even when parsing
                // throws.
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    // get list of info objects
    private ArrayList getStoresInfoList(JSONObject jsonObject) {
        // The rows are mixed: "title" strings mark section headers, and StoresInfoListItem objects
        // are the stores.
        ArrayList<Object> storesInfoList = new ArrayList<>();
        URLUtilities utilities = new URLUtilities(null);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            // The only caller checks that items is not empty first, so this null is not reached
            // from storesList.
            if (jsonArray.length() == 0) return null;

            // Worked example for groupingIds [1, 1, 2, 2]: at i=0 a title is added and the flag
            // becomes false; at i=2 the first 2 adds a second title and sets the flag true; at i=3
            // nothing more is added. If the list starts with a 2, no title is added at all.
            boolean noTitlePending = true;

            for (int i = 0; i < jsonArray.length(); i++) {
                StoresInfoListItem storeInfoListItem = new StoresInfoListItem();
                JSONObject infoObject = jsonArray.getJSONObject(i);
                WObjects wObject = new WObjects();

                // This compares against the text "null" and not a null reference; titles are only
                // inserted in that case.
                if (actionFrom.equals("null")) {
                    if (i == 0 && infoObject.getInt("groupingId") == 1) {
                        storesInfoList.add("title");
                        noTitlePending = false;
                    }

                    if (infoObject.getInt("groupingId") == 2 && !noTitlePending) {
                        storesInfoList.add("title");
                        noTitlePending = true;
                    }
                }

                storeInfoListItem.setStoreID(infoObject.getString("id"));
                storeInfoListItem.setDistributorId(infoObject.getString("distributorId"));
                storeInfoListItem.setName(infoObject.getString("distributorName"));
                storeInfoListItem.setStoreName(infoObject.getString("name"));
                // The logo URL is built from the response-wide context base URL, the item's base
                // path, a fixed 140x140 size segment and the filename; the marker URL below uses a
                // 90x90_m segment in the same way.
                storeInfoListItem.setLogoUrl(utilities.createURL(jsonObject.getJSONObject("context").getString("logoBaseURL"),
                        infoObject.getString("logoBasePath"),
                        "140x140/",
                        infoObject.getString("logoFilename")));

                storeInfoListItem.setMarkerUrl(utilities.createURL(jsonObject.getJSONObject("context").getString("markerBaseURL"),
                        infoObject.getString("markerBasePath"),
                        "90x90_m/",
                        infoObject.getString("markerFilename")));

                storeInfoListItem.setCity(infoObject.getString("city"));
                storeInfoListItem.setDistance(infoObject.getString("distance"));
                storeInfoListItem.setLat(infoObject.getString("lat"));
                storeInfoListItem.setLng(infoObject.getString("lng"));
                storeInfoListItem.setStreet(infoObject.getString("street"));
                storeInfoListItem.setZip(infoObject.getString("zip"));

                // Opening hours are set only when the key is present and not JSON null, and only
                // its nested "data" object is kept.
                if (infoObject.has("openingHours") && !infoObject.isNull("openingHours")) {
                    storeInfoListItem.setOpeningHours(infoObject.getJSONObject("openingHours").getJSONObject("data"));
                }

                // Email, phone and web are optional: each is set only when isItem accepts that
                // key, so the item keeps its default otherwise.
                if (wObject.isItem(infoObject, "email")) {
                    storeInfoListItem.setMail(infoObject.getString("email"));
                }

                if (wObject.isItem(infoObject, "phone")) {
                    storeInfoListItem.setPhone(infoObject.getString("phone"));
                }

                if (wObject.isItem(infoObject, "web")) {
                    storeInfoListItem.setWeb(infoObject.getString("web"));
                }

                storeInfoListItem.setActivityName(brochureItem.getActivityName());

                storesInfoList.add(storeInfoListItem);
            }
        } catch (Exception e) {
            // If any required field is missing, parsing stops here and the caller gets the rows
            // built so far, which can end in a title with no stores under it.
            e.printStackTrace();
        }

        return storesInfoList;
    }

    /**
     * A new adapter is built on every call; a null list is used for the empty initial state.
     */
    private void setAdapter(ArrayList infoList) {
        StoresInfoAdapter storesInfoAdapter = new StoresInfoAdapter(activity, infoList, actionFrom);
        recyclerView.setAdapter(storesInfoAdapter);
    }
}
