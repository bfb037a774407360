package de.sollazo.SollazoAndroid.my_classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * brochure item
 */
public class BrochureItem implements Parcelable {

    /**
     * Only some fields go through a Parcel. actionTarget, banderole, targetURl, coverImageURL,
     * coverBasicImgURL, distributionCode, pageImageURL, pageZoomImageURL, tURL, validDays,
     * overlays and onlineFrom come back as null or 0 in an instance rebuilt from a Parcel.
     */
    private double imgRatio;
    private String id;
    private String tid;
    private int actionTarget;
    private int banderole;
    private String targetURl;
    private String coverImageURL;
    private String coverBasicImgURL;
    /**
     * Starts at 0.0 rather than null because writeToParcel unboxes it. After setDistance(null),
     * parcelling throws a NullPointerException.
     */
    private Double distance = 0.0;
    private String distributionCode;
    private String distributorId;
    private String distributorName;
    private String externalURL;
    /**
     * Travels through a Parcel as a string, not as a primitive.
     */
    private boolean isFavorite;
    private int numPages;
    private String pageImageURL;
    private String pageZoomImageURL;
    private String title;
    private String tURL;
    private String url;
    private int validDays;
    private String validToText;
    private String relatedURL;
    private String baseUrl;
    private int numPageFromSearch;
    private String activityName;
    private String mainCategoryId;
    private String category;
    private String detailApiURL;
    private int numPageViews;
    /**
     * JSONObject is not Parcelable, so overlays exist only in the instance that received them.
     */
    private JSONObject overlays;
    private String onlineFrom;

    /**
     * Getter for imgRatio
     *
     * @return imgRatio
     */
    public double getImgRatio() {
        return imgRatio;
    }


    /**
     * Setter for imgRatio
     *
     * @param imgRatio new value
     */
    public void setImgRatio(double imgRatio) {
        this.imgRatio = imgRatio;
    }


    /**
     * Getter for id
     *
     * @return id
     */
    public String getId() {
        return id;
    }


    /**
     * Setter for id
     *
     * @param id new value
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for TID
     *
     * @return TID
     */
    public String getTid() {
        return tid;
    }


    /**
     * Setter for TID
     *
     * @param tid new value
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Getter for actionTarget for detail view
     *
     * @return action value
     */
    public int getActionTarget() {
        return actionTarget;
    }


    /**
     * Setter for actionTarget for detail view
     *
     * @param actionTarget new value
     */
    public void setActionTarget(int actionTarget) {
        this.actionTarget = actionTarget;
    }

    /**
     * Getter for banderole image
     *
     * @return banderole image resource
     */
    public int getBanderole() {
        return banderole;
    }

    /**
     * Setter for banderole image
     *
     * @param banderole new value
     */
    public void setBanderole(int banderole) {
        this.banderole = banderole;
    }


    /**
     * Getter for target URL
     *
     * @return target URL
     */
    public String getTargetURl() {
        return targetURl;
    }


    /**
     * Setter for target URL
     *
     * @param targetURl new value
     */
    public void setTargetURl(String targetURl) {
        this.targetURl = targetURl;
    }

    /**
     * Getter for coverImageURL
     *
     * @return cover Image URL
     */
    public String getCoverImageURL() {
        return coverImageURL;
    }


    /**
     * Setter for coverImageURL
     *
     * @param coverImageURL new value
     */
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    /**
     * Getter for coverBasicImageURL
     *
     * @return cover basic Image URL
     */
    public String getCoverBasicImgURL() {
        return coverBasicImgURL;
    }


    /**
     * Setter for coverBasicImageURL
     *
     * @param coverBasicImgURL new value
     */
    public void setCoverBasicImgURL(String coverBasicImgURL) {
        this.coverBasicImgURL = coverBasicImgURL;
    }


    /**
     * Getter for distance for store-Brochures
     *
     * @return distance
     */
    public Double getDistance() {
        // Can return null if setDistance(null) was called, so callers unboxing the result must
        // check first.
        return distance;
    }


    /**
     * Setter for distance for store-Brochures
     *
     * @param distance new value
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }


    /**
     * Getter for distributionCode
     *
     * @return distributionCode
     */
    public String getDistributionCode() {
        return distributionCode;
    }


    /**
     * Setter for distributionCode
     *
     * @param distributionCode new value
     */
    public void setDistributionCode(String distributionCode) {
        this.distributionCode = distributionCode;
    }


    /**
     * Getter for distributorId
     *
     * @return distributorId
     */
    public String getDistributorId() {
        return distributorId;
    }


    /**
     * Setter for distributorId
     *
     * @param distributorId new value
     */
    public void setDistributorId(String distributorId) {
        this.distributorId = distributorId;
    }


    /**
     * Getter for distributorName
     *
     * @return distributorName
     */
    public String getDistributorName() {
        return distributorName;
    }


    /**
     * Setter for distributorName
     *
     * @param distributorName new value
     */
    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }


    /**
     * Getter for External URL if available
     *
     * @return externalURL
     */
    public String getExternalURL() {
        return externalURL;
    }


    /**
     * Setter for External URL if available
     *
     * @param externalURL new value
     */
    public void setExternalURL(String externalURL) {
        this.externalURL = externalURL;
    }


    /**
     * Getter for isFavorite state
     *
     * @return isFavorite state
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }


    /**
     * Setter for isFavorite
     *
     * @param isFavorite new value
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Getter for number of Pages
     *
     * @return numPages
     */
    public int getNumPages() {
        return numPages;
    }


    /**
     * Setter for number of Pages
     *
     * @param numPages new value
     */
    public void setNumPages(int numPages) {
        this.numPages = numPages;
    }

    /**
     * Getter for PageImageURL
     *
     * @return pageImageURL
     */
    public String getPageImageURL() {
        return pageImageURL;
    }


    /**
     * Setter for PageImageURL
     *
     * @param pageImageURL new value
     */
    public void setPageImageURL(String pageImageURL) {
        this.pageImageURL = pageImageURL;
    }

    /**
     * Getter for PageZoomImageURL
     *
     * @return pageZoomImageURL
     */
    public String getPageZoomImageURL() {
        return pageZoomImageURL;
    }


    /**
     * Setter for PageZoomImageURL
     *
     * @param pageZoomImageURL new value
     */
    public void setPageZoomImageURL(String pageZoomImageURL) {
        this.pageZoomImageURL = pageZoomImageURL;
    }

    /**
     * Getter for brochure's title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }


    /**
     * Setter for brochure's title
     *
     * @param title new value
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Getter for tURL
     *
     * @return tURL
     */
    public String gettURL() {
        return tURL;
    }


    /**
     * Setter for tURL
     *
     * @param tURL new value
     */
    public void settURL(String tURL) {
        this.tURL = tURL;
    }


    /**
     * Getter for main brochure URL
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }


    /**
     * Setter for main brochure URL
     *
     * @param url new value
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter for valid days
     *
     * @return valid days
     */
    public int getValidDays() {
        return validDays;
    }


    /**
     * Setter for valid days
     *
     * @param validDays new value
     */
    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }


    /**
     * Getter for validToText
     *
     * @return validToText
     */
    public String getValidToText() {
        return validToText;
    }


    /**
     * Setter for validToText
     *
     * @param validToText new value
     */
    public void setValidToText(String validToText) {
        this.validToText = validToText;
    }


    /**
     * Getter for relatedURL
     *
     * @return relatedURL
     */
    public String getRelatedURL() {
        return relatedURL;
    }


    /**
     * Setter for relatedURL
     *
     * @param relatedURL new value
     */
    public void setRelatedURL(String relatedURL) {
        this.relatedURL = relatedURL;
    }

    /**
     * Getter for activity name
     *
     * @return activity name
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * Setter for activity name
     *
     * @param activityName new value
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }


    /**
     * Getter for number of page from search
     *
     * @return number of page
     */
    public int getNumPageFromSearch() {
        return numPageFromSearch;
    }

    /**
     * Setter for number of page from search
     *
     * @param numPageFromSearch new value
     */
    public void setNumPageFromSearch(int numPageFromSearch) {
        this.numPageFromSearch = numPageFromSearch;
    }

    /**
     * Getter for number of page viewed
     *
     * @return number of page
     */
    public int getNumPageViews() {
        return numPageViews;
    }

    /**
     * Setter for brochure number of page viewed
     *
     * @param numPageViews new value
     */
    public void setNumPageViews(int numPageViews) {
        this.numPageViews = numPageViews;
    }



    /**
     * Getter for brochure's base URL
     *
     * @return url
     */
    public String getBaseUrl() {
        return baseUrl;
    }


    /**
     * Setter for brochure's base URL
     *
     * @param baseUrl new value
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Getter for category main id
     *
     * @return category main id
     */
    public String getMainCategoryId() {
        return mainCategoryId;
    }


    /**
     * Setter for category main id
     *
     * @param mainCategoryId new value
     */
    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    /**
     * Getter for brochure category
     *
     * @return brochure category
     */
    public String getCategory() {
        return category;
    }


    /**
     * Setter for brochure category
     *
     * @param category new value
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Getter for brochure detailApiURL
     *
     * @return brochure detailApiURL
     */
    public String getDetailApiURL() {
        return detailApiURL;
    }


    /**
     * Setter for brochure detailApiURL
     *
     * @param detailApiURL new value
     */
    public void setDetailApiURL(String detailApiURL) {
        this.detailApiURL = detailApiURL;
    }

    /**
     * Getter for brochure overlays json
     *
     * @return brochure overlays json
     */
    public JSONObject getOverlays() {
        // Returns the stored JSONObject itself, so changes made by the caller show up in this
        // item.
        return overlays;
    }

    /**
     * Setter for brochure overlays json
     *
     * @param overlays new value
     */
    public void setOverlays(JSONObject overlays) {
        this.overlays = overlays;
    }

    /**
     * Getter for onlineFrom Date
     *
     * @return onlineFrom date
     */
    public String getOnlineFrom() {
        return onlineFrom;
    }

    /**
     * Setter for onlineFrom Date
     *
     * @param onlineFrom new value
     */
    public void setOnlineFrom(String onlineFrom) {
        this.onlineFrom = onlineFrom;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the Parcel format. Each write needs a read of the same type at the same
     * position in the Parcel constructor. Changing one side alone shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.imgRatio);
        dest.writeString(this.id);
        dest.writeString(this.tid);

        dest.writeString(this.distributorName);
        // Unboxes distance, so distance must not be null here.
        dest.writeDouble(this.distance);
        // The boolean is sent as "true" or "false" and read back with parseBoolean.
        dest.writeString(String.valueOf(this.isFavorite));
        dest.writeInt(this.numPages);
        dest.writeString(this.validToText);
        dest.writeString(this.relatedURL);
        dest.writeString(this.distributorId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.baseUrl);
        dest.writeInt(this.numPageFromSearch);
        dest.writeString(this.activityName);
        // url is written at two positions. Both must stay for the constructor's reads to line up.
        dest.writeString(this.url);
        dest.writeString(this.mainCategoryId);
        dest.writeString(this.category);
        dest.writeString(this.detailApiURL);
        dest.writeString(this.externalURL);
        dest.writeInt(this.numPageViews);
    }

    /**
     * Used by CREATOR. It reads in exactly the write order of writeToParcel, and fields that are
     * not parcelled keep their defaults.
     */
    public BrochureItem(Parcel in) {
        this.imgRatio = in.readDouble();
        this.id = in.readString();
        this.tid = in.readString();

        this.distributorName = in.readString();
        this.distance = in.readDouble();
        // Any value other than "true", ignoring case, including null, gives false.
        this.isFavorite = Boolean.parseBoolean(in.readString());
        this.numPages = in.readInt();
        this.validToText = in.readString();
        this.relatedURL = in.readString();
        this.distributorId = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.baseUrl = in.readString();
        this.numPageFromSearch = in.readInt();
        this.activityName = in.readString();
        // This second read of url overwrites the first, and the reads after it depend on its
        // position.
        this.url = in.readString();
        this.mainCategoryId = in.readString();
        this.category = in.readString();
        this.detailApiURL = in.readString();
        this.externalURL = in.readString();
        this.numPageViews = in.readInt();
    }
    /**
     * Leaves every field at its default, with distance 0.0 and the rest null, 0 or false, until
     * the setters fill it.
     */
    public BrochureItem() {

    }

    /**
     * The platform looks this field up by the name CREATOR, so it must stay public, static and
     * named this way.
     */
    public static final Parcelable.Creator<BrochureItem> CREATOR = new Parcelable.Creator<BrochureItem>() {
        @Override
        public BrochureItem createFromParcel(Parcel in) {
            return new BrochureItem(in);
        }

        @Override
        public BrochureItem[] newArray(int size) {
            return new BrochureItem[size];
        }
    };
}
