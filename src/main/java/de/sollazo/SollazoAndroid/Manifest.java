/*
 * Holds this package's custom C2D_MESSAGE permission name as a string constant.
 */
package de.sollazo.SollazoAndroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.sollazo.SollazoAndroid.permission.C2D_MESSAGE";
    }
}
