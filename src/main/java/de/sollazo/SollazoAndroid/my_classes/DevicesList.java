/*
 * Builds a fixed list of nine devices as a JSON array. Each element is an object holding
 * retailBranding, marketingName and device strings. Every call constructs a fresh array and fresh
 * objects, so a caller can modify the result without affecting later calls.
 */
package de.sollazo.SollazoAndroid.my_classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesList {

    public static JSONArray blockedDevices() {

        // Each entry is built in its own try block. A JSONException in one entry is only printed
        // and leaves that object partly filled, while the other entries are still added.
        JSONObject galaxyA5_2016 = new JSONObject();
        try {
            galaxyA5_2016.put("retailBranding", "Samsung");
            galaxyA5_2016.put("marketingName", "Galaxy A5(2016)");
            galaxyA5_2016.put("device", "a5xelte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyJ7_2016 = new JSONObject();
        try {
            galaxyJ7_2016.put("retailBranding", "Samsung");
            galaxyJ7_2016.put("marketingName", "Galaxy J7(2016)");
            galaxyJ7_2016.put("device", "j7xelte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyTabA_10 = new JSONObject();
        try {
            galaxyTabA_10.put("retailBranding", "Samsung");
            galaxyTabA_10.put("marketingName", "Galaxy Tab A 10.1");
            galaxyTabA_10.put("device", "gtaxlwifi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyA3_2016 = new JSONObject();
        try {
            galaxyA3_2016.put("retailBranding", "Samsung");
            galaxyA3_2016.put("marketingName", "Galaxy A3(2016)");
            galaxyA3_2016.put("device", "a3xelte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyJ5_2017 = new JSONObject();
        try {
            galaxyJ5_2017.put("retailBranding", "Samsung");
            galaxyJ5_2017.put("marketingName", "Galaxy J5(2017)");
            galaxyJ5_2017.put("device", "j5y17lte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This entry has the same marketingName as the gtaxlwifi one and differs only in its
        // device code, so matching by marketingName alone cannot tell the two apart.
        JSONObject galaxyTabA_101 = new JSONObject();
        try {
            galaxyTabA_101.put("retailBranding", "Samsung");
            galaxyTabA_101.put("marketingName", "Galaxy Tab A 10.1");
            galaxyTabA_101.put("device", "gtaxllte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyJ7Pro = new JSONObject();
        try {
            galaxyJ7Pro.put("retailBranding", "Samsung");
            galaxyJ7Pro.put("marketingName", "Galaxy J7 Pro");
            galaxyJ7Pro.put("device", "j7y17lte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyA3_2017 = new JSONObject();
        try {
            galaxyA3_2017.put("retailBranding", "Samsung");
            galaxyA3_2017.put("marketingName", "Galaxy A3(2017)");
            galaxyA3_2017.put("device", "a3y17lte");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject galaxyJ3_2017 = new JSONObject();
        try {
            galaxyJ3_2017.put("retailBranding", "Samsung");
            galaxyJ3_2017.put("marketingName", "Galaxy J3(2017)");
            galaxyJ3_2017.put("device", "j3y17lte");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Entries are appended in declaration order, so index 0 is a5xelte and index 8 is
        // j3y17lte. Adding a device needs both an object above and a put here.
        JSONArray blockedDevices = new JSONArray();
        blockedDevices.put(galaxyA5_2016);
        blockedDevices.put(galaxyJ7_2016);
        blockedDevices.put(galaxyTabA_10);
        blockedDevices.put(galaxyA3_2016);
        blockedDevices.put(galaxyJ5_2017);
        blockedDevices.put(galaxyTabA_101);
        blockedDevices.put(galaxyJ7Pro);
        blockedDevices.put(galaxyA3_2017);
        blockedDevices.put(galaxyJ3_2017);

        return blockedDevices;

    }

}
