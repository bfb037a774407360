/*
 * Plain data holder for one extras entry: texts, URLs, an action target, a banner height, an image
 * ratio and a view type, each stored and returned unchanged through its own accessor.
 */
package de.sollazo.SollazoAndroid.my_classes;

public class ExtrasItem {
    private String title, moreText, moreApiURL, imageURL;
    /**
     * No constructor is declared, so until they are set the ints are 0, the ratio is 0.0 and the
     * strings are null. A 0 cannot be told apart from a value that was never set.
     */
    private int actionTarget, bannerHeight;
    private double imageRatio;
    /**
     * No range is checked for viewType; any int stored here comes back as is.
     */
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public String getMoreApiURL() {
        return moreApiURL;
    }

    public void setMoreApiURL(String moreApiURL) {
        this.moreApiURL = moreApiURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getActionTarget() {
        return actionTarget;
    }

    public void setActionTarget(int actionTarget) {
        this.actionTarget = actionTarget;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public double getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(double imageRatio) {
        this.imageRatio = imageRatio;
    }
}
