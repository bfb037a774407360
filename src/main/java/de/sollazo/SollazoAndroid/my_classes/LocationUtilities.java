/*
 * Keeps the current location in two places: static fields that live as long as the process, and
 * SharedPreferences reached through SharedPreferencesController. The get...SharesPreferences
 * helpers read the map stored under currentLocation and pick out one key. setEveryLocation updates
 * both places and the last-places list in one call. The static values start as 0, 0 and an empty
 * city, so isLatLongZero tells whether a location has been set in memory.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

public class LocationUtilities {
    /**
     * These values are shared by every caller in the process. They are lost when the process ends
     * and are not reloaded from preferences here.
     */
    private static double latitude, longitude;
    private static String cityName = "";

    public static void setLatitude(double lat) {
        latitude = lat;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLongitude(double lng) {
        longitude = lng;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLatLong(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public static void setCityName(String city) {
        cityName = city;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setLatLngSharedPreferences(Activity activity, HashMap<String, String> location) {
        SharedPreferencesController spc = new SharedPreferencesController(activity);
        spc.setLocationDetails(location);
    }

    public static double getLatitudeSharesPreferences(Activity activity) {
        // Expects a numeric string under lat; Double.valueOf throws on a missing or non-numeric
        // value.
        return Double.valueOf(getLatLngSharedPreferences(activity).get("lat"));
    }

    public static double getLongitudeSharesPreferences(Activity activity) {
        return Double.valueOf(getLatLngSharedPreferences(activity).get("lng"));
    }

    public static String getCitySharesPreferences(Activity activity) {
        return getLatLngSharedPreferences(activity).get("city");
    }

    public static String getCountryCodeSharesPreferences(Activity activity) {
        return getLatLngSharedPreferences(activity).get("countryCode");
    }

    public static String getZipSharesPreferences(Activity activity) {
        return getLatLngSharedPreferences(activity).get("zip");
    }

    /**
     * The Context overloads read the same currentLocation entry as the Activity overloads, for
     * callers that have no Activity.
     */
    public static String getCountryCodeSharesPreferences(Context context) {
        return getLatLngSharedPreferences(context).get("countryCode");
    }

    public static String getZipSharesPreferences(Context context) {
        return getLatLngSharedPreferences(context).get("zip");
    }

    public static HashMap<String, String> getLatLngSharedPreferences(Activity activity) {
        SharedPreferencesController spc = new SharedPreferencesController(activity);
        return spc.getLocationDetails("currentLocation");
    }

    public static HashMap<String, String> getLatLngSharedPreferences(Context context) {
        SharedPreferencesController spc = new SharedPreferencesController(context);
        return spc.getLocationDetails("currentLocation");
    }

    public static void setLastPlaces(Activity activity, HashMap<String, String> locations) {
        SharedPreferencesController spc = new SharedPreferencesController(activity);
        spc.setLastPlaceList(locations);
    }

    public static LinkedList<HashMap<String, String>> getLastPlaces(Activity activity) {
        SharedPreferencesController spc = new SharedPreferencesController(activity);
        return spc.getLastPlacesList("lastLocations");
    }

    public static boolean isLatLongZero() {
        // Only the exact pair 0, 0 counts as unset; a point that lies only on the equator or only
        // on the prime meridian does not.
        if(latitude == 0 && longitude == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void setEveryLocation(Activity activity, HashMap<String, String> location) {
        
        // Both preference writes happen before lat and lng are parsed. A map with a missing or bad
        // coordinate is therefore stored before parseDouble throws.
        setLatLngSharedPreferences(activity, location);
        setLastPlaces(activity, location);
        setLatLong(Double.parseDouble(location.get("lat")), Double.parseDouble(location.get("lng")));

        // A missing city resets the in-memory name to an empty string instead of keeping the
        // previous city.
        if(location.get("city") != null) {
            setCityName(location.get("city"));
        } else {
            setCityName("");
        }

    }
}
