/*
 * Holds the id, centre, radius and expiry of one fenced area; every field keeps its Java default
 * (null id, zero coordinates, radius and expiration) until its setter runs, and expiration has a
 * setter but no getter.
 */
package de.sollazo.SollazoAndroid.my_classes;

/**
 * One geofence of geofence/list, registered with the geofencing client.
 */
public class GeofenceList {
    private String id;
    /**
     * Centre of the circle whose size is radiusInMeters.
     */
    private double lat, lng;
    private int radiusInMeters;
    private long expiration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadiusInMeters() {
        return radiusInMeters;
    }

    public void setRadiusInMeters(int radiusInMeters) {
        this.radiusInMeters = radiusInMeters;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }
}
