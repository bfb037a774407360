/*
 * ConnectivityManager is looked up once in the constructor, and both checks read the active
 * network afresh on each call, so a result reflects only that moment; with no active network both
 * answer false.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network. Needs the ACCESS_NETWORK_STATE permission.
 */
public class InternetStatus {

    /**
     * Taken from the context passed in; the context itself is not kept.
     */
    private ConnectivityManager connectivityManager;

    public InternetStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnectedToInternet() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isConnectedToWifi() {
        // Being connected is not enough here: the active network must also be of Wi-Fi type, so
        // mobile data answers false here but true in isConnectedToInternet.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
