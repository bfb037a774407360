package de.sollazo.SollazoAndroid.my_classes;

/**
 * Target of a banner that opens a list of brochures (LIST_VIEW): its title and more-API URL.
 */
public class MoreBrochuresItem {
    private String title, moreApiURL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreApiURL() {
        return moreApiURL;
    }

    public void setMoreApiURL(String moreApiURL) {
        this.moreApiURL = moreApiURL;
    }
}
