/*
 * Builds request URLs for the app's backend API and for Google Maps web services, sends them and
 * returns the response parsed as a JSONObject. Most public methods join a root URL, a path and a
 * query string from a private getParametersFor... helper. Each helper starts with sharedParameters
 * and often adds the current coordinates and the country code and zip from preferences.
 * httpRequestResult and postHttpRequestResult send the request through Http and return null when
 * there is no body or the body is not a JSON object. The constructors fill in the device id, app
 * version, language and root URL. They store either an activity or a context, and the helpers
 * check that field, in that order, to find a context. The static cachingCount is shared by all
 * instances: it is read lazily from preferences while it is 0, and favorite changes reset it.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;

import de.sollazo.SollazoAndroid.R;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APIClient {

    /**
     * These public query fragments carry their own leading ampersand, the form
     * getParametersForGetStores needs, because it appends its type argument as given.
     */
    public static final String STORE_LIST_CATEGORY = "&category=";
    public static final String STORE_LIST_DISTRIBUTOR = "&distributor=";
    public static final String STORE_LIST_STORE = "&store=";
    // Google
    private final String GOOGLE_API_URL_ROOT = "https://maps.googleapis.com/maps/api";
    /**
     * Fixed language sent only to the Google endpoints; backend calls use lang, read from
     * resources.
     */
    private String LANGUAGE = "de";
    private String googleKey;
    private String appVersion = "";
    private Context context;
    private Activity activity;
    private String lang;
    /**
     * Default backend root, replaced at construction by setRootURLs when URLUtilities holds a
     * stored root.
     */
    private String apiRootURL = "https://api.flyerhub.example/api";
    private String udid;
    private final String SOLLAZO_API_VERSION = "1.2";
    private SharedPreferencesController sharedPreferencesController;
    /**
     * Static, so every instance reads and resets the same value; 0 means "not loaded yet" and
     * makes sharedParameters read it again from preferences.
     */
    private static long cachingCount;

    /**
     * A null key leaves googleKey null, so the Google URLs carry key=null. With a null activity
     * nothing else is set: udid and lang stay null and sharedPreferencesController stays null, so
     * sharedParameters skips the caching count and the opt-out flag.
     */
    public APIClient(String key, Activity _activity) {

        if (key != null) {
            googleKey = key;
        }

        if (_activity != null) {
            activity = _activity;
            appVersion = DeviceAttributes.appVersion(activity, true);
            sharedPreferencesController = new SharedPreferencesController(_activity.getBaseContext());
            // Emulators report the fixed id android_simulator instead of a real device id.
            if (!DeviceAttributes.isEmulator()) udid = DeviceAttributes.getDeviceId();
            else udid = "android_simulator";
            lang = getLang();
            setRootURLs();

        }
    }

    /**
     * Unlike the activity constructor, this one has no null check and reads resources from the
     * context straight away.
     */
    public APIClient(Context _context) {

        context = _context;
        appVersion = DeviceAttributes.appVersion(context, true);
        sharedPreferencesController = new SharedPreferencesController(_context);
        if (!DeviceAttributes.isEmulator()) udid = DeviceAttributes.getDeviceId();
        else udid = "android_simulator";
        lang = context.getResources().getString(R.string.lang);
        setRootURLs();
    }

    /**
     * Asks Google autocomplete for regions in Germany only. The input, the type filter and the
     * language are URL-encoded.
     */
    public JSONObject getPlaces(String input) {
        String url = GOOGLE_API_URL_ROOT + "/place/autocomplete/json?input=" + encodeString(input) +
                "&types=" + encodeString("(regions)") + "&components=country:" + encodeString("de") + "&key=" + googleKey + "&language=" + encodeString
                (LANGUAGE);
        return httpRequestResult(url);
    }

    public JSONObject getPlaceInfo(String placeId) {
        // placeId is appended as given, without encoding.
        String url = GOOGLE_API_URL_ROOT + "/place/details/json?placeid=" + placeId + "&key=" + googleKey + "&language=" + LANGUAGE;
        return httpRequestResult(url);
    }

    public JSONObject getGeoCoder(String lat, String lon) {
        // Coordinates are passed as strings and placed unencoded around the comma, for example lat
        // "52.52" and lon "13.40" give latlng=52.52,13.40.
        String url = GOOGLE_API_URL_ROOT + "/geocode/json?latlng=" + lat + "," + lon + "&sensor=true&language=" + LANGUAGE + "&key=" + googleKey;
        return httpRequestResult(url);
    }

    public JSONObject deviceRegister(HashMap<String, String> locationAttributes) {

        // Like every other call, this uses the root URL stored through setRootURLs, else the default.
        String url = apiRootURL + "/user/hello?" + getParametersForRegisterAndSetLocation(locationAttributes);
        return httpRequestResult(url);
    }

    /**
     * Shares its parameter builder with deviceRegister; only the path differs.
     */
    public JSONObject setLocation(HashMap<String, String> locationAttributes) {

        String url = apiRootURL + "/user/setLocation?" + getParametersForRegisterAndSetLocation(locationAttributes);
        return httpRequestResult(url);
    }

    /**
     * Backend location autocomplete; the search term is encoded.
     */
    public JSONObject getPlacesSollazo(String input) {
        String url = apiRootURL + "/Location/autocomplete?" + sharedParameters() + "&term=" + encodeString(input);
        return httpRequestResult(url);
    }

    public JSONObject getBrochureList(String channel) {
        String url = apiRootURL + "/brochure/list?" + getParametersForBrochureList(channel);
        return httpRequestResult(url);
    }

    public JSONObject getBrochureListIds(String dataConditions) {

        String url = apiRootURL + "/ad/list?" + getParametersForBrochureListIds(dataConditions);
        return httpRequestResult(url);
    }

    public JSONObject getBrochures(String adFeed) {

        String url = apiRootURL + "/ad/list?" + getParametersForBrochures(adFeed);
        return httpRequestResult(url);
    }

    /**
     * brochureUrl must already contain a query string, since the parameters are joined to it with
     * "&" and no "?" is added.
     */
    public JSONObject getBrochure(String brochureUrl) {

        String url = brochureUrl + "&" + getParametersForBrochure();
        return httpRequestResult(url);
    }

    public JSONObject getMoreBrochures(String brochureUrl) {

        String url = brochureUrl + "&" + getParametersForMoreBrochures();
        return httpRequestResult(url);
    }

    /**
     * Sends the same parameter set as getMoreBrochures, appended to the URL the caller gives.
     */
    public JSONObject getRelated(String brochureUrl) {

        String url = brochureUrl + "&" + getParametersForMoreBrochures();
        return httpRequestResult(url);
    }

    public JSONObject getFavorites() {

        String url = apiRootURL + "/brochure/list?" + getParametersForGetFavorites();
        return httpRequestResult(url);
    }

    public JSONObject getDistributorStoresList(BrochureItem item) {
        String url = apiRootURL + "/store/list?" + getParametersForStoresInfo(item);
        return httpRequestResult(url);
    }

    public JSONObject getStoreDetails(String id) {
        String url = apiRootURL + "/store/get?" + getParametersForStoreDetails(id);
        return httpRequestResult(url);
    }

    public JSONObject getStoreDetailsBrochures(String id, String distributorId) {
        String url = apiRootURL + "/ad/list?" + getParametersForStoreDetailsBrochures(id, distributorId);
        return httpRequestResult(url);
    }

    /**
     * setCachingCount runs before the URL is built, so sharedParameters in this same call finds
     * cachingCount at 0 and reads it again from preferences, just after the new time was written.
     */
    public JSONObject markAsFavorites(String id) {
        setCachingCount();

        String url = apiRootURL + "/distributor/markAsFavorite?" + getParametersForFavorites(id);
        return httpRequestResult(url);
    }

    public JSONObject deleteFavorite(String id) {
        setCachingCount();

        String url = apiRootURL + "/distributor/deleteFavorite?" + getParametersForFavorites(id);
        return httpRequestResult(url);
    }

    public JSONObject getCategories() {

        String url = apiRootURL + "/category/list?" + getParametersForGetCategories();
        return httpRequestResult(url);
    }

    public JSONObject getCategoryBrochures(String categoryId) {

        String url = apiRootURL + "/ad/list?" + getParametersForBrochuresListCategory(categoryId);
        return httpRequestResult(url);
    }

    public JSONObject getDistributorBrochures(String distributorId) {

        String url = apiRootURL + "/ad/list?" + getParametersForBrochuresListDistributor(distributorId);
        return httpRequestResult(url);
    }

    /**
     * Any of the three arguments may be null; getParametersForGetStores leaves out the matching
     * parameter.
     */
    public JSONObject getStores(LatLngBounds bounds, String[] zoomLatLng, String type) {

        String url = apiRootURL + "/store/list?" + getParametersForGetStores(bounds, zoomLatLng, type);
        return httpRequestResult(url);
    }

    public JSONObject getDistributors(boolean top, String ref, String q) {

        String url = apiRootURL + "/distributor/list?" + getParametersForGetDistributors(top, ref, q);
        return httpRequestResult(url);
    }

    public JSONObject getDistributor(String id, String ref) {

        String url = apiRootURL + "/distributor/get?" + getParametersForGetDistributor(id, ref);
        return httpRequestResult(url);
    }

    /**
     * trackingUrl must already carry a query string; type must be non-null, because the parameter
     * builder calls equals on it.
     */
    public JSONObject tracking(String trackingUrl, String page, String type, String bsid, String ts) {

        String url = trackingUrl + "&" + getParametersForTrackingBrochureView(page, type, bsid, ts);
        return httpRequestResult(url);
    }

    public JSONObject getSearchResults(String key, String[] zoomLatLng, String ref) {

        String url = apiRootURL + "/search/autocomplete?" + getParametersForGetSearch(key, zoomLatLng, ref);
        return httpRequestResult(url);
    }

    /**
     * Reads the keys "key", "type" and "id" from the map; only the key value is encoded.
     */
    public JSONObject getSearchResultsFromAutocomplete(HashMap<String, String> selectedResult) {

        String url = apiRootURL + "/search/search?" + getParametersForAutocompleteSearchResults(selectedResult);
        return httpRequestResult(url);
    }

    public JSONObject getDistributorCombined(String distributorId) {

        String url = apiRootURL + "/distributor/header?" + getParametersForGetDistributorCombined(distributorId);
        return httpRequestResult(url);
    }

    /**
     * email must not be null, because the builder calls equals on it; an empty string leaves the
     * email parameter out.
     */
    public JSONObject sendFeedback(String feedbackText, String email) {

        String url = apiRootURL + "/feedback/send?" + getParametersForSendFeedback(feedbackText, email);
        return httpRequestResult(url);
    }

    public JSONObject registerPushNotification(String pushDeviceToken) {
        String url = apiRootURL + "/user/registerPushNotification?" + getParametersForRegisterPushN(pushDeviceToken);
        return httpRequestResult(url);
    }

    /**
     * Uses only the caller's host and the API version, with none of the shared parameters.
     */
    public JSONObject getAppLink(String host) {
        String url = "https://" + host + "?appLink=1&v=" + SOLLAZO_API_VERSION;
        return httpRequestResult(url);
    }

    public JSONObject setFavoritesNotification(int notificationType) {
        String url = apiRootURL + "/user/setNotification?" + sharedParameters() + "&notificationType=" + notificationType;
        return httpRequestResult(url);
    }

    public JSONObject unsetFavoritesNotification(int notificationType) {
        String url = apiRootURL + "/user/unsetNotification?" + sharedParameters() + "&notificationType=" + notificationType;
        return httpRequestResult(url);
    }

    /**
     * Builds the same URL as setFavoritesNotification; only the notificationType the caller passes
     * tells them apart.
     */
    public JSONObject setActionNotification(int notificationType) {
        String url = apiRootURL + "/user/setNotification?" + sharedParameters() + "&notificationType=" + notificationType;

        return httpRequestResult(url);
    }

    public JSONObject unsetActionNotification(int notificationType) {
        String url = apiRootURL + "/user/unsetNotification?" + sharedParameters() + "&notificationType=" + notificationType;

        return httpRequestResult(url);
    }

    /**
     * The doubles are added in Java's default text form, for example 52.5 and 13.4 give
     * lat=52.5&lng=13.4.
     */
    public JSONObject getGeofences(double lat, double lon) {

        String url = apiRootURL + "/geofence/list?" + sharedParameters() + "&lat=" + lat + "&lng=" + lon;
        return httpRequestResult(url);
    }

    public JSONObject sendGeofences(String code) {
        String url = apiRootURL + "/geofence/getOffers?" + sharedParameters() + "&geofence=" + encodeString(code);
        // The only POST request here; its parameters still travel in the URL query and no body is
        // built.
        return postHttpRequestResult(url);
    }

    public JSONObject didEnter(String code, String ts) {

        // Unlike sendGeofences, the geofence code and timestamp are not encoded here.
        String url = apiRootURL + "/geofence/didEnter?" + sharedParameters() + "&geofence=" + code + "&ts=" + ts;
        return httpRequestResult(url);
    }

    public JSONObject didExit(String code, String ts) {
        String url = apiRootURL + "/geofence/didExit?" + sharedParameters() + "&geofence=" + code + "&ts=" + ts;
        return httpRequestResult(url);
    }

    /**
     * The three review-panel calls send only the shared parameters; they differ only in path.
     */
    public JSONObject reviewPanelDidDisplay() {

        String url = apiRootURL + "/appStoreReview/didDisplay?" + sharedParameters();
        return httpRequestResult(url);
    }

    public JSONObject reviewPanelDidReview() {

        String url = apiRootURL + "/appStoreReview/didReview?" + sharedParameters();
        return httpRequestResult(url);
    }

    public JSONObject reviewPanelDeniedReview() {

        String url = apiRootURL + "/appStoreReview/deniedReview?" + sharedParameters();
        return httpRequestResult(url);
    }

    public JSONObject doOutPut(String type) {

        // type goes unencoded straight into the path, and the shared parameters are joined after
        // it with an ampersand.
        String url = apiRootURL + "/privacy/" + type + "&" + sharedParameters();
        return httpRequestResult(url);
    }

    //GetJSONObject

    private JSONObject httpRequestResult(String url) {
        // A null body from Http gives null. A body that is not a JSON object prints the stack
        // trace and also gives null, so callers must check for null either way.
        String jsonData = new Http().sendGet(url);
        if (jsonData != null) {

            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;

        } else return null;
    }

    private JSONObject postHttpRequestResult(String url) {
        String jsonData = new Http().sendPost(url);
        if (jsonData != null) {

            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;

        } else return null;
    }

    /**
     * Each optional address field is added only when its key maps to a non-null value, and that
     * value is encoded. lat and lng are always added as they are, so a missing key shows up as the
     * text null.
     */
    private String getParametersForRegisterAndSetLocation(HashMap<String, String> locationAttributes) {

        String countryCodeS = "";
        if (locationAttributes.get("country") != null)
            countryCodeS = "&country=" + encodeString(locationAttributes.get("country"));

        String cityS = "";
        if (locationAttributes.get("city") != null)
            cityS = "&city=" + encodeString(locationAttributes.get("city"));

        String subLocalityS = "";
        if (locationAttributes.get("subLocality") != null)
            subLocalityS = "&subLocality=" + encodeString(locationAttributes.get("subLocality"));

        String countryCodeCS = "";
        if (locationAttributes.get("countryCode") != null)
            countryCodeCS = "&countryCode=" + encodeString(locationAttributes.get("countryCode"));

        String zipS = "";
        if (locationAttributes.get("zip") != null)
            zipS = "&zip=" + encodeString(locationAttributes.get("zip"));

        String params = sharedParameters() +
                "&lat=" + locationAttributes.get("lat") +
                "&lng=" + locationAttributes.get("lng") +
                countryCodeS +
                cityS +
                subLocalityS +
                countryCodeCS +
                zipS +
                "&deviceBranding=" + encodeString(DeviceAttributes.deviceBranding()) +
                "&deviceCategory=" + encodeString(DeviceAttributes.deviceCategory(activity)) +
                "&deviceInfo=" + encodeString(DeviceAttributes.deviceInfo()) +
                "&deviceOS=" + encodeString(DeviceAttributes.deviceOS());

        return params;
    }


    private String getParametersForBrochures(String adFeed) {

        // The common location block: shared parameters, current coordinates, then the stored
        // country code and zip. adFeed is appended unencoded.
        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&adFeed=" + adFeed;
        return params;
    }

    private String getParametersForBrochureList(String channel) {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip() +
                "&channel=" + channel;
        return params;
    }

    private String getParametersForBrochureListIds(String dataConditions) {

        // Asks for the bookmarked feed with localized=0 and passes dataConditions encoded as dc;
        // BOOKMARKED maps to 7.
        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&localized=0&adFeedType=" + AdFeedType.BOOKMARKED.getValue()
                + "&dc=" + encodeString(dataConditions);
        return params;
    }

    private String getParametersForBrochure() {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip();
        return params;
    }

    private String getParametersForMoreBrochures() {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip();
        return params;
    }

    private String getParametersForGetFavorites() {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&favorites=1";
        return params;
    }

    /**
     * The brochure parameter is added only when the item has an id. The distributor id is always
     * added, unencoded, and related=1 is fixed.
     */
    private String getParametersForStoresInfo(BrochureItem item) {
        String brochure = "";
        if (item.getId() != null)
            brochure = "&brochure=" + item.getId();

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&distributor=" + item.getDistributorId() +
                brochure + "&related=1";
        return params;
    }

    private String getParametersForStoreDetails(String id) {

        String params = sharedParameters() +
                "&id=" + id;
        return params;
    }

    private String getParametersForStoreDetailsBrochures(String id, String distributorId) {
        // The store id comes right after the shared parameters and before the location block; both
        // ids are unencoded.
        String params = sharedParameters() +
                "&store=" + id +
                getLatLng() +
                getCountryCode() + getZip() +
                "&distributor=" + distributorId;
        return params;
    }

    private String getParametersForFavorites(String id) {

        String params = sharedParameters() +
                "&id=" + id;
        return params;
    }

    private String getParametersForGetCategories() {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip();
        return params;
    }

    private String getParametersForBrochuresListCategory(String categoryId) {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&category=" + categoryId;
        return params;

    }

    private String getParametersForBrochuresListDistributor(String distributorId) {

        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip()
                + "&distributor=" + distributorId;
        return params;

    }

    /**
     * Bounds become one encoded list: southwest latitude, southwest longitude, northeast latitude,
     * northeast longitude. For example sw (52.4, 13.2) and ne (52.6, 13.5) give
     * 52.4,13.2,52.6,13.5, with the commas encoded as %2C. This builder never calls getLatLng, so
     * lat and lng are sent only when zoomLatLng is given, and it must then hold at least two
     * elements.
     */
    private String getParametersForGetStores(LatLngBounds bounds, String[] zoomLatLng, String type) {
        String zoom = "";
        if (bounds != null)
            zoom = "&bounds=" + encodeString(bounds.southwest.latitude + "," + bounds.southwest.longitude + "," +
                    bounds.northeast.latitude + "," + bounds.northeast.longitude);

        String zoomLatLngS = "";
        if (zoomLatLng != null)
            zoomLatLngS = "&lat=" + zoomLatLng[0] + "&lng=" + zoomLatLng[1];

        String apiType = type == null ? "" : type;

        String params = sharedParameters() + zoom + zoomLatLngS + apiType + getCountryCode() + getZip();
        return params;
    }

    private String getParametersForGetDistributors(boolean top, String ref, String q) {
        // For example top=true, ref=null and q="Bio Markt" give
        // &top=1&q=Bio+Markt&part=categories, with no ref parameter.
        String isTop = top ? "&top=1" : "";
        String refS = ref != null ? "&ref=" + ref : "";
        String qS = q != null ? "&q=" + encodeString(q) : "";

        String params = sharedParameters() + getLatLng() +
                getCountryCode() + getZip() +
                isTop + qS +
                "&part=categories" + refS;
        return params;
    }

    private String getParametersForGetDistributor(String id, String ref) {
        // A null id still sends the parameter, with an empty value (id=).
        String _id = id == null ? "" : id;
        String refS = ref != null ? "&ref=" + ref : "";

        String params = sharedParameters() + getLatLng() +
                getCountryCode() + getZip() +
                "&id=" + _id +
                "&part=categories" + refS;
        return params;
    }

    private String getParametersForGetSearch(String key, String[] zoomLatLng, String ref) {
        // Starts from the device position; a non-null zoomLatLng replaces it with the map's
        // coordinates.
        String zoomLatLngS = getLatLng();
        if (zoomLatLng != null)
            zoomLatLngS = "&lat=" + zoomLatLng[0] + "&lng=" + zoomLatLng[1];

        String refS = "";
        if (ref != null)
            refS = "&ref=" + ref;

        String params = sharedParameters() +
                "&q=" + encodeString(key) +
                zoomLatLngS +
                getCountryCode() + getZip() +
                refS;
        return params;
    }

    private String getParametersForAutocompleteSearchResults(HashMap<String, String> selectedResult) {
        String params = sharedParameters() +
                "&q=" + encodeString(selectedResult.get("key")) +
                "&type=" + selectedResult.get("type") +
                "&id=" + selectedResult.get("id") +
                getLatLng() +
                getCountryCode() + getZip();
        return params;
    }

    private String getParametersForTrackingBrochureView(String page, String type, String bsid, String ts) {
        String pv = "";
        // Only type "bv" adds pv=1; every other type leaves it out.
        if (type.equals("bv"))
            pv = "&pv=1";
        String params = sharedParameters() +
                "&t=" + type +
                "&page=" + page +
                "&bsid=" + bsid +
                "&ts=" + ts + pv;
        return params;
    }

    private String getParametersForGetDistributorCombined(String distributorId) {
        // Unlike most builders, this one encodes the id.
        String params = sharedParameters() +
                getLatLng() +
                getCountryCode() + getZip() +
                "&id=" + encodeString(distributorId);
        return params;
    }

    private String getParametersForSendFeedback(String feedbackText, String email) {
        String emailS;
        if (!email.equals(""))
            emailS = "&email=" + encodeString(email);
        else
            emailS = "";

        String params = sharedParameters() +
                "&message=" + encodeString(feedbackText) +
                emailS;

        return params;
    }

    private String getParametersForRegisterPushN(String pushDeviceToken) {

        String params = sharedParameters() +
                "&pushDeviceToken=" + encodeString(pushDeviceToken);
        return params;
    }

    /**
     * Builds the prefix every backend query starts with. locsh is "1" only when location is
     * enabled and fine location is approved. rmtr is "1" when the user's geofence setting is on.
     * Without a preferences controller, the caching count keeps its current static value and the
     * opt-out flag stays false.
     */
    private String sharedParameters() {
        String locsh = isNetworkLocation();
        String rmtr = isRmtr();

        boolean sollazoOptOut = false;
        if (sharedPreferencesController != null) {
            // Reads from preferences only while the static count is 0, so once loaded, later calls
            // reuse the value until setCachingCount clears it.
            if (cachingCount == 0) {
                cachingCount = sharedPreferencesController.getCachingCount("apiLinkCount");
            }
            sollazoOptOut = sharedPreferencesController.getOptOutSollazo("outPutSollazo");
        }

        // rmtr is never reported on its own: with location off and geofencing on, both end up "0".
        // Location on with geofencing off stays "1" and "0".
        if (locsh.equals("0") && rmtr.equals("1")) {
            locsh = "0";
            rmtr = "0";
        }

        // The opt-out boolean is appended as the text true or false; udid and appVersion are not
        // encoded.
        String params = "v=" + SOLLAZO_API_VERSION +
                "&apiKey=YOUR_API_KEY" +
                "&h=" + CSString.cs(udid) +
                "&udid=" + udid +
                "&appVersion=" + appVersion +
                "&locsh=" + locsh +
                "&rmtr=" + rmtr +
                "&lang=" + lang +
                "&cachingCount=" + cachingCount +
                "&sollazoOptOut=" + sollazoOptOut;

        return params;
    }

    /**
     * Always adds both coordinates from LocationUtilities, whatever their value.
     */
    private String getLatLng() {
        return "&lat=" + LocationUtilities.getLatitude() + "&lng=" + LocationUtilities.getLongitude();
    }

    private String getCountryCode() {
        String countryCode = null;
        // The activity wins when both are set. With no stored code the method returns an empty
        // string and the parameter is left out.
        if (activity != null) countryCode = LocationUtilities.getCountryCodeSharesPreferences(activity);
        else if (context != null) countryCode = LocationUtilities.getCountryCodeSharesPreferences(context);
        if (countryCode != null)
            return "&countryCode=" + countryCode;
        else return "";
    }

    private String getZip() {
        String zip = null;
        // Same lookup order as getCountryCode; with no stored zip the parameter is left out.
        if (activity != null) zip = LocationUtilities.getZipSharesPreferences(activity);
        else if (context != null) zip = LocationUtilities.getZipSharesPreferences(context);
        if (zip != null)
            return "&zip=" + zip;
        else return "";
    }

    /**
     * Uses form encoding in UTF-8, so a space becomes "+" and a comma becomes %2C. Any exception,
     * including the one encode throws for null input, makes this return null, which then appears
     * as the text null in the URL.
     */
    private String encodeString(String uString) {
        String Endcode;
        try {
            Endcode = URLEncoder.encode(uString, "utf-8");
        } catch (Exception e) {
            Endcode = null;
        }
        return Endcode;
    }

    /**
     * Needs a non-null activity; it is only called from the activity constructor after that check.
     */
    private String getLang() {
        return activity.getResources().getString(R.string.lang);
    }

    private String isNetworkLocation() {

        String isEnable = "0";

        // Uses the activity's application context when there is an activity, otherwise the stored
        // context; with neither, it returns "0".
        Context ctx = null;
        if (activity != null)
            ctx = activity.getApplicationContext();
        else if (context != null)
            ctx = context;

        if (ctx != null)
            if (DeviceAttributes.isLocationEnable(ctx) &&
                    DeviceAttributes.isFineLocationApprovedForGeofence(ctx))
                isEnable = "1";
        return isEnable;
    }

    private String isRmtr() {
        String isEnable = "0";

        // Creates new UserSettings on every call, so a change to the geofence setting shows up on
        // the next request.
        UserSettings userSettings = null;
        if (activity != null)
            userSettings = new UserSettings(activity);
        else if (context != null)
            userSettings = new UserSettings(context);

        if (userSettings != null)
            if (userSettings.getGeofence())
                isEnable = "1";
        return isEnable;
    }

    /**
     * Runs only in the constructors, so a root URL stored later is not picked up by an instance
     * that already exists. It keeps the default when no context is available or the stored root is
     * null.
     */
    private void setRootURLs() {

        URLUtilities urlUtilities = null;
        if (activity != null)
            urlUtilities = new URLUtilities(activity);
        else if (context != null)
            urlUtilities = new URLUtilities(context);

        if (urlUtilities != null)
            if (urlUtilities.getweekliRootURL() != null)
                apiRootURL = urlUtilities.getweekliRootURL();
    }

    /**
     * Stores the current time in preferences under the same key sharedParameters reads, then
     * zeroes the static count so the next request reloads it. Without a preferences controller, it
     * does nothing.
     */
    private void setCachingCount() {
        if (sharedPreferencesController != null) {
            long cachedTime = WDate.getCurrentTimeMillis();
            sharedPreferencesController.setCachingCount(cachedTime, "apiLinkCount");
            cachingCount = 0;
        }

    }


    private enum AdFeedType {
        BOOKMARKED(7),
        DEFAULT(0);

        private final int value;

        AdFeedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value that is not listed falls back to DEFAULT (0).
         */
        public static AdFeedType fromInt(int intValue) {
            for (AdFeedType e : values()) {
                if (e.getValue() == intValue) return e;
            }
            return DEFAULT;
        }
    }
}
