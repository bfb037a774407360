/*
 * Persists app state in the default SharedPreferences. Flag maps, location and base-URL maps and
 * notification masks are stored as JSON object strings, the recent places as a JSON array string,
 * and simple flags and counts as native booleans and longs. Each getter parses the stored value
 * back, uses an empty JSON container when the key is absent, and returns null when parsing or
 * casting fails. Most getters take the key as a parameter, so callers pass the public tag
 * constants here. All writes go through the saveInPreferences overloads, and only the String
 * overload also tells BackupManager that data changed.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesController {

    /**
     * Common shared preferences control
     */

    public final String SETTINGS_TAG = "settings";
    public final String CURRENT_LOCATION_TAG = "currentLocation";
    public final String LAST_LOCATIONS_TAG = "lastLocations";
    public final String BASE_URLS_TAG = "baseURLs";
    public final String NOTIFICATION_MASK_TAG = "notificationMask";
    public final String GEOFENCE_TAG = "geofence";
    public final String CACHING_COUNT_TAG = "apiLinkCount";
    /**
     * This key is private and is used only by setReviewPanel and getReviewPannel, which fix their
     * key instead of taking one from the caller.
     */
    private final String REVIEW_PANEL_TAG = "reviewPanel";
    public final String APP_VERSION_TAG = "appVersion";
    public final String AUTHORIZATION_PANEL_TAG = "authorizationPanel";
    public final String OUT_PUT_SOLLAZO_TAG = "outPutSollazo";
    public final String OUT_PUT_G_ANALYTICS_TAG = "outPutGAnalytics";
    public final String OUT_PUT_FACEBOOK_SDK = "outPutFacebookSdk";
    public final String LOCATION_NOTIFICATION_DIALOG = "locationNotificationDialog";

    /**
     * Default preferences of the given context; every getter and setter reads and writes this one
     * store.
     */
    private SharedPreferences preferences;
    /**
     * Used only to build the BackupManager in requestBackup.
     */
    private Context context;

    /**
     * An Activity is a Context, so this overload behaves exactly like the one below.
     */
    public SharedPreferencesController(Activity activity){
        this.context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public SharedPreferencesController(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the whole map as one JSON object string under SETTINGS_TAG, so it replaces any
     * earlier settings rather than merging with them; for example {wifiOnly=true} becomes
     * {"wifiOnly":true}.
     */
    public void setSettings(HashMap<String, Boolean> data){
        final String settings = new JSONObject(data).toString();
        saveInPreferences(settings,  SETTINGS_TAG);
    }

    public  HashMap<String, Boolean> getSettings(String tag){
        HashMap<String, Boolean> settings = new HashMap<>();
        String jsonString;
        JSONObject json;

        try{
            // A missing key yields "{}", so settings that were never saved come back as an empty
            // map, not null.
            jsonString = preferences.getString(tag, new JSONObject().toString());
            json = new JSONObject(jsonString);
            Iterator<String> nameItr = json.keys();
            while(nameItr.hasNext()) {
                String name = nameItr.next();
                // Each value must be a JSON boolean; any other type makes the cast throw, and the
                // catch turns that into a null return.
                settings.put(name, (Boolean) json.get(name));
            }
            return settings;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Save current location details
     */

    public void setLocationDetails(HashMap<String, String> data){
        // Overwrites the previous location under CURRENT_LOCATION_TAG as a whole.
        final JSONObject json = new JSONObject(data);
        String currentLocation = json.toString();
        saveInPreferences(currentLocation,  CURRENT_LOCATION_TAG);
    }

    /**
     * Get last saved current details
     */

    public  HashMap<String, String> getLocationDetails(String tag){
        HashMap<String, String> location = new HashMap<>();
        String jsonString;
        JSONObject json;

        try{
            // As in getSettings, an absent key gives an empty map.
            jsonString = preferences.getString(tag, new JSONObject().toString());
            json = new JSONObject(jsonString);
            Iterator<String> nameItr = json.keys();
            while(nameItr.hasNext()) {
                String name = nameItr.next();
                // Values are cast to String, so a number or boolean stored under this key makes
                // the method return null.
                location.put(name, (String) json.get(name));
            }
            return location;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Save last place in linked list
     */
    public void setLastPlaceList(HashMap<String, String> data) {
        // Keeps at most four recent places, newest first, and treats two places as the same when
        // their zip values are equal.
        LinkedList<HashMap<String, String>> currentList = new LinkedList<>();
        HashMap<String, String> currentItem;

        // Check if last place is already saved

        if(getLastPlacesList(LAST_LOCATIONS_TAG) != null){
            currentList = getLastPlacesList(LAST_LOCATIONS_TAG);
            for (int i = 0; i < currentList.size(); i++) {
                currentItem = currentList.get(i);
                // Duplicates are only looked for when the new place has both a city and a zip;
                // without them it is always inserted as a new entry.
                if (data.get("city") != null && data.get("zip") != null
                        && data.get("zip").equals(currentItem.get("zip"))) {
                    // known place is moved to the first position:
                    setLastPlaceIfExists(currentList, data, i + 1);
                    saveLastPlacesInPreferences(currentList);
                    return;
                }
            }

            // Check if current list is too long (4):
            if(currentList.size() >= 4){
                currentList.removeLast();
            }
        }

        // new place will be added at first position:
        currentList.addFirst(data);
        saveLastPlacesInPreferences(currentList);
    }

    /**
     * Parses the JSON array stored under tag into a list of string maps in array order, so index 0
     * is the most recent place.
     */
    public LinkedList<HashMap<String, String>> getLastPlacesList(String tag){
        LinkedList<HashMap<String, String>> lastPlaces = new LinkedList<>();
        String jsonString;
        JSONArray array;

        try{
            // An absent key yields "[]" and so an empty list.
            jsonString = preferences.getString(tag, new JSONArray().toString());
            array = new JSONArray(jsonString);
            for(int i = 0; i < array.length(); i++){
                HashMap<String, String> item = new HashMap<>();
                JSONObject obj = array.getJSONObject(i);
                Iterator<String> iterator = obj.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // getString turns non-string values into their text form, so numbers stored in
                    // a place come back as strings.
                    item.put(key, obj.getString(key));
                }
                lastPlaces.add(item);
            }
            return lastPlaces;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Save current user region base URLs
     */

    public void setBaseURLs(HashMap<String, String> data){
        // Stored as one JSON object under BASE_URLS_TAG, replacing every URL saved before.
        final JSONObject json = new JSONObject(data);
        String baseURLs = json.toString();
        saveInPreferences(baseURLs,  BASE_URLS_TAG);
    }

    public HashMap<String, String> getBaseURLs(String tag){
        HashMap<String, String> location = new HashMap<>();
        String jsonString;
        JSONObject json;

        try{
            jsonString = preferences.getString(tag, new JSONObject().toString());
            json = new JSONObject(jsonString);
            Iterator<String> nameItr = json.keys();
            while(nameItr.hasNext()) {
                String name = nameItr.next();
                // Values must be strings; any other type makes the method return null.
                location.put(name, (String) json.get(name));
            }
            return location;
        }catch (Exception e){

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the name-to-integer map as a JSON object under NOTIFICATION_MASK_TAG.
     */
    public void setNotificationMask(HashMap<String, Integer> data){
        final String maks = new JSONObject(data).toString();
        saveInPreferences(maks,  NOTIFICATION_MASK_TAG);
    }

    public HashMap<String, Integer>getNotificationMask(String tag){
        HashMap<String, Integer> data = new HashMap<>();
        String jsonString;
        JSONObject json;

        try{
            jsonString = preferences.getString(tag, new JSONObject().toString());
            json = new JSONObject(jsonString);
            Iterator<String> nameItr = json.keys();
            while(nameItr.hasNext()) {
                String name = nameItr.next();
                // Each value is cast to Integer; a value that parses as another type, such as a
                // Long for a number outside int range, throws and the method returns null.
                data.put(name, (Integer) json.get(name));
            }
            return data;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stored as a native boolean under the caller's key, so this write makes no backup request.
     */
    public void setEnbleGeofence(boolean enable, String tag){
        saveInPreferences(enable, tag);
    }

    public boolean getEnableGeofence(String tag){
        // Reads false when nothing has been stored.
        return preferences.getBoolean(tag, false);
    }

    public void setCachingCount(long count, String tag){
        saveInPreferences(count,  tag);
    }

    public long getCachingCount(String tag){
        // Returns 0 when no count has been stored.
        return preferences.getLong(tag, 0);
    }

    /**
     * Writes under the fixed private key REVIEW_PANEL_TAG rather than a key from the caller.
     */
    public void setReviewPanel(boolean showReviewPanel){
        saveInPreferences(showReviewPanel,  REVIEW_PANEL_TAG);
    }

    public boolean getReviewPannel(){
        return preferences.getBoolean(REVIEW_PANEL_TAG, false);
    }

    public void setLocationNotificationDialog(boolean dontShowAgain){
        saveInPreferences(dontShowAgain,  LOCATION_NOTIFICATION_DIALOG);
    }

    public boolean getLocationNotificationDialog(){
        // Unlike the other flags, this one reads true when it has never been set.
        return preferences.getBoolean(LOCATION_NOTIFICATION_DIALOG, true);
    }

    public void setAppVersion(String appVersion){
        saveInPreferences(appVersion,  APP_VERSION_TAG);
    }

    public String getAppVersion(){
        // Returns an empty string until a version has been saved.
        return preferences.getString(APP_VERSION_TAG, "");
    }

    public void setShowAuthorizationPanel(boolean show, String tag){
        saveInPreferences(show,  tag);
    }

    public boolean getShowAuthorizationPanel(String tag){
        return preferences.getBoolean(tag, false);
    }

    /**
     * The opt-out setters and getters share one pattern: the caller picks the key, and an unset
     * key reads as false.
     */
    public void setOptOutSollazo(boolean optout, String tag){
       saveInPreferences(optout,  tag);
    }

    public boolean getOptOutSollazo(String tag){
        return preferences.getBoolean(tag, false);
    }

    public void setOptOutGAnalitycs(boolean optout, String tag){
        saveInPreferences(optout,  tag);
    }

    public boolean getOptOutGAnalitycs(String tag){
        return preferences.getBoolean(tag, false);
    }

    public void setOptOutFacebookSdk(boolean optout, String tag){
        saveInPreferences(optout,  tag);
    }

    public boolean getOptOutFacebookSdk(String tag){
        return preferences.getBoolean(tag, false);
    }

    // Try save current locations
    private void saveLastPlacesInPreferences(LinkedList<HashMap<String, String>> list){
        // The serialiser depends on the SDK level: above JELLY_BEAN_MR2 the JSONArray collection
        // constructor wraps each map, and at or below it asJSONArray builds the objects by hand.
        JSONArray currentLocation;

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            currentLocation = new JSONArray(list);
        } else {
            try {
                currentLocation = asJSONArray(list);
            } catch (JSONException e) {
                e.printStackTrace();
                currentLocation = null;
            }
        }
        // If serialising failed, an empty string is stored, which getLastPlacesList later fails to
        // parse and reports as null.
        final String currentLocations = currentLocation != null ? currentLocation.toString() : "";
        saveInPreferences(currentLocations,  LAST_LOCATIONS_TAG);
    }

    /**
     * Inserts data at the head, then removes the entry at reposition; the caller passes the old
     * index plus one because the insert shifted every element right by one.
     */
    private void setLastPlaceIfExists(LinkedList<HashMap<String, String>> currentList, HashMap<String, String> data, int reposition){
        currentList.addFirst(data);
        currentList.remove(reposition);
    }

    /**
     * Removes the key and applies that, then puts the new value with the same editor and applies
     * again; this String overload is the only write path that also calls requestBackup.
     */
    private void saveInPreferences(String object, String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key).apply();
        editor.putString(key, object);
        editor.apply();
        requestBackup();
    }

    /**
     * Boolean counterpart of the string writer, without the backup request.
     */
    private void saveInPreferences(boolean object, String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key).apply();
        editor.putBoolean(key, object);
        editor.apply();
    }

    /**
     * Long counterpart, also without a backup request.
     */
    private void saveInPreferences(long object, String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key).apply();
        editor.putLong(key, object);
        editor.apply();
    }

    /**
     * Helper method for compatibility with SDK 18 and below
     */

    private JSONArray asJSONArray(LinkedList<HashMap<String, String>> hashMaps)
            throws JSONException {
        // Copies every key and value of each map into a new JSONObject and keeps the list order in
        // the array.
        JSONArray jsonArray = new JSONArray();

        for(HashMap<String, String> hashMap : hashMaps) {
            JSONObject json = new JSONObject();

            for (String key : hashMap.keySet()) {
                json.put(key, hashMap.get(key));
            }
            jsonArray.put(json);
        }
        return jsonArray;
    }

    // Backup

    private void requestBackup(){
        // dataChanged only marks the app's backup data as changed; the framework schedules the
        // backup itself later.
        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
    }

}
