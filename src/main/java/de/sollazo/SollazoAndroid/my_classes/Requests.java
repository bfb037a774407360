/*
 * Runs the app's asynchronous back-end and geocoding calls and reports each result to the hosting
 * Activity through OnRequest. Reverse geocoding takes one of two paths. One starts
 * FetchAddressIntentService and answers through AddressResultReceiver. The other runs an AsyncTask
 * against the HTTP geocoder. Both build a map with keys such as city, zip, country and
 * description, hand it to LocationUtilities, then pass it on. Device registration and app-link
 * lookup are also AsyncTasks, whose onPostExecute reads the JSON on the main thread. A failed
 * lookup or JSON error reaches its callback as null, and a failed registration as false.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

import de.sollazo.SollazoAndroid.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requests {

    /**
     * The AsyncTask callbacks arrive from onPostExecute on the main thread. The receiver callback
     * arrives on the looper of the thread that called getLocationDetails.
     */
    public interface OnRequest {
        void onPostLocationDetails(HashMap<String, String> response);
        void onPostDeviceRegister(boolean response);
        void onPostAppLink(JSONObject jsonObject);
    }

    private OnRequest onRequest;
    /**
     * Kept so the cancel methods can stop the latest task. A newer call replaces the reference,
     * and earlier tasks can then no longer be cancelled through it.
     */
    private AsyncTask<String, String, JSONObject> LocationDetails, deviceRegister;
    private APIClient apiClient;
    private Activity activity;

    public Requests(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException unless the Activity implements OnRequest.
        this.onRequest = (OnRequest) activity;
        // The geocoder client is built with an API key read from string resources.
        this.apiClient = new APIClient(activity.getString(R.string.web_services_android_google_key), activity);
    }

    public void getLocationDetails(final double lat, final double lng) {

        // The Location only carries the coordinates to the service.
        Location mLocation = new Location("");  //provider name is unecessary
        mLocation.setLatitude(lat);
        mLocation.setLongitude(lng);
        startIntentService(mLocation);
    }

    public void getLocationDetailsGooleAPI(final double lat, final double lng) {
        this.LocationDetails = new AsyncTask<String, String, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                // Runs off the main thread, with the coordinates sent as decimal strings.
                return apiClient.getGeoCoder(String.valueOf(lat), String.valueOf(lng));
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                HashMap<String, String> locationDetails = new HashMap<>();

                try {
                    // A null response or any status other than OK reports null, and nothing is
                    // handed to LocationUtilities.
                    if (result == null || !result.getString("status").equals("OK"))
                        onRequest.onPostLocationDetails(null);
                    else {
                        JSONArray results = result.getJSONArray("results");
                        // Only the first result is used. An empty results array throws here, and
                        // the callback then gets null.
                        JSONObject components = results.getJSONObject(0);
                        JSONArray address_components = components.getJSONArray("address_components");

                        locationDetails.put("lat", String.valueOf(lat));
                        locationDetails.put("lng", String.valueOf(lng));

                        String zip = "", city = "", country = "";

                        // Only the first entry of each component's types array is compared. A
                        // later component of the same type overwrites an earlier one in the map.
                        for (int i = 0; i < address_components.length(); i++) {
                            // A component with no types, an empty types array, or no long_name
                            // throws JSONException, and the whole lookup then reports null.
                            JSONArray tcomponents = address_components.getJSONObject(i).getJSONArray("types");

                            if (tcomponents.get(0).equals("locality")) {
                                city = address_components.getJSONObject(i).getString("long_name");
                                locationDetails.put("city", city);
                            }

                            if (tcomponents.get(0).equals("administrative_area_level_1")) {
                                locationDetails.put("state", address_components.getJSONObject(i).getString("long_name"));
                            }

                            if (tcomponents.get(0).equals("administrative_area_level_2")) {
                                locationDetails.put("subLocality", address_components.getJSONObject(i).getString("long_name"));
                            }

                            if (tcomponents.get(0).equals("country")) {
                                country = address_components.getJSONObject(i).getString("long_name");
                                locationDetails.put("countryCode", address_components.getJSONObject(i).getString("short_name"));
                                locationDetails.put("country", country);
                            }

                            if (tcomponents.get(0).equals("postal_code")) {
                                zip = address_components.getJSONObject(i).getString("long_name");
                                locationDetails.put("zip", zip);
                            }
                        }

                        // Empty parts drop their separator too. Zip 12345, city Town and country
                        // Land give "12345, Town, Land"; with no zip the result is "Town, Land".
                        zip = zip.equals("") ? zip : zip + ", ";
                        city = city.equals("") ? city : city + ", ";
                        locationDetails.put("description", zip + city + country);
                        LocationUtilities.setEveryLocation(activity, locationDetails);
                        onRequest.onPostLocationDetails(locationDetails);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequest.onPostLocationDetails(null);
                }
            }
        };
        // execute runs doInBackground on AsyncTask's default executor and onPostExecute back on
        // the main thread.
        LocationDetails.execute();
    }


    public void deviceRegister(final HashMap<String, String> postParameters) {
        this.deviceRegister = new AsyncTask<String, String, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                // postParameters is captured and read on the background thread, so the caller
                // should leave the map unchanged after this call.
                return apiClient.deviceRegister(postParameters);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Stays false unless success is true and every read below passes. A JSONException
                // part way through leaves the settings already written in place and still reports
                // false.
                boolean status = false;

                try {
                    if (result != null && result.getBoolean("success")) {
                        HashMap<String, String> baseURLs = new HashMap<>();
                        WObjects wObjects = new WObjects(result, activity);
                        SharedPreferencesController sharedPreferencesController = new SharedPreferencesController(activity.getBaseContext());

                        // When data is missing or is not an object, nothing is stored, yet status
                        // still becomes true.
                        if (wObjects.isJsonObject("data")) {
                            JSONObject jsonObject = result.getJSONObject("data");
                            // Each URL is put only if present, and the resulting map, even if
                            // empty, goes to URLUtilities.
                            if (wObjects.isItem(jsonObject, "apiBaseURL"))
                                baseURLs.put("sollazoRootURL", jsonObject.getString("apiBaseURL"));
                            if (wObjects.isItem(jsonObject, "trackingURL"))
                                baseURLs.put("sollazoTrackingBaseURL", jsonObject.getString("trackingURL"));
                            /* URL utilities */
                            URLUtilities urlUtilities = new URLUtilities(activity);
                            urlUtilities.setBaseURLs(baseURLs);

                            // user is required here. A data object without it throws after the
                            // base URLs are saved, so registration reports false.
                            JSONObject userObject = jsonObject.getJSONObject("user");
                            if (wObjects.isItem(userObject, "notificationMask")) {
                                int notificationMask =  userObject.getInt("notificationMask");
                                // Same two-step save as after a notification toggle: the raw mask
                                // first, then the two per-type switches.
                                NotificationMask notificationMaskHelper = new NotificationMask(activity, notificationMask);
                                notificationMaskHelper.setUniversalNotificationMask();
                                notificationMaskHelper.setNotificationTypeStatus();
                            }

                            if (wObjects.isItem(jsonObject, "geofence")) {
                                JSONObject geofenceObject = jsonObject.getJSONObject("geofence");
                                // Once geofence is present its enabled flag is required, and it is
                                // saved under the key geofence.
                                boolean geofenceEnable = geofenceObject.getBoolean("enabled");
                                sharedPreferencesController.setEnbleGeofence(geofenceEnable, "geofence");
                            }


                            if (wObjects.isItem(jsonObject, "reviewPanel")) {
                                JSONObject reviewPanelObject = jsonObject.getJSONObject("reviewPanel");
                                boolean reviewPanel = reviewPanelObject.getBoolean("enabled");
                                SharedPreferencesController sharedPreferencesController1 = new SharedPreferencesController(activity);
                                sharedPreferencesController1.setReviewPanel(reviewPanel);
                            }
                        }

                        status = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached once per finished task, whether or not parsing succeeded. A cancelled
                // task never gets to onPostExecute.
                onRequest.onPostDeviceRegister(status);
            }
        };
        this.deviceRegister.execute();
    }


    public void appLink(final String url) {
        // This task is not stored, so no cancel method reaches it.
        new AsyncTask<String, String, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                return apiClient.getAppLink(url);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                try {
                    // A missing "success" key throws and reports null, as a failure does.
                    if (result != null && result.getBoolean("success"))
                        onRequest.onPostAppLink(result);
                    else
                        onRequest.onPostAppLink(null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequest.onPostAppLink(null);
                }
            }
        }.execute();
    }

    public void cancelGetLocationDetails() {
        // cancel(true) may interrupt the background call. A cancelled task skips onPostExecute, so
        // no callback fires for it.
        if (this.LocationDetails != null)
            this.LocationDetails.cancel(true);
    }

    public void cancelDeviceRegister() {
        if (this.deviceRegister != null)
            this.deviceRegister.cancel(true);
    }

    /**
     * Turns the service's reply into the same callback as the HTTP path, using the activity and
     * OnRequest handed over by the enclosing Requests.
     */
    private class AddressResultReceiver extends ResultReceiver {

        private OnRequest onRequest;
        private Activity activity;

        public AddressResultReceiver(Handler handler, Activity activity, OnRequest onRequest) {
            super(handler);
            this.activity = activity;
            this.onRequest = onRequest;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // result code 0 = success, 1 = failure

            if (resultCode == FetchAddressIntentService.Constants.FAILURE_RESULT || resultData == null) {
                this.onRequest.onPostLocationDetails(null);
                return;
            }

            HashMap<String, String> locationDetails = new HashMap<>();

            // The address arrives as a JSON string under this key and is parsed below.
            String locationStringAddress = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            if (locationStringAddress == null) return;

            try {
                JSONObject address = new JSONObject(locationStringAddress);
                if (resultCode == FetchAddressIntentService.Constants.SUCCESS_RESULT) {

                    WObjects wObjects = new WObjects();

                    // Unlike the HTTP path, lat, lng, city, countryCode, country and zip are
                    // required here; a missing one throws and reports null. state and subLocality
                    // are optional.
                    locationDetails.put("lat", address.getString("lat"));
                    locationDetails.put("lng", address.getString("lng"));

                    /* City */
                    String city = address.getString("city");
                    locationDetails.put("city", city);

                    /* State/ Sub Location */
                    if (wObjects.isItem(address, "state"))
                        locationDetails.put("state", address.getString("state"));
                    if (wObjects.isItem(address, "subLocality"))
                        locationDetails.put("subLocality", address.getString("subLocality"));

                    /* Country/ Country Code. */
                    locationDetails.put("countryCode", address.getString("countryCode"));
                    String country = address.getString("country");
                    locationDetails.put("country", country);

                    /* Zip */
                    String zip = address.getString("zip");
                    locationDetails.put("zip", zip);

                    /* Description */
                    zip = zip.equals("") ? zip : zip + ", ";
                    city = city.equals("") ? city : city + ", ";
                    locationDetails.put("description", zip + city + country);

                    LocationUtilities.setEveryLocation(activity, locationDetails);
                    this.onRequest.onPostLocationDetails(locationDetails);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.onRequest.onPostLocationDetails(null);
            }
        }
    }

    private void startIntentService(Location location) {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one. onReceiveResult is then delivered there.
        AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler(), this.activity, this.onRequest);
        Intent intent = new Intent(activity, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        activity.startService(intent);
    }
}
