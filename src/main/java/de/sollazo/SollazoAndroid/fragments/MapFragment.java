/*
 * Shows a Google map in a mode chosen by the getMapBy argument. onCreateView inflates a MapView,
 * reads the stored coordinates from LocationUtilities and requests the map asynchronously, and the
 * lifecycle overrides forward their calls to the MapView. In the distributor mode, onMapReady
 * places a current-location marker, loads stores for the visible region from APIClient, adds a
 * marker for each and fits the camera to them. In the store details mode it shows one store on a
 * map the user cannot move. Store markers stay hidden until Picasso loads their icons, and
 * storesInfo maps marker ids back to store data, so a click can open details through WIntent.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements OnMapReadyCallback
{
    public static final String ACTIVITY_NAME = "MapFragment";

    /**
     * Of these mode values, onMapReady has a case only for STORE_DETAILS and DISTRIBUTOR_MAP. Any
     * other mode gets a normal map with no markers.
     */
    public static final String STORES_MAP = "storesMap";
    public static final String STORE_MAP = "storeMap";
    public static final String STORE_DETAILS = "storeDetails";

    private static final String GET_MAP_BY = "getMapBy";
    private static final String STORE_DATA = "storeData";

    public static final String DISTRIBUTOR_MAP = "storesDistributorMap";

    /**
     * In the distributor mode storeData[0] is the distributor id. In the store details mode
     * indices 0 to 2 hold latitude, longitude and marker URL. A null array is not stored, and
     * onMapReady then skips the store-specific steps.
     */
    public static MapFragment newInstance(String getMapBy, String[] storeData)
    {
        MapFragment mapFragment = new MapFragment();
        Bundle args = new Bundle();

        if (storeData != null) {
            args.putStringArray(STORE_DATA, storeData);
        }

        args.putString(GET_MAP_BY, getMapBy);

        mapFragment.setArguments(args);

        return mapFragment;
    }

    /**
     * Each MapFragment keeps its own mode, set by its onCreateView and read by its onMapReady.
     */
    private String getMapBy = "";
    private GoogleMap gMap;
    private MapView mView;
    /**
     * Read once in onCreateView. They set the starting camera and the current-location marker in
     * the distributor mode.
     */
    private double latitude;
    private double longitude;
    private Activity activity;

    /**
     * The markers the camera fits to. The map is created only in the distributor case, before
     * setMarkerCurrentLocation and getStoresMarker add to it.
     */
    HashMap<String, Marker> markerForBounds;

    /**
     * Id of the current-location marker. The distributor click listener skips this marker because
     * it has no store data.
     */
    private String locationMarker;

    /**
     * Picasso holds a Target only weakly, so this set keeps each pending target reachable until
     * its load succeeds or fails. Without it a target could be collected and its marker would stay
     * hidden.
     */
    private HashSet<PicassoMarker> hashSet = new HashSet<>();
    private HashMap<String, StoresInfoListItem> storesInfo = new HashMap<>();
    /**
     * Only the most recent target. Earlier ones stay reachable through hashSet.
     */
    private PicassoMarker picassoMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_google_map, container, false);
        mView = (MapView) v.findViewById(R.id.map);
        // MapView needs onCreate with the saved state before use. The other lifecycle calls are
        // forwarded in the overrides below.
        mView.onCreate(savedInstanceState);

        this.activity = getActivity();
        this.getMapBy = getArguments().getString(GET_MAP_BY);

        try {
            // A failure here is only logged, and the map is still requested.
            MapsInitializer.initialize(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        latitude = LocationUtilities.getLatitude();
        longitude = LocationUtilities.getLongitude();

        // onMapReady is called later with the map, so gMap is unset until then.
        mView.getMapAsync(this);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mView.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        UiSettings uiSettings;
        this.gMap = googleMap;

        setMapType();

        if (this.gMap != null) {
            String[] arrayOfData = null;

            if (getArguments().getStringArray(STORE_DATA) != null) {
                arrayOfData = getArguments().getStringArray(STORE_DATA);
            }

            switch (this.getMapBy) {
                case DISTRIBUTOR_MAP:
                    markerForBounds = new HashMap<>();
                    setMyLocationEnable();
                    setMarkerListener();
                    // The camera is moved to zoom 13 first, so that getBounds and getCenterMap,
                    // which read it, describe that view when the stores are requested.
                    getCameraMapPosition(latitude, longitude, 13);
                    String distributorId = null;
                    if (arrayOfData != null) {
                        // Passed as a ready query fragment, for example "&distributor=" followed
                        // by the id. It stays null when there is no storeData.
                        distributorId = "&distributor=" + arrayOfData[0];
                    }
                    getStoresMarker(getBounds(), getCenterMap(), distributorId);
                    break;

                case STORE_DETAILS:
                    if (arrayOfData != null) {
                        // Double.valueOf throws NumberFormatException if the stored coordinates
                        // are not numbers.
                        getCameraMapPosition(Double.valueOf(arrayOfData[0]), Double.valueOf(arrayOfData[1]), 15);
                        // Zoom, scroll and the map toolbar are turned off, so the map stays on the
                        // store. A tap on the map or on the marker opens the same mapStore action
                        // with itemT instead.
                        uiSettings = this.gMap.getUiSettings();
                        uiSettings.setZoomGesturesEnabled(false);
                        uiSettings.setScrollGesturesEnabled(false);
                        uiSettings.setMapToolbarEnabled(false);
                        StoresInfoListItem itemT = new StoresInfoListItem();
                        itemT.setLat(arrayOfData[0]);
                        itemT.setLng(arrayOfData[1]);
                        itemT.setMarkerUrl(arrayOfData[2]);
                        setMarker(itemT);
                        setMarkerListener(itemT);

                        this.gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                        {
                            @Override
                            public void onMapClick(LatLng latLng)
                            {
                                new WIntent(activity).mapStore("mapStoreAction", itemT);
                            }
                        });
                    }
                    break;
            }
        }
    }

    private void getCameraMapPosition(Double latitude, double longitude, float zoom)
    {
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
    }

    /**
     * Fetches the stores on a background thread. onPostExecute runs on the UI thread, builds a
     * StoresInfoListItem from each item, adds its marker and then fits the camera. A JSONException
     * stops the loop and is logged, and markers added before it remain.
     */
    private void getStoresMarker(final LatLngBounds bounds, final String[] boundsLatlng, final String distributorId)
    {
        new AsyncTask<String, String, JSONObject>()
        {
            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected JSONObject doInBackground(String... params)
            {
                return new APIClient(null, activity).getStores(bounds, boundsLatlng, distributorId);
            }

            @Override
            protected void onPostExecute(JSONObject response)
            {
                JSONObject storeObject;
                try {
                    if (response != null) {
                        if (response.getBoolean("success")) {
                            JSONArray items = response.getJSONArray("items");
                            URLUtilities urlUtilities = new URLUtilities(null);

                            for (int i = 0; i < items.length(); i++) {
                                StoresInfoListItem storesInfoT = new StoresInfoListItem();
                                storeObject = items.getJSONObject(i);
                                String id = storeObject.getString("id");

                                storesInfoT.setStoreID(id);
                                storesInfoT.setLat(storeObject.getString("lat"));
                                storesInfoT.setLng(storeObject.getString("lng"));
                                storesInfoT.setName(storeObject.getString("distributorName"));
                                storesInfoT.setStoreName(storeObject.getString("name"));
                                storesInfoT.setDistance(storeObject.getString("distance"));
                                storesInfoT.setDistributorId(storeObject.getString("distributorId"));
                                storesInfoT.setStreet(storeObject.getString("street"));
                                storesInfoT.setZip(storeObject.getString("zip"));
                                storesInfoT.setCity(storeObject.getString("city"));
                                storesInfoT.setMarkerUrl(storeObject.getString("markerBasePath"));
                                storesInfoT.setLogoUrl(storeObject.getString("logoBasePath"));
                                // Opening hours are set only when the key is present and not JSON
                                // null.
                                if (!storeObject.has("openingHours")) {

                                } else {
                                    if (!storeObject.isNull("openingHours")) {
                                        storesInfoT.setOpeningHours(storeObject.getJSONObject("openingHours").getJSONObject("data"));
                                    }
                                }
                                // These two lines replace the logo and marker paths set just above
                                // with full URLs. Each URL is built from the response's base URL,
                                // the item's path, a size folder and the file name. setMarker
                                // loads its icon from the marker URL.
                                storesInfoT.setLogoUrl(urlUtilities.createURL(response.getJSONObject("context").getString("logoBaseURL"), storeObject.getString("logoBasePath"), "140x140/", storeObject.getString("logoFilename")));
                                storesInfoT.setMarkerUrl(urlUtilities.createURL(response.getJSONObject("context").getString("markerBaseURL"), storeObject.getString("markerBasePath"), "90x90_m/", storeObject.getString("markerFilename")));

                                storesInfoT.setActivityName(ACTIVITY_NAME);

                                Marker marker = setMarker(storesInfoT);

                                // Only stores at positions 0 to 10 join the bounds. With 30
                                // stores, 11 stores plus the location marker, 12 markers in all,
                                // set the camera.
                                if (i < 11) {
                                    markerForBounds.put(id, marker);
                                }
                            }

                            // Runs even when items is empty. The bounds then hold only the
                            // location marker.
                            setCameraDependingMarkerBounds(markerForBounds);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void setMyLocationEnable()
    {
        setMarkerCurrentLocation(new double[]{latitude, longitude});
    }

    private void setMapType()
    {
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Adds a marker at the item's coordinates and records the item under the marker id. The
     * PicassoMarker constructor hides the marker until its icon loads.
     */
    private Marker setMarker(StoresInfoListItem storesInfoListItem)
    {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.valueOf(storesInfoListItem.getLat()), Double.valueOf(storesInfoListItem.getLng())));

        Marker marker = gMap.addMarker(markerOptions);
        this.storesInfo.put(marker.getId(), storesInfoListItem);
        this.picassoMarker = new PicassoMarker(marker);
        hashSet.add(picassoMarker);

        Picasso.with(this.activity)
                .load(storesInfoListItem.getMarkerUrl())
                .into(picassoMarker);

        return marker;
    }

    private void setMarkerListener()
    {
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // The location marker has no entry here, and the locationMarker comparison keeps
                // it from reaching getName. Returning false keeps the map's default marker-click
                // behaviour.
                StoresInfoListItem storesInfoT = storesInfo.get(marker.getId());

                if (locationMarker != null) {
                    if (!locationMarker.equals(marker.getId())) {
                        new WIntent(activity).storeDetails(STORE_DETAILS, storesInfoT.getName(), MapFragment.ACTIVITY_NAME, storesInfo.get(marker.getId()));
                    }
                } else {
                    new WIntent(activity).storeDetails(STORE_DETAILS, storesInfoT.getName(), MapFragment.ACTIVITY_NAME, storesInfo.get(marker.getId()));
                }
                return false;
            }
        });
    }

    /**
     * Used in the store details mode. It replaces any earlier marker listener and opens mapStore
     * with the given item.
     */
    private void setMarkerListener(final StoresInfoListItem storesInfoListItem)
    {
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                new WIntent(activity).mapStore("mapStoreAction", storesInfoListItem);
                return false;
            }
        });
    }

    private void setMarkerCurrentLocation(double[] boundsLatLng)
    {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(boundsLatLng[0], boundsLatLng[1]));
        // onBitmapFailed uses the same hue as its fallback icon.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        Marker marker = gMap.addMarker(markerOptions);
        // Recorded so that the distributor click listener can tell this marker apart from store
        // markers.
        locationMarker = marker.getId();
        markerForBounds.put("location", marker);
    }

    /**
     * Returns the region currently on screen, so the result depends on the camera move made before
     * it.
     */
    private LatLngBounds getBounds()
    {
        return gMap.getProjection().getVisibleRegion().latLngBounds;
    }

    private String[] getCenterMap()
    {
        LatLng latLng = gMap.getCameraPosition().target;

        return new String[]{String.valueOf(latLng.latitude), String.valueOf(latLng.longitude)};
    }

    /**
     * Fits the camera to every marker in the map. Padding is 300 px for fewer than 4 markers and
     * 65 px otherwise, so the location plus 2 stores, 3 markers in all, gets 300. If building the
     * bounds or the camera update throws, for example with no points, the error is logged and the
     * camera stays where it was.
     */
    private void setCameraDependingMarkerBounds(HashMap<String, Marker> hashMap)
    {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (String key : hashMap.keySet()) {
            builder.include(hashMap.get(key).getPosition());
        }
        try {
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), hashMap.size() < 4 ? 300 : 65);
            gMap.animateCamera(cu, new GoogleMap.CancelableCallback()
            {
                @Override
                public void onFinish()
                {

                }

                @Override
                public void onCancel()
                {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picasso target that keeps a marker hidden until its icon has loaded.
     */
    public class PicassoMarker implements Target
    {
        Marker mMarker;

        /**
         * Hides the marker as soon as it is wrapped, so no marker shows a default pin while its
         * icon is loading.
         */
        PicassoMarker(Marker marker)
        {
            mMarker = marker;
            mMarker.setVisible(false);
        }

        /**
         * hashCode and equals follow the wrapped Marker, so hashSet.remove(this) finds this
         * target.
         */
        @Override
        public int hashCode()
        {
            return mMarker.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o instanceof PicassoMarker) {
                Marker marker = ((PicassoMarker) o).mMarker;
                return mMarker.equals(marker);
            } else {
                return false;
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // A failure to show the marker or set its icon is only logged, and the target is still
            // removed from hashSet afterwards.
            try {
                mMarker.setVisible(true);
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }

            hashSet.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            // A failed load still shows the marker, with a default pin instead of the store icon,
            // and releases the target from hashSet.
            try {
                mMarker.setVisible(true);
                mMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            } catch (Exception e) {
                e.printStackTrace();
            }
            hashSet.remove(this);
        }
    }
}
