/*
 * Gives the current time in milliseconds and converts minutes to milliseconds, for example 5
 * minutes to 300000.
 */
package de.sollazo.SollazoAndroid.my_classes;

public class WDate {

    public static long getCurrentTimeMillis() {

        return System.currentTimeMillis();
    }

    // Minuten in Millisekunden
    public static long addMinutes( int min ) {
        return ((60*1000)*min);
    }
}
