/*
 * Holds the values for one banner entry (action target, view type, image URL, height, brochure id,
 * link URL and an attached BrochureItem) through plain getters and setters, with no checks or
 * derived values.
 */
package de.sollazo.SollazoAndroid.my_classes;

public class BannerItemsList {
    private int actionTarget;
    private int viewType;
    private String imgURL;
    private int bannerHeight;

    /**
     * Starts at 0 and stays 0 unless setBrochureId is called.
     */
    private int brochureId = 0;
    private String url;

    private BrochureItem brochureItem;

    public int getActionTarget() {
        return actionTarget;
    }

    public void setActionTarget(int actionTarget) {
        this.actionTarget = actionTarget;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getBannerHeight(){
        return bannerHeight;
    }
    public void setBannerHeight(int bannerHeight){
        this.bannerHeight = bannerHeight;
    }

    public int getBrochureId() {
        return brochureId;
    }

    public void setBrochureId(int brochureId) {
        this.brochureId = brochureId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * These two accessors read and write the brochureItem field, although their names say
     * BrochureListItem.
     */
    public BrochureItem getBrochureListItem() { return brochureItem; }

    public void setBrochureListItem(BrochureItem brochureItem) { this.brochureItem = brochureItem; }


    @Override
    public String toString() {
        // Prints every field except bannerHeight.
        return "BannerItemsList{" +
                "actionTarget='" + actionTarget +
                "viewType='" + viewType +
                "imgURL='" + imgURL +
                "brochureId='" + brochureId +
                "url='" + url +
                "brochureItem='" + brochureItem +
                '}';
    }
}
