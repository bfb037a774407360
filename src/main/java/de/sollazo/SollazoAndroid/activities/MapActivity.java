/*
 * Shows stores on a Google map in one of two modes, chosen by the launching intent or by saved
 * state: a browse mode that loads stores for the visible region, and a single-store mode that pins
 * one passed store. In browse mode, each time the camera comes to rest a delayed background fetch
 * runs. Its results become markers whose icons Picasso downloads before the markers are shown.
 * Category picks from a dialog and local broadcasts carrying a distributor or store ID replace the
 * query filter, clear the map, refetch and fit the camera to the first results. Three boolean
 * flags and shared marker collections coordinate these paths on the main thread.
 */
package de.sollazo.SollazoAndroid.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.CategoriesMapFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;
import de.sollazo.SollazoAndroid.my_classes.WSnackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback, CategoriesMapFragment.OnItemListener, GoogleMap.OnCameraIdleListener {

    public static final String ACTIVITY_NAME = "MapActivity";
    private final String MAP_ACTIVITY_LOG = "mapActivityLog";
    /**
     * Action a local broadcast must carry to reach the receiver registered in browse mode; its
     * distributorID or storeID extra sets the filter.
     */
    public static final String BROADCAST_RECEIVER_ACTION = "onSelectDistributor";
    /**
     * Intent extra key whose value, one of the two action constants below, selects the map mode.
     */
    public static final String MAP_ACTION_TAG = "mapActionTag";
    public static final String MAP_STORES_ACTION = "mapStoresAction";
    public static final String MAP_STORE_ACTION = "mapStoreAction";
    private GoogleMap map;
    private BroadcastReceiver mapReceiver;
    private ImageView ivMapCategories, ivMapSearch;
    private ProgressBar pbMap;
    private Activity activity;
    /**
     * Picasso targets whose icon load is still pending, so each stays reachable until its load
     * succeeds or fails and it removes itself.
     */
    private HashSet<PicassoMarker> markerReferences = new HashSet<>();
    private PicassoMarker picassoMarker;
    private String[] data;
    /**
     * filter is a query fragment such as "&category=x" appended to the store request, or null for
     * no filter.
     */
    private String filter, toolBarTitle, userMarkerID, mapAction;
    private double lat, lng;
    /**
     * Store details keyed by the map's marker ID, read when a marker is tapped.
     */
    private HashMap<String, StoresInfoListItem> storesInfo = new HashMap<>();
    private StoresInfoListItem storeInfoListItem;
    /**
     * Markers keyed by store ID; a store already present here is skipped when a new result
     * arrives.
     */
    private HashMap<String, Marker> storeIdLU = new HashMap<>();
    /**
     * When true, disableCameraListener makes the next delayed camera fetch skip once and reset it.
     * disableCategories is true when the categories dialog may open and false while a fetch runs.
     * When true, disableSetCameraDependingBounds lets the next successful fetch fit the camera to
     * its results, and is then reset.
     */
    private boolean disableCameraListener = false, disableCategories = true, disableSetCameraDependingBounds = false;
    private HashMap<String, Marker> markerForBounds;
    /**
     * Every store marker on the map, sorted nearest-first to the camera before each trim.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Debounce timer for camera rests; only the most recent runnable stays posted.
     */
    private Handler handler;
    private Runnable runnable;

    public static MapActivity newInstance() {
        return new MapActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Saved state wins over the intent so a recreated screen keeps its mode, title, filter and
        // store; this must run before the toolbar below reads the title.
        if (savedInstanceState != null) getDataFromSaveInstanceState(savedInstanceState);
        else getDataFromIntent();

        activity = MapActivity.this;

        Toolbar toolbar = findViewById(R.id.mapToolbar);
        pbMap = findViewById(R.id.pbMap);

        // A title is read from the intent only in single-store mode; otherwise the logo shows.
        if (toolBarTitle != null) toolbar.setTitle(toolBarTitle);
        else toolbar.setLogo(R.mipmap.logo);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The spinner stays until a fetch finishes or, in single-store mode, until the store
        // marker is placed.
        pbMap.setVisibility(View.VISIBLE);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Also looks up the categories and search icons that onMapReady hides in single-store
        // mode.
        setTopMenuListener();
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only in browse mode, hence the null check.
        if (mapReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mapReceiver);
        // A store fetch still waiting for the camera to rest is dropped with the screen.
        if (handler != null) handler.removeCallbacks(runnable);

        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The user's position is read once here; the location button and the yellow marker both
        // use these copies.
        lat = LocationUtilities.getLatitude();
        lng = LocationUtilities.getLongitude();

        // Starts at zoom 14 on the user; in browse mode the idle listener set below turns later
        // camera rests into fetches.
        setCameraPosition(lat, lng, 14, false);
        setMyLocationEnable();
        setMapType();

        switch (mapAction) {
            case MAP_STORES_ACTION:
                // Lets the first successful fetch fit the camera to its nearest results.
                disableSetCameraDependingBounds = true;
                map.setOnCameraIdleListener(this);
                // Marker taps open store details only in browse mode.
                setMarkerListener();
                setBroadcastManager();
                break;
            case MAP_STORE_ACTION:
                ivMapCategories.setVisibility(View.GONE);
                ivMapSearch.setVisibility(View.GONE);
                // Pins the passed store and centers on it at zoom 14, replacing the user-centered
                // camera set above.
                setStoreMarker(storeInfoListItem);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match those read in getDataFromSaveInstanceState; the mode travels under
        // "fragmentKey".
        outState.putDouble("latitude", LocationUtilities.getLatitude());
        outState.putDouble("longitude", LocationUtilities.getLongitude());
        outState.putString("fragmentKey", mapAction);
        outState.putString("title", toolBarTitle);
        outState.putStringArray("data", data);
        outState.putString("filter", filter);
        outState.putParcelable("StoreInfoListItem", storeInfoListItem);
    }

    @Override
    public void setCategoryMarker(String category) {
        // Ignores picks that arrive before the map is ready.
        if (map == null) return;

        clearMap();

        // A category "x" gives the filter "&category=x"; a null category drops all filtering,
        // including a distributor or store filter set by a broadcast.
        if (category != null) filter = "&category=" + category;
        else filter = null;

        // The refetch will fit the camera to its results, and the rest that this fitting causes
        // must not start another fetch, so both flags are set.
        disableSetCameraDependingBounds = true;
        disableCameraListener = true;
        getStoresMarker(getBounds(), getCenterMap(), filter);
    }

    @Override
    public void onCameraIdle() {
        switch (mapAction){
            case MAP_STORES_ACTION:
                // Bounds are captured at rest time, while the center is read later, when the
                // delayed runnable runs.
                LatLngBounds bounds = getBounds();

                // Cancelling the pending runnable means only a camera that stays at rest for 1000
                // ms triggers a fetch.
                if (handler != null) handler.removeCallbacks(runnable);

                handler = new Handler();
                runnable = () -> {
                    // A set disableCameraListener consumes this one fetch and is reset, so the
                    // following rest fetches again.
                    if (!disableCameraListener)
                        getStoresMarker(bounds, getCenterMap(), filter);
                    else
                        disableCameraListener = false;
                };

                handler.postDelayed(runnable, 1000);
                break;
        }
    }

    /**
     * moveCamera jumps at once; animateCamera glides to the target.
     */
    private void setCameraPosition(Double lat, double lng, float zoom, boolean animate) {
        if (!animate)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        else
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    /**
     * Requests stores for the given region, center and filter off the main thread and turns new
     * ones into markers. It is called after camera rests, category picks, broadcasts and snackbar
     * retries.
     */
    private void getStoresMarker(LatLngBounds bounds, String[] centerMap, String filter) {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected void onPreExecute() {
                // Blocks the categories dialog and starts a fresh set of markers for the camera
                // fit.
                disableCategories = false;
                markerForBounds = new HashMap<>();
                pbMap.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(String... strings) {

                // A null response is handled below as a failure, the same as success false.
                APIClient client = new APIClient(null, activity);
                return client.getStores(bounds, centerMap, filter);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObjectResponse) {
                try {
                    if (jsonObjectResponse != null && jsonObjectResponse.getBoolean("success")) {
                        JSONArray array = jsonObjectResponse.getJSONArray("items");

                        URLUtilities util = new URLUtilities(null);
                        WObjects wObjects = new WObjects();
                        // Sorting before trimming makes removeLastMarkers drop the markers
                        // farthest from the current camera center.
                        sortMarkersByDistance();
                        removeLastMarkers();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String storeId = object.getString("id");

                            // Stores already on the map are skipped so overlapping regions don't
                            // duplicate markers; skipped items still advance the index.
                            if (!storeIdLU.containsKey(storeId)) {
                                StoresInfoListItem item = new StoresInfoListItem();
                                item.setStoreID(object.getString("id"));
                                item.setLat(object.getString("lat"));
                                item.setLng(object.getString("lng"));
                                item.setName(object.getString("distributorName"));
                                item.setStoreName(object.getString("name"));
                                item.setDistance(object.getString("distance"));
                                item.setDistributorId(object.getString("distributorId"));
                                item.setStreet(object.getString("street"));
                                item.setZip(object.getString("zip"));
                                item.setCity(object.getString("city"));
                                item.setMarkerUrl(object.getString("markerBasePath"));
                                item.setLogoUrl(object.getString("logoBasePath"));


                                // Checking and adding opening hours
                                if (wObjects.isItem(object, "openingHours"))
                                    item.setOpeningHours(object.getJSONObject("openingHours")
                                            .getJSONObject("data"));

                                // Get logo url
                                String baseLogoURL = jsonObjectResponse.getJSONObject("context")
                                        .getString("logoBaseURL");
                                String basePathLogo = object.getString("logoBasePath");
                                String filenameLogo = object.getString("logoFilename");

                                // Logos use the 140x140 size folder and markers the 90x90_m one,
                                // each built from the response-wide base URL, the item's base
                                // path, the size folder and the filename.
                                item.setLogoUrl(util.createURL(baseLogoURL, basePathLogo, "140x140/", filenameLogo));

                                // Get marker url
                                String baseMarkerURL = jsonObjectResponse.getJSONObject("context")
                                        .getString("markerBaseURL");
                                String basePathMarker = object.getString("markerBasePath");
                                String filenameMarker = object.getString("markerFilename");

                                item.setMarkerUrl(util.createURL(baseMarkerURL, basePathMarker, "90x90_m/", filenameMarker));

                                // Set source activity
                                item.setActivityName(ACTIVITY_NAME);

                                // The limit counts response positions: items at positions 0 to 30
                                // can become markers, so a response adds at most 31, and position
                                // 31 ends the loop.
                                if(i > 30) break;

                                // setMarker also records the item in storesInfo under the marker
                                // ID and starts the icon download.
                                Marker marker = setMarker(item);
                                markers.add(marker);
                                storeIdLU.put(storeId, marker);

                                // Only new markers from the first ten positions count toward the
                                // camera fit; if items 0 to 9 are all new, ten points are fitted.
                                if(i < 10) markerForBounds.put(storeId, marker);
                            }
                        }

                        // Does nothing unless the first browse fetch, a category pick or a
                        // broadcast set disableSetCameraDependingBounds.
                        setCameraDependingMarkerBounds(markerForBounds);
                    } else {
                        // On failure a snackbar offers a retry that reuses these bounds and this
                        // filter, with the center read again.
                        RelativeLayout layout = findViewById(R.id.rlMapContainer);
                        WSnackbar snackbar = new WSnackbar();

                        HashMap<String, String> messages = new HashMap<>();
                        messages.put("message", getString(R.string.toastMessageInternetConnectionFail));
                        messages.put("action", getString(R.string.btnRetry));

                        snackbar.make(layout, messages, v -> getStoresMarker(bounds, getCenterMap(), filter));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after success, failure or a JSONException alike, reopening the categories
                // dialog and hiding the spinner.
                disableCategories = true;
                pbMap.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Shows the location button and drops a yellow marker at the position read in onMapReady.
     */
    private void setMyLocationEnable() {
        showLocationIcon();
        setMarkerCurrentLocation(new double[]{lat, lng});
    }

    private void showLocationIcon() {
        ImageView ivMyLocation = findViewById(R.id.ivMapLocation);
        ivMyLocation.setVisibility(View.VISIBLE);
        // The button recenters with animation at zoom 13 on that stored position, not on a fresh
        // fix.
        ivMyLocation.setOnClickListener(v -> setCameraPosition(lat, lng, 13, true));
    }

    private void setMapType() {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Places a store marker that stays hidden until Picasso delivers its icon.
     */
    private Marker setMarker(StoresInfoListItem item) {
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(Double.valueOf(item.getLat()),
                        Double.valueOf(item.getLng())));

        Marker marker = map.addMarker(options);
        storesInfo.put(marker.getId(), item);

        // Constructing the target hides the marker; the target is kept in markerReferences until
        // the load ends.
        picassoMarker = new PicassoMarker(marker);
        markerReferences.add(picassoMarker);

        Picasso.with(MapActivity.this)
                .load(item.getMarkerUrl())
                .into(picassoMarker);

        return marker;
    }

    private void setMarkerCurrentLocation(double[] position) {

        MarkerOptions options = new MarkerOptions().position(new LatLng(position[0], position[1]));
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        Marker marker = map.addMarker(options);
        // Remembered so taps on the user's own marker don't open store details.
        userMarkerID = marker.getId();
    }

    /**
     * Single-store mode runs no fetch, so the spinner is hidden here.
     */
    private void setStoreMarker(StoresInfoListItem item) {
        pbMap.setVisibility(View.GONE);
        setMarker(item);
        setCameraPosition(Double.valueOf(item.getLat()), Double.valueOf(item.getLng()), 14,false);
    }

    /**
     * Puts the saved user position back into LocationUtilities so onMapReady reads it again after
     * recreation.
     */
    private void getDataFromSaveInstanceState(Bundle savedInstanceState) {
        LocationUtilities.setLatitude(savedInstanceState.getDouble("latitude"));
        LocationUtilities.setLongitude(savedInstanceState.getDouble("longitude"));
        mapAction = savedInstanceState.getString("fragmentKey");
        toolBarTitle = savedInstanceState.getString("title");
        data = savedInstanceState.getStringArray("data");
        filter = savedInstanceState.getString("filter");
        storeInfoListItem = savedInstanceState.getParcelable("StoreInfoListItem");
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle == null) return;
        else
            mapAction = bundle.getString(MAP_ACTION_TAG);

        // Only single-store mode reads a title and a store from the intent; browse mode needs just
        // the action.
        if (mapAction.equals(MAP_STORE_ACTION)) {
            toolBarTitle = bundle.getString("name");
            storeInfoListItem = intent.getParcelableExtra("storeInfo");
        }
    }

    private void setWindowMarkerListener() {
        map.setOnInfoWindowClickListener(marker -> goStoreDetails(marker));
    }

    /**
     * Returning false keeps the map's default tap behaviour of centering the marker and showing
     * its info window, in addition to opening details.
     */
    private void setMarkerListener() {
        map.setOnMarkerClickListener(
                (Marker marker) -> {
                    goStoreDetails(marker);
                    return false;
                });
    }

    /**
     * Opens details for any marker except the user's yellow one; when no user marker ID exists,
     * every marker opens details.
     */
    private void goStoreDetails(Marker marker) {
        StoresInfoListItem item = storesInfo.get(marker.getId());
        if (userMarkerID != null) {
            if (!userMarkerID.equals(marker.getId())) {
                new WIntent(activity).storeDetails("storeDetails", item.getName(),
                        ACTIVITY_NAME, storesInfo.get(marker.getId()));
            }
        } else
            new WIntent(activity).storeDetails("storeDetails", item.getName(),
                    ACTIVITY_NAME, storesInfo.get(marker.getId()));
    }

    private void setOnMapLongClickListener() {
        map.setOnMapLongClickListener(point -> getStoresMarker(getBounds(), getCenterMap(), filter));
    }

    /**
     * Current visible region, sent as the search area of the store request.
     */
    private LatLngBounds getBounds() {
        return map.getProjection().getVisibleRegion().latLngBounds;
    }

    /**
     * Camera target as strings; a target of 52.5, 13.4 gives {"52.5", "13.4"}.
     */
    private String[] getCenterMap() {
        LatLng position = map.getCameraPosition().target;

        return new String[]{
                String.valueOf(position.latitude),
                String.valueOf(position.longitude)};
    }

    /**
     * Removes every tracked store marker from the map and forgets them in both collections; the
     * user marker is not tracked and remains.
     */
    private void clearMap() {
        clearAllMapMarkers();
        storeIdLU.clear();
        markers.clear();
    }

    private void clearAllMapMarkers(){
        try {
            // Iterates storeIdLU, which gets the same markers as the markers list when they are
            // added.
            for (Map.Entry<String, Marker> marker : storeIdLU.entrySet())
                marker.getValue().remove();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setTopMenuListener() {
        ivMapCategories = findViewById(R.id.ivMapCategories);
        ivMapCategories.setOnClickListener(e -> {
            // The dialog opens only while no fetch is running.
            if (disableCategories) {
                CategoriesMapFragment categoriesMapFragment = new CategoriesMapFragment();
                categoriesMapFragment.show(getSupportFragmentManager(), "categoriesMapFragment");
            }
        });

        ivMapSearch = findViewById(R.id.ivMapSearch);
        ivMapSearch.setOnClickListener(e -> {
            if (map == null) return;

            // Search starts from the current camera center.
            Intent intent = new Intent(MapActivity.this, SearchActivity.class);
            intent.putExtra("actionFrom", "MapActivity");
            intent.putExtra("centerMap", getCenterMap());
            startActivity(intent);
        });
    }

    private void customInfoWindows() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.info_window_map, null);
                TextView title = v.findViewById(R.id.tvInfoWindowTitle);
                TextView descri = v.findViewById(R.id.tvInfoWindowDescription);

                title.setText(marker.getTitle());
                descri.setText(marker.getSnippet());

                return v;
            }
        });
    }

    /**
     * Registered only in browse mode and unregistered in onDestroy.
     */
    private void setBroadcastManager() {
        mapReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (map == null) return;

                String distributorID = intent.getStringExtra("distributorID");
                String storeID = intent.getStringExtra("storeID");

                // A distributor ID wins over a store ID, and neither one clears the filter;
                // distributorID "7" gives "&distributor=7".
                if (distributorID != null)
                    filter = "&distributor=" + distributorID;
                else if (storeID != null)
                    filter = "&store=" + storeID;
                else
                    filter = null;

                // As with a category pick, the refetch fits the camera and the rest caused by that
                // fit is skipped.
                disableSetCameraDependingBounds = true;
                disableCameraListener = true;

                clearMap();
                getStoresMarker(getBounds(), getCenterMap(), filter);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mapReceiver,
                new IntentFilter(BROADCAST_RECEIVER_ACTION));
    }

    /**
     * Animates the camera to contain the given markers, then clears
     * disableSetCameraDependingBounds so only one fit happens per request.
     */
    private void setCameraDependingMarkerBounds(HashMap<String, Marker> markersForBounds) {
        if (disableSetCameraDependingBounds) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (String id : markersForBounds.keySet())
                builder.include(markersForBounds.get(id).getPosition());

                // With no markers the builder has no points and build throws, which the catch
                // absorbs, leaving the camera where it is.
                try {
                    LatLngBounds bounds = builder.build();
                    // Padding in pixels is 300 for fewer than four markers and 65 otherwise; three
                    // markers get 300, and the larger padding leaves a wider view around few
                    // points.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, markersForBounds.size() < 4 ? 300 : 65);
                    map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // A finished fit ends in a camera rest; the set flag makes that rest's
                            // delayed fetch skip.
                            disableCameraListener = true;
                        }

                        @Override
                        public void onCancel() {
                            // An interrupted fit leaves the flag clear, so the next rest fetches
                            // normally.
                            disableCameraListener = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            disableSetCameraDependingBounds = false;
        }
    }

    /**
     * Orders markers nearest-first by straight-line distance in meters from the camera target,
     * using Location.distanceTo; equal distances compare as 0.
     */
    private void sortMarkersByDistance() {
        if (map == null || this.markers == null) return;

        LatLng pos = map.getCameraPosition().target;
        Location posPause = new Location("");
        posPause.setLatitude(pos.latitude);
        posPause.setLongitude(pos.longitude);

        Collections.sort(this.markers, (marker0, marker1) -> {
            LatLng position0 = marker0.getPosition();
            LatLng position1 = marker1.getPosition();

            Location distance0 = new Location("");
            distance0.setLatitude(position0.latitude);
            distance0.setLongitude(position0.longitude);

            Location distance1 = new Location("");
            distance1.setLatitude(position1.latitude);
            distance1.setLongitude(position1.longitude);

            float result0 = distance0.distanceTo(posPause);
            float result1 = distance1.distanceTo(posPause);

            if (result0 < result1)
                return -1;
            else if (result0 > result1)
                return 1;

            return 0;
        });
    }

    /**
     * Keeps the 60 nearest markers: with 75, indices 74 down to 60 go, fifteen in all, from the
     * map, the list and storeIdLU.
     */
    private void removeLastMarkers() {
        if (this.markers == null) return;

        if (this.markers.size() > 60) {
            // Walk backwards so removals don't shift the markers still to visit
            for (int i = this.markers.size() - 1; i >= 60; i--) {
                try {
                    Marker marker = this.markers.get(i);
                    marker.remove();
                    this.markers.remove(marker);
                    // The store ID comes from storesInfo through the marker ID, since storeIdLU is
                    // keyed by store ID.
                    storeIdLU.remove(storesInfo.get(marker.getId()).getStoreID());
                } catch (Exception e) {
                    Log.w(MAP_ACTIVITY_LOG, "Marker is null");
                }
            }
        }
    }

    /**
     * Picasso target bound to one marker: it hides the marker on creation and, on success, sets
     * the downloaded bitmap as the marker's icon and shows it.
     */
    public class PicassoMarker implements Target {
        Marker mMarker;

        PicassoMarker(Marker marker) {
            mMarker = marker;
            mMarker.setVisible(false);
        }

        /**
         * Hash and equality follow the marker, so markerReferences holds one target per marker.
         */
        @Override
        public int hashCode() {
            return mMarker.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PicassoMarker) {
                Marker marker = ((PicassoMarker) o).mMarker;
                return mMarker.equals(marker);
            } else {
                return false;
            }
        }

        /**
         * If setting the icon throws, the marker is removed instead of shown; either way the
         * target is released.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                mMarker.setVisible(true);
            } catch (Exception e) {
                Log.w(MAP_ACTIVITY_LOG, "Marker icon didn't find his marker");
                mMarker.remove();
            }

            markerReferences.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure the marker is shown with the map's default icon and the target released.
            Log.w(MAP_ACTIVITY_LOG, "Icon bitmap failed");
            mMarker.setVisible(true);
            markerReferences.remove(this);
        }

        /**
         * No placeholder is used; the marker stays hidden until the load succeeds or fails.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
