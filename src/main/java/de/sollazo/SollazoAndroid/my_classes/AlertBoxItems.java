package de.sollazo.SollazoAndroid.my_classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the texts and action of an alert dialog. Every field may be null; Parcel
 * strings carry null through.
 */
public class AlertBoxItems implements Parcelable {
    private String title;
    private String message;
    /**
     * Stays false unless set, and also when the parcelled value is anything other than "true".
     */
    private boolean isAlertBox = false;
    private String actionURL;
    private String cancelBtn;
    private String OkBtn;


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods the same way, or every later field shifts.
     */
    public AlertBoxItems(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.actionURL = in.readString();
        this.cancelBtn = in.readString();
        this.OkBtn = in.readString();
        // The flag travels as the string "true" or "false". parseBoolean returns false for null or
        // any other text.
        this.isAlertBox = Boolean.parseBoolean(in.readString());
    }
    public AlertBoxItems() {

    }

    /**
     * Getter for alertBox title
     * @return String title
     * */
    public String getTitle()
    {
        return title;
    }

    /**
     * Setter for alertBox title
     * @param title String
     * */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Getter for alertBox message
     * @return String message
     * */
    public String getMessage()
    {
        return message;
    }


    /**
     * Setter for alertBox Message
     * @param message String
     * */
    public void setMessage( String message )
    {
        this.message = message;
    }

    /**
     * Getter for alertBox actionURL
     * @return String actionURL
     * */
    public String getActionURL()
    {
        return actionURL;
    }

    /**
     * Setter for alertBox actionURL
     * @param actionURL String
     * */

    public void setActionURL( String actionURL )
    {
        this.actionURL = actionURL;
    }

    /**
     * Getter for alertBox Cancel-Button text
     * @return String cancelBtn
     * */
    public String getCancelBtn()
    {
        return cancelBtn;
    }

    /**
     * Setter for alertBox Cancel-Button text
     * @param cancelBtn String
     * */
    public void setCancelBtn( String cancelBtn )
    {
        this.cancelBtn = cancelBtn;
    }

    /**
     * Getter for alertBox OK-Button text
     * @return String OkBtn
     * */
    public String getOkBtn()
    {
        return OkBtn;
    }

    /**
     * Setter for alertBox OK-Button text
     * @param OkBtn String
     * */
    public void setOkBtn( String OkBtn )
    {
        this.OkBtn = OkBtn;
    }

    /**
     * Getter for alert box state
     *
     * @return alert box state
     */
    public boolean isAlertBox() {
        return isAlertBox;
    }

    /**
     * Set alert box visibility state
     *
     * @param isAlertBox alert box state
     */
    public void setIsAlertBox(boolean isAlertBox) {
        this.isAlertBox = isAlertBox;
    }

    @Override
    public String toString(){
        // Unset fields print as "null".
        return "[ " +
                " title=" + this.title +
                ", message=" + this.message +
                ", actionURL=" + this.actionURL +
                ", cancelBtn=" + this.cancelBtn +
                ", OkBtn=" + this.OkBtn +
                ", isAlertBox=" + this.isAlertBox +
                "]";
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.actionURL);
        dest.writeString(this.cancelBtn);
        dest.writeString(this.OkBtn);
        // Written last and as a string, to match the read in the Parcel constructor.
        dest.writeString(String.valueOf(this.isAlertBox));
    }
    /**
     * The platform looks this field up by the name CREATOR to rebuild instances, so it must stay
     * public, static and named this way.
     */
    public static final Parcelable.Creator<AlertBoxItems> CREATOR = new Parcelable.Creator<AlertBoxItems>() {
        @Override
        public AlertBoxItems createFromParcel(Parcel in) {
            return new AlertBoxItems(in);
        }

        @Override
        public AlertBoxItems[] newArray(int size) {
            return new AlertBoxItems[size];
        }
    };
}
