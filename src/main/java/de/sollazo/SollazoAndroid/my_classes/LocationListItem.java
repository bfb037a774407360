/*
 * Carries the parts of one place as strings: an id, address pieces (city, zip, sub-locality,
 * country and its code), coordinates and a description text; placeId has a setter but no getter,
 * so it is written and not read back through this class.
 */
package de.sollazo.SollazoAndroid.my_classes;

/**
 * One place of Location/autocomplete. Plain holder, every field stays null until set.
 */
public class LocationListItem {
    /**
     * lat and lng are kept as text rather than numbers, so a reader must parse them before any
     * arithmetic, and an unset one is null rather than zero.
     */
    private String placeId, city, zip, subLocality, country, countryCode, lat, lng, description;

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
