/*
 * Formats numbers as text with two decimals, picking the decimal separator from the device
 * language, and tests integers for oddness.
 */
package de.sollazo.SollazoAndroid.my_classes;

import java.util.Locale;

public class NumberUtilities {

    /**
     * @param expression parse to double
     * @return return point for 1.00
     */
    public static String replacePoints(String expression) {

        // Non-numeric text throws NumberFormatException. "1.5" becomes "1,50" under German and
        // "1.50" under English.
        Double dec = Double.valueOf(expression);
        return String.format(getLocalLanguage(), "%.2f", dec);
    }

    /**
     * @param expression parse to double
     * @return return point for 1.00
     */
    public static String replacePoints(Double expression) {
        return String.format(getLocalLanguage(), "%.2f", expression);
    }

    private static Locale getLocalLanguage() {
        // Any default language other than German or English falls back to German.
        Locale loc = Locale.GERMAN;
        if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()))
            loc = Locale.GERMAN;
        else if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            loc = Locale.ENGLISH;
        return loc;
    }

    public static boolean isOdd(int expression) {
        // Tests the lowest bit, so negatives work too: -3 gives true, 4 gives false.
        return (expression & 1) != 0 ? true : false;
    }
}
