package de.sollazo.SollazoAndroid.image_touch.utils;

/** you should dispose object that no longer needed
 */
public interface IDisposable {
    /** you should dispose object that no longer needed
     */
    public void dispose();
}
