package de.sollazo.SollazoAndroid.my_classes;

/**
 * BannerSliderItems
 */
public class BannerSliderItems {
    /**
     * Plain holder for one slider entry. Values are stored as given, without checks.
     */
    private int actionTarget;
    private String imageURL;
    private BrochureItem brochureItem;
    private MoreBrochuresItem moreBrochuresItem;

    /**
     * Getter for actionTarget
     *
     * @return action target;
     */
    public int getActionTarget() {
        return actionTarget;
    }

    /**
     * setter for actionTarget
     *
     */
    public void setActionTarget(int actionTarget) {
        this.actionTarget = actionTarget;
    }

    /**
     * Getter for getImageURL
     *
     * @return imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * setter for setImageURL
     * @param imageURL (String)
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Getter for BrochureItem object
     *@return BrochureItem object
     */
    public BrochureItem getBrochureItem() {
        return this.brochureItem;
    }
    /**
     * setter for BrochureItem object
     *@param brochureItem
     */
    public void setBrochureItem(BrochureItem brochureItem) {
        this.brochureItem = brochureItem;
    }
    /**
     * Getter for MoreBrochureItems object
     *@return MoreBrochuresItem object
     */
    public MoreBrochuresItem getMoreBrochuresItem() {
        return this.moreBrochuresItem;
    }
    /**
     * setter for MoreBrochuresItem object
     *@param moreBrochuresItem
     */
    public void setMoreBrochuresItem(MoreBrochuresItem moreBrochuresItem) {
        this.moreBrochuresItem = moreBrochuresItem;
    }

    @Override
    public String toString(){
        // Nested objects print through their own toString. BrochureItem does not override it, so
        // it shows the default Object form.
        return "{" +
                "actionTarget = " + actionTarget +
                ","+ "  imageURL = " + imageURL +
                ","+ "  BrochureItem = " + brochureItem +
                ","+ "  moreBrochuresItem = " + moreBrochuresItem +
                "}";
    }
}
