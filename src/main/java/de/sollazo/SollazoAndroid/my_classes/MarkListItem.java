package de.sollazo.SollazoAndroid.my_classes;

/**
 * One marked page of a brochure, a row of the mark list. Built from MainMarkListItem each time
 * the list is shown; only MainMarkListItem is stored in markList.json.
 */
public class MarkListItem {
    private int pageNum;
    private boolean selected;
    private boolean isValid = true;
    private BrochureItem brochureItem;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public BrochureItem getBrochureItem() {
        return brochureItem;
    }

    public void setBrochureItem(BrochureItem brochureItem) {
        this.brochureItem = brochureItem;
    }
}
