package de.sollazo.SollazoAndroid.my_classes;

import java.util.LinkedHashMap;

/**
 * One recorded geofence transition. The fields are the format of geofences.json (written and read
 * with Gson), so renaming one makes stored records unreadable.
 */
public class GeofencesCollector {
    private String id;
    private double lat, lng;
    private long time;
    private int transition;

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    /**
     * The record as it is uploaded to geofence/getOffers: {"id", "lat", "lng", "time",
     * "transition"}, time in milliseconds, transition the Geofence.GEOFENCE_TRANSITION_* value.
     */
    public LinkedHashMap<String, Object> getGeofence() {
        LinkedHashMap<String, Object> geofence = new LinkedHashMap<>();
        geofence.put("id", id);
        geofence.put("lat", lat);
        geofence.put("lng", lng);
        geofence.put("time", time);
        geofence.put("transition", transition);
        return geofence;
    }
}
