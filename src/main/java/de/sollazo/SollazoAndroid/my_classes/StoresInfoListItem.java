/*
 * Carries one store's identity, address, contact and location data as strings, plus its opening
 * hours as a JSONObject, filled in field by field through setters. writeToParcel and the private
 * Parcel constructor form a pair: the constructor reads back the seventeen written strings in
 * exactly the order they were written. CREATOR hands that constructor to Android so the item can
 * be rebuilt on the receiving side.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store of store/list or store/get. Parcelable so that it can be passed in intents, Bundles
 * and saved state. name is the distributor name, storeName the store's own name.
 */
public class StoresInfoListItem implements Parcelable {

    /**
     * lat, lng and distance are held as strings, so any numeric use needs parsing by the caller.
     */
    private String storeID, distributorId, name, storeName, logoUrl, markerUrl, city, distance,
            lat, lng, street, zip, email, phone, web, activityName;
    /**
     * Null means no opening hours; the parcel then carries a null string in its last slot.
     */
    private JSONObject openingHours;

    /**
     * Used to build an item through setters; every field starts null.
     */
    public StoresInfoListItem() {

    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private StoresInfoListItem(Parcel in) {
        // Each readString must match one writeString in writeToParcel by position. Adding a field
        // to only one side shifts every later value into the wrong field.
        storeID = in.readString();
        distributorId = in.readString();
        name = in.readString();
        storeName = in.readString();
        logoUrl = in.readString();
        markerUrl = in.readString();
        city = in.readString();
        distance = in.readString();
        lat = in.readString();
        lng = in.readString();
        street = in.readString();
        zip = in.readString();
        email = in.readString();
        phone = in.readString();
        web = in.readString();
        activityName = in.readString();
        // JSONObject is not Parcelable, so the opening hours travel as their JSON text.
        String hours = in.readString();
        // A null string here means openingHours was null when written, so the field stays null.
        if (hours != null) {
            try {
                openingHours = new JSONObject(hours);
            } catch (JSONException e) {
                // Text that fails to parse is logged and dropped, leaving openingHours null while
                // every other field is already filled.
                e.printStackTrace();
            }
        }
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(String distributorId) {
        this.distributorId = distributorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMarkerUrl() {
        return markerUrl;
    }

    public void setMarkerUrl(String markerUrl) {
        this.markerUrl = markerUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public JSONObject getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(JSONObject openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * The e-mail is written with setMail and read with getEmail; both use the one field.
     */
    public String getEmail() {
        return email;
    }

    public void setMail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public int describeContents() {
        // None of the written values is a file descriptor, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeID);
        dest.writeString(distributorId);
        dest.writeString(name);
        dest.writeString(storeName);
        dest.writeString(logoUrl);
        dest.writeString(markerUrl);
        dest.writeString(city);
        dest.writeString(distance);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(street);
        dest.writeString(zip);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(web);
        dest.writeString(activityName);
        // The hours go out as JSON text, or null when absent, and the constructor parses them
        // back. The round trip yields a new JSONObject, not the same instance.
        dest.writeString(openingHours == null ? null : openingHours.toString());
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the type; newArray sizes
     * the arrays used for parcelled lists.
     */
    public static final Parcelable.Creator<StoresInfoListItem> CREATOR = new Parcelable.Creator<StoresInfoListItem>() {
        public StoresInfoListItem createFromParcel(Parcel in) {
            return new StoresInfoListItem(in);
        }

        public StoresInfoListItem[] newArray(int size) {
            return new StoresInfoListItem[size];
        }
    };
}
