package de.sollazo.SollazoAndroid.my_classes;

/**
 * One category of category/list. Plain holder, every field stays null until set.
 */
public class CategoriesList {
    private String id, name, iconFileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }
}
