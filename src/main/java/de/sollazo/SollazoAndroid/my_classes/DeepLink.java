/*
 * Turns a numeric page type plus a JSON payload into navigation through WIntent. A caller sets the
 * page type with setPageType, the payload with setJsonObject and optionally a page number with
 * setPage, then calls startActivity. That method first has getDataDependingPageType copy the
 * fields its page type needs out of the JSON into a string map. It then always opens the main
 * screen with the home feed value and, for brochure, category and distributor types, opens a
 * second screen fed from that map. setPageType must come before startActivity, because switching
 * on a still-null pageType throws NullPointerException.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import de.sollazo.SollazoAndroid.fragments.ViewListFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {
    private JSONObject jsonObject;
    private PageTypes pageType;
    private WIntent wIntent;
    private Activity activity;
    /**
     * Defaults to 1 and is only passed on when a brochure viewer is opened.
     */
    private int pageNumber = 1;

    /**
     * Each constant carries a numeric code; declaration order does not match code order, so lookup
     * goes by value, never by ordinal.
     */
    public enum PageTypes {
        NONE(0),
        HOME(1),
        CITY(2),
        MAP(3),
        SEARCH(4),
        BROCHURE_BROWSER(5),
        CATEGORY_LOCATED(102),
        CATEGORY(100),
        DISTRIBUTOR(101),
        DISTRIBUTOR_LOCATED(103),
        STORE(200),
        CATEGORY_STORE(201),
        STORE_LOCALIZED(202),
        DISTRIBUTOR_STORE(203),
        DISTRIBUTOR_STORE_LOCALIZED(204);


        private final int value;

        PageTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over all constants: fromInt(102) returns CATEGORY_LOCATED, while a code
         * with no match, such as 7, falls back to NONE.
         */
        public static PageTypes fromInt(int value) {
            for (PageTypes pageType : PageTypes.values()) {
                if (pageType.getValue() == value) {
                    return pageType;
                }
            }
            return NONE;
        }
    }

    public DeepLink(Activity activity){
        // The activity is kept as well because the distributor branch later builds URLUtilities
        // from it.
        this.wIntent =  new WIntent(activity);
        this.activity = activity;
    }

    /**
     * Setter for page type (to start related activity)
     * @param page int current page type
     * */
    public void setPageType(int page) {
        this.pageType = PageTypes.fromInt(page);
    }

    /**
     * Getter for page type
     * @return PageTypes current page type
     * */
    public PageTypes getPageType() {
        return this.pageType;
    }

    /**
     * Setter for jsonObject for dynamic view
     * @param jsonObject JSONObject
     * */
    public void setJsonObject(JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }
    /**
     * startActivity to the related Activity based on page type (pageType)
     **/
    public void startActivity() {
        // For page types without a case below, this map is empty.
        HashMap<String, String> data = getDataDependingPageType();
        int adFeed = ViewListFragment.AdFeed.HOME.getValue();

        switch (this.pageType) {
            case NONE:
                wIntent.main(adFeed);
                break;
            case HOME:
                wIntent.main(adFeed);
                break;
            // The main screen is started before the brochure viewer, and this class's name is
            // handed over as the caller.
            case BROCHURE_BROWSER:
                wIntent.main(adFeed);
                wIntent.brochureViewer(data.get("brochureID"), data.get("detailApiURL"), this.getClass().getName(), pageNumber);
                break;
            case CATEGORY:
            case CATEGORY_LOCATED:
                wIntent.main(adFeed);
                wIntent.categories(data.get("name"), data.get("id"));
                break;
            case DISTRIBUTOR:
            case DISTRIBUTOR_LOCATED:
                wIntent.main(adFeed);
                wIntent.distributor(data.get("distributorName"), data.get("distributorId"));
                break;
            // CITY, MAP, SEARCH and all store types start nothing at all.
            default:
                break;
        }
    }


    public void setPage(int pageNumber){
        this.pageNumber = pageNumber;
    }
    /**
     * getDataDependingPageType Get required data depending pageType
     * @return  HashMap<String, String>
     * */
    private HashMap<String, String> getDataDependingPageType()  {
        HashMap<String, String> data = new HashMap<>();
        JSONObject jsonObject;
        // A JSONException stops filling at that point but keeps keys already put, so if
        // "detailApiURL" is missing, "brochureID" is present and data.get("detailApiURL") later
        // returns null.
        try {
            switch (this.pageType) {
                case BROCHURE_BROWSER:
                    data.put("brochureID", this.jsonObject.getJSONObject("brochure").getString("id"));
                    data.put("detailApiURL", this.jsonObject.getJSONObject("brochure").getString("detailApiURL"));
                    break;
                case CATEGORY:
                case CATEGORY_LOCATED:
                    jsonObject = this.jsonObject.getJSONObject("category").getJSONObject("data");
                    data.put("id", jsonObject.getString("id"));
                    data.put("name", jsonObject.getString("name"));

                    break;
                case DISTRIBUTOR:
                case DISTRIBUTOR_LOCATED:
                    String logoURL, logoSize;
                    int mainCategoryId, categoryId;
                    String categoryName;
                    JSONArray categoryArr = null;
                    URLUtilities urlUtilities = new URLUtilities(this.activity);
                    WObjects wObjects = new WObjects();

                    // Required here are distributor.data with id, name and mainCategoryId, plus
                    // distributor.context; "categories" and "logoURL" are optional and checked
                    // with isItem first.
                    jsonObject = this.jsonObject.getJSONObject("distributor").getJSONObject("data");
                    // throws if the distributor context is missing
                    this.jsonObject.getJSONObject("distributor").getJSONObject("context");
                    if (wObjects.isItem(jsonObject, "categories")) {
                        categoryArr = this.jsonObject.getJSONObject("distributor").getJSONObject("data").getJSONArray("categories");
                    }
                    mainCategoryId = jsonObject.getInt("mainCategoryId");

                    data.put("distributorId", jsonObject.getString("id"));
                    data.put("distributorName", jsonObject.getString("name"));
                    data.put("mainCategoryId", String.valueOf(mainCategoryId));
                    if (wObjects.isItem(jsonObject, "logoURL")) {
                        logoSize = "140x140";
                        logoURL = jsonObject.getString("logoURL");
                        // The logo URL is stored only after setImgUrl has applied the fixed
                        // 140x140 size to it.
                        data.put("logoUrl", urlUtilities.setImgUrl(logoURL, logoSize));
                    }

                    // get category name from ID
                    if (categoryArr != null) {
                        // The loop does not break, so if several categories carry the main
                        // category id, the last match overwrites categoryId and categoryName.
                        for (int i = 0; i < categoryArr.length(); i++) {
                            categoryId = categoryArr.getJSONObject(i).getInt("id");
                            if (categoryId == mainCategoryId) {
                                data.put("categoryId", String.valueOf(categoryId));
                                categoryName = categoryArr.getJSONObject(i).getString("name");
                                data.put("categoryName", categoryName);
                            }
                        }
                    }
                    break;
            }

        } catch (JSONException e) {
            // The error is only printed; the caller still gets the partly filled map.
            e.printStackTrace();
        }
        return data;
    }
}
