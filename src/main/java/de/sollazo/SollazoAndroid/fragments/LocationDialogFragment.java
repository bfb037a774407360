/*
 * Lets the user pick a location in a dialog. On opening it lists recently used places from
 * LocationUtilities. As the user types, it waits until 300 ms pass without a keystroke, runs one
 * APIClient search on a background task and replaces the list with the result labels. A tap on a
 * result or a recent place, or on the current-location button, goes to the host through
 * OnSearchViewSetListener, which onAttach takes from the context. The callbacks share
 * requestEnabled, and lastPlacesEvent decides whether a list position indexes newPlaces or
 * lastLocationsList. A switch writes the automatic-location preference to UserSettings.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.LocationListItem;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDialogFragment extends DialogFragment
{

    /**
     * Callbacks the host must implement: getNewLocation receives a map of place details, and
     * getCurrentLocation asks for the device position.
     */
    public interface OnSearchViewSetListener
    {
        void getNewLocation(HashMap<String, String> locationDetails);

        void getCurrentLocation();
    }

    /**
     * Assigned in onAttach by casting the host; if the host does not implement the interface the
     * cast failure is only logged and this stays null.
     */
    public OnSearchViewSetListener onSearchViewSetListener;

    public static final String GEOLOCATION_DIALOG_TAG = "geolocationDialogFragment";
    private static final String ACTION_FROM = "actionFrom";
    private static final String SHOW_LOCATION_BTN_TAG = "showLocationBtn";

    /**
     * Leaves SHOW_LOCATION_BTN_TAG unset, so onCreateView's default of true keeps the
     * current-location button visible.
     */
    public static LocationDialogFragment newInstance(boolean actionFrom)
    {
        LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ACTION_FROM, actionFrom);
        locationDialogFragment.setArguments(args);
        return locationDialogFragment;
    }

    /**
     * actionFrom true makes the back key finish the whole activity, and showHideBtn false hides
     * the current-location button.
     */
    public static LocationDialogFragment newInstance(boolean actionFrom, boolean showHideBtn)
    {
        LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ACTION_FROM, actionFrom);
        args.putBoolean(SHOW_LOCATION_BTN_TAG, showHideBtn);
        locationDialogFragment.setArguments(args);
        return locationDialogFragment;
    }

    /**
     * The handler and runnable of the search still waiting for its delay, kept so that the next
     * keystroke can cancel it.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Search results in the same order as the labels shown while lastPlacesEvent is false, so a
     * list position indexes this list directly.
     */
    private ArrayList<LocationListItem> newPlaces;

    private APIClient apiClient;

    /**
     * Labels of the recent places, in the same order as the detail maps in lastLocationsList.
     * lastPlacesEvent is true while the adapter shows these labels.
     */
    private ArrayList<String> lastPlaces;
    private boolean lastPlacesEvent = false;
    private LinkedList<HashMap<String, String>> lastLocationsList;

    private ProgressBar progressBar;

    private ListView listView;

    private Activity activity;

    /**
     * True means a tap is accepted. A tap sets it to false so that only the first tap acts. Typing
     * also sets it to false, and it returns to true only when a search response arrives.
     */
    public boolean requestEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_geolocation_dialog, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.lvGeolocationDialog);
        final TextView currentLocationButton = (TextView) rootView.findViewById(R.id.btnCurrentLocation);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.pbGeolocationDialog);
        SearchView searchView = (SearchView) rootView.findViewById(R.id.svGeolocationDialog);
        SwitchCompat locationSwitcher = (SwitchCompat) rootView.findViewById(R.id.switchGeolocationDialog);

        this.activity = getActivity();
        // One APIClient, built with a key from the resources, serves every search this dialog
        // runs.
        this.apiClient = new APIClient(getResources().getString(R.string.web_services_android_google_key), this.activity);
        final boolean actionFrom = getArguments().getBoolean(ACTION_FROM);
        final Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The listener returns false, so the back key is not consumed and the dialog still handles
        // it after the activity is told to finish.
        if (actionFrom) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.finish();
                    }
                    return false;
                }
            });
        }

        // Defaults to true when the argument is absent, which is the case with the one-argument
        // factory.
        final boolean showLocationBtn = getArguments().getBoolean(SHOW_LOCATION_BTN_TAG, true);
        if (!showLocationBtn) {
            currentLocationButton.setVisibility(View.GONE);
        }

        // Fills the list before any search, so the first taps index lastLocationsList.
        showPlacesFromPreferences();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // No search starts on submit, because onQueryTextChange has already scheduled one
                // for the same text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s)
            {
                // Taps are blocked here because the list on screen may be about to change.
                requestEnabled = false;

                // Cancels the search still waiting from the previous keystroke. Typing "Ber"
                // quickly therefore sends one request for "Ber" instead of three, and each
                // keystroke restarts the 300 ms delay.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }

                handler = new Handler();

                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getPlaces(s);
                    }
                };
                handler.postDelayed(runnable, 300);
                return false;
            }
        });

        this.listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (requestEnabled) {
                    requestEnabled = false;
                    progressBar.setVisibility(View.VISIBLE);

                    // This flag matches the list last passed to setPlacesAdapter, so the same
                    // position always points at the entry the user saw.
                    if (!lastPlacesEvent) {
                        LocationListItem locationListItem = newPlaces.get(position);

                        // Returning here leaves requestEnabled false and the progress bar showing,
                        // so later taps are ignored.
                        if (locationListItem == null) {
                            return;
                        }

                        setNewPlacesInfo(locationListItem);
                    } else {
                        if (lastLocationsList == null) {
                            return;
                        }

                        // Recent places are already stored as detail maps, so they are passed on
                        // without conversion.
                        onSearchViewSetListener.getNewLocation(lastLocationsList.get(position));
                    }
                }

            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (requestEnabled) {
                    requestEnabled = false;
                    progressBar.setVisibility(View.VISIBLE);
                    onSearchViewSetListener.getCurrentLocation();
                }
            }
        });

        final UserSettings userSettings = new UserSettings(activity);

        // The stored value is set before the listener is attached, so this initial setChecked does
        // not write the preference back.
        locationSwitcher.setChecked(userSettings.getAutomaticLocation());

        locationSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) {
                    userSettings.setAutomaticLocation(true);
                } else {
                    userSettings.setAutomaticLocation(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so it can still be added after the activity's
     * state has been saved. An IllegalStateException is logged, and the dialog is then not shown.
     */
    public void show(FragmentManager fragmentManager, String tag)
    {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same listener as the Activity overload, so either attach path leaves
     * onSearchViewSetListener assigned when the host implements the interface.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try {
            onSearchViewSetListener = (OnSearchViewSetListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try {
            onSearchViewSetListener = (OnSearchViewSetListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the search on a background thread. onPostExecute then runs on the UI thread and touches
     * the views and the shared flags.
     */
    private void getPlaces(final String keyword)
    {
        new AsyncTask<String, String, JSONObject>()
        {
            @Override
            protected void onPreExecute()
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(String... params)
            {
                return apiClient.getPlacesSollazo(keyword);
            }

            @Override
            protected void onPostExecute(JSONObject response)
            {
                String label;
                ArrayList<String> labelList = new ArrayList<>();

                progressBar.setVisibility(View.GONE);
                // Taps are re-enabled on every response, including null, failed or malformed ones,
                // so the list that stays on screen becomes usable again.
                requestEnabled = true;

                if (response != null) {

                    try {
                        // When success is false, nothing changes: the current list and
                        // lastPlacesEvent stay as they were.
                        if (response.getBoolean("success")) {
                            JSONArray items = response.getJSONArray("items");

                            // A query with no matches shows the recent places again and sets the
                            // flag, so taps index lastLocationsList.
                            if (items.length() == 0) {
                                lastPlacesEvent = true;
                                setPlacesAdapter(lastPlaces);
                                return;
                            }

                            for (int i = 0; i < items.length(); i++) {
                                label = items.getJSONObject(i).getString("label");

                                labelList.add(label);
                            }

                            // Built from the same items, in the same order, as labelList, so list
                            // position i is newPlaces.get(i). Any missing key throws here, and the
                            // adapter and the list that taps index are then left unchanged.
                            newPlaces = getnewPlaces(items);
                            lastPlacesEvent = false;

                            setPlacesAdapter(labelList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // The early return for an empty result skips this line, but the bar was already
                // hidden at the start of onPostExecute.
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Copies the chosen result into a map under the keys lat, lng, city, subLocality, countryCode,
     * country, zip and description, and hands that map to the listener. The place id is not
     * copied.
     */
    private void setNewPlacesInfo(LocationListItem locationListItem)
    {
        if (newPlaces != null && locationListItem != null) {
            HashMap<String, String> location = new HashMap<>();

            location.put("lat", locationListItem.getLat());
            location.put("lng", locationListItem.getLng());
            location.put("city", locationListItem.getCity());
            location.put("subLocality", locationListItem.getSubLocality());
            location.put("countryCode", locationListItem.getCountryCode());
            location.put("country", locationListItem.getCountry());
            location.put("zip", locationListItem.getZip());
            location.put("description", locationListItem.getDescription());

            onSearchViewSetListener.getNewLocation(location);
        }
    }

    /**
     * If getLastPlaces returns null, no adapter is set and lastLocationsList stays null, so a tap
     * in that state returns early.
     */
    private void showPlacesFromPreferences()
    {
        lastPlacesEvent = true;
        lastPlaces = new ArrayList<>();

        lastLocationsList = LocationUtilities.getLastPlaces(this.activity);

        if (lastLocationsList != null) {
            for (int i = 0; i < lastLocationsList.size(); i++) {
                lastPlaces.add(lastLocationsList.get(i).get("description"));
            }

            setPlacesAdapter(lastPlaces);
        }
    }

    /**
     * Each item needs all nine keys. A missing one throws JSONException, which the caller catches
     * before newPlaces is replaced. The item's "label" becomes its description.
     */
    private ArrayList<LocationListItem> getnewPlaces(JSONArray items) throws JSONException
    {
        ArrayList<LocationListItem> locationsList = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            LocationListItem locationListItem = new LocationListItem();

            locationListItem.setPlaceId(items.getJSONObject(i).getString("id"));
            locationListItem.setCity(items.getJSONObject(i).getString("city"));
            locationListItem.setZip(items.getJSONObject(i).getString("zip"));
            locationListItem.setSubLocality(items.getJSONObject(i).getString("subLocality"));
            locationListItem.setCountry(items.getJSONObject(i).getString("country"));
            locationListItem.setCountryCode(items.getJSONObject(i).getString("countryCode"));
            locationListItem.setLat(items.getJSONObject(i).getString("lat"));
            locationListItem.setLng(items.getJSONObject(i).getString("lng"));
            locationListItem.setDescription(items.getJSONObject(i).getString("label"));

            locationsList.add(locationListItem);
        }

        return locationsList;
    }

    /**
     * Builds a new adapter on every call, which replaces the whole list shown.
     */
    private void setPlacesAdapter(ArrayList<String> labelList)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.text_view_location, labelList);
        this.listView.setAdapter(adapter);
    }

    /**
     * Gives outside code the progress bar that a tap or the current-location button leaves
     * visible.
     */
    public ProgressBar getProgressBar()
    {
        return progressBar;
    }
}
