package de.sollazo.SollazoAndroid.my_classes;

/**
 * Texts of a NotificationDialogFragment. A null left button text hides that button. Nothing sets
 * cancelable, so every notice stays open until one of its buttons is used.
 */
public class NotificationDialogConf {
    private String title, text, leftBtnText, rightBtnText;
    private boolean cancelable = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }

    public boolean getCancelable() {
        return cancelable;
    }
}
