/*
 * Turns a Location into an address on a worker thread and reports the result through a
 * ResultReceiver. The caller puts the Location and the receiver into the Intent under the keys in
 * Constants. onHandleIntent reverse-geocodes to at most one Address and packs the coordinates and
 * address parts into a JSON string. deliverResultToReceiver then sends that string with a success
 * or failure code. IntentService handles Intents one at a time, and the receiver field is replaced
 * for each Intent.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAddressIntentService extends IntentService {

    public final class Constants {
        /**
         * Result codes passed to ResultReceiver.send: 0 comes with the JSON string, 1 with a null
         * message.
         */
        public static final int SUCCESS_RESULT = 0;

        public static final int FAILURE_RESULT = 1;

        public static final String PACKAGE_NAME =
                "com.google.android.gms.location.sample.locationaddress";

        /**
         * The extra keys are built from this prefix, so sender and service must use these same
         * constants for getParcelableExtra to find the values.
         */
        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

        public static final String RESULT_DATA_KEY = PACKAGE_NAME +
                ".RESULT_DATA_KEY";

        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
                ".LOCATION_DATA_EXTRA";
    }

    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        if (intent == null) {
            return;
        }

        Location location =
                intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);

        receiver = intent.getParcelableExtra(Constants.RECEIVER);

        List<Address> addresses = null;

        if (location != null) {
            try {
                // A maxResults of 1 asks the Geocoder for at most one match, which is why only
                // addresses.get(0) is read.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
            } catch (IOException ioException) {
                // A network or service failure leaves addresses null, which the check below turns
                // into FAILURE_RESULT.
                Log.e("addressServiceLog", "Service not available", ioException);
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e("addressServiceLog", "Latitude = " + location.getLatitude() + ", Longitude = " +
                        location.getLongitude(), illegalArgumentException);
            }
        }

        // A null Location, a geocoding exception and an empty result all end here, and each one
        // sends FAILURE_RESULT with a null message.
        if (addresses == null || addresses.size() == 0) {
            Log.e("addressServiceLog", "Addresses not found");
            deliverResultToReceiver(Constants.FAILURE_RESULT, null);
        } else {
            Address address = addresses.get(0);
            JSONObject jsonAddressReturn = new JSONObject();
            try {
                jsonAddressReturn.put("lat", location.getLatitude());
                jsonAddressReturn.put("lng", location.getLongitude());
                // JSONObject.put with a null value removes the name, so an address part that is
                // missing, such as the postal code, is simply left out of the JSON.
                jsonAddressReturn.put("city", address.getLocality());
                jsonAddressReturn.put("zip", address.getPostalCode());
                jsonAddressReturn.put("country", address.getCountryName());
                jsonAddressReturn.put("countryCode", address.getCountryCode());
                jsonAddressReturn.put("state", address.getAdminArea());
                // The subLocality key is filled from the sub-admin area of the Address.
                jsonAddressReturn.put("subLocality", address.getSubAdminArea());
            } catch (JSONException e) {
                e.printStackTrace();
                deliverResultToReceiver(Constants.FAILURE_RESULT, null);
            }

            deliverResultToReceiver(Constants.SUCCESS_RESULT, jsonAddressReturn.toString());
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        // The message is stored under RESULT_DATA_KEY, so the receiver reads the JSON, or null,
        // from its Bundle with that key.
        receiver.send(resultCode, bundle);
    }

}
