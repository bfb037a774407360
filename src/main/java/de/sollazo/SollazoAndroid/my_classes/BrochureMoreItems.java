package de.sollazo.SollazoAndroid.my_classes;

/**
 * The "more" tile at the end of a horizontal brochure row.
 */
public class BrochureMoreItems {
    private String text;
    private int viewType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
