/*
 * Plain holder for one search hit's id, type and term, each read and written through its own
 * getter and setter pair, with no checks or defaults applied.
 */
package de.sollazo.SollazoAndroid.my_classes;

/**
 * One entry of search/autocomplete: type is "distributor", "store" or "brochure_page".
 */
public class SearchResult {
    private String id, type, term;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
