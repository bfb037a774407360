/*
 * Plain holder for three image URL variants, preview, zoom and default, which start as null and
 * are set without any checks.
 */
package de.sollazo.SollazoAndroid.my_classes;

public class UrlList {

    private String previewUrl;
    private String zoomUrl;
    private String defaultUrl;

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getZoomUrl() {
        return zoomUrl;
    }

    public void setZoomUrl(String zoomUrl) {
        this.zoomUrl = zoomUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }
    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    @Override
    public String toString() {
        // Prints only the default and zoom URLs; previewUrl is left out of the text.
        return "[ default_url: " + defaultUrl + ", zoomUrl: " + zoomUrl + " ]";
    }
}
