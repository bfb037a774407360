/*
 * Mutable holder for one marked list entry: a distributor name, its brochure item, a page map, a
 * selection map, a validity flag and a time value, all set and read through plain accessors.
 * Nothing is checked on set, and toString prints every field for logging.
 */
package de.sollazo.SollazoAndroid.my_classes;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MainMarkListItem {

    private String distributorName;
    private BrochureItem brochureItem;
    /**
     * Insertion-ordered, so iterating it follows the order in which pages were put in.
     */
    private LinkedHashMap<Integer, Integer> pages;
    private HashMap<Integer, Boolean> selected;
    private boolean isValid = true;
    private long time = 0;

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String name) {
        this.distributorName = name;
    }

    public LinkedHashMap<Integer, Integer> getPages() {

        // A null field yields a fresh empty map that is not stored, so entries put into that
        // result never reach this item; call setPages to keep them.
        return pages == null ? new LinkedHashMap<>() : pages;
    }

    public void setPages(LinkedHashMap<Integer, Integer> pages) {
        this.pages = pages;
    }

    public BrochureItem getBrochureItem() {
        return brochureItem;
    }

    public void setBrochureItem(BrochureItem brochureItem) {
        this.brochureItem = brochureItem;
    }

    public HashMap<Integer, Boolean> getSelected() {
        // Unlike getPages, this returns null until setSelected has been called.
        return selected;
    }

    public void setSelected(HashMap<Integer, Boolean> selected) {
        this.selected = selected;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "{ distributorName=" + distributorName + ", brochureItem=" + brochureItem + ", pages=" + pages + ", selected=" + selected + ", isValid=" + isValid + ", time=" + time + " }";
    }
}
