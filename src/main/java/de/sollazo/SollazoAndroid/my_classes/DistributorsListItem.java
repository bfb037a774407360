/*
 * Holds one row of a distributor list: identifiers, image URL and display texts, category data, a
 * brochure count, a first-letter string, and favorite and extra-item flags. The class is
 * Parcelable, so instances can travel in Intents and Bundles. writeToParcel flattens the fields in
 * a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.os.Parcel;
import android.os.Parcelable;

public class DistributorsListItem implements Parcelable {

    private int numBrochures;
    private String id, imgURL, name, statusText, mainCategoryId, category, firstLetter;
    private boolean isFavorite;
    private boolean isExtraItem;

    /**
     * Only the count and the extra flag are set explicitly; every String field starts as null and
     * isFavorite as false.
     */
    public DistributorsListItem() {
        numBrochures = 0;
        isExtraItem = false;
    }

    /**
     * The reads must follow writeToParcel field for field. numBrochures sits between category and
     * firstLetter, and moving any read would shift every value read after it.
     */
    private DistributorsListItem(Parcel in) {
        id = in.readString();
        imgURL = in.readString();
        name = in.readString();
        statusText = in.readString();
        mainCategoryId = in.readString();
        category = in.readString();
        numBrochures = in.readInt();
        firstLetter = in.readString();
        // The booleans arrive as the strings produced by String.valueOf. Boolean.valueOf returns
        // true only for "true", ignoring case, so any other text becomes false.
        isFavorite = Boolean.valueOf(in.readString());
        isExtraItem = Boolean.valueOf(in.readString());
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getImgURL() {
        return imgURL;
    }
    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getStatusText() {
        return statusText;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public String getMainCategoryId() {
        return mainCategoryId;
    }
    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getNumBrochures() {
        return numBrochures;
    }
    public void setNumBrochures(int numBrochures) {
        this.numBrochures = numBrochures;
    }
    public boolean getFavorite() {
        return isFavorite;
    }
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
    public String getFirstLetter() {
        return firstLetter;
    }
    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isExtraItem() {
        return isExtraItem;
    }

    public void setExtraItem(boolean extraItem) {
        isExtraItem = extraItem;
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel carries no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgURL);
        dest.writeString(name);
        dest.writeString(statusText);
        dest.writeString(mainCategoryId);
        dest.writeString(category);
        dest.writeInt(numBrochures);
        dest.writeString(firstLetter);
        // The flags are written as text, matching the Boolean.valueOf reads in the Parcel
        // constructor.
        dest.writeString(String.valueOf(isFavorite));
        dest.writeString(String.valueOf(isExtraItem));
    }

    @Override
    public String toString() {
        // statusText is left out of this string, so two items that differ only in their status
        // print the same.
        return "{" +
                "id= " + id + ", " +
                "imgURL= " + imgURL + ", " +
                "name= " + name + ", " +
                "mainCategoryId= " + mainCategoryId + ", " +
                "category= " + category + ", " +
                "numBrochures= " + numBrochures + ", " +
                "isFavorite= " + isFavorite + ", " +
                "firstLetter= " + firstLetter + ", " +
                "isExtraItem= " + isExtraItem +
                "}";
    }

    /**
     * Android looks up this public static field by name to rebuild items from a Parcel; newArray
     * supplies typed arrays for parceled lists.
     */
    public static final Parcelable.Creator<DistributorsListItem> CREATOR = new Parcelable.Creator<DistributorsListItem>()
    {
        public DistributorsListItem createFromParcel(Parcel in)
        {
            return new DistributorsListItem(in);
        }
        public DistributorsListItem[] newArray(int size)
        {
            return new DistributorsListItem[size];
        }
    };
}
