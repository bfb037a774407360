/*
 * WObjects turns a JSON feed response into view-model objects for brochure, banner, distributor
 * and store screens. The two-argument constructor stores the response root and the Activity and
 * caches whether the device is a tablet. getItems and getPagesBaseURL locate the item array and
 * the page base URL, choosing a nested path for search feeds. getViewObject and getObject walk
 * that array and send each entry by its "viewType" to the builders for brochure rows, banners and
 * sliders. Those builders all end in getBrochureItem or getDataForBanner. The distributor and
 * store methods read the same root directly and return typed list items.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment.AdFeed;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WObjects {

    /**
     * Cover size in the units that URLUtilities.getBrochureListImgSize expects. getBrochureItem
     * uses it on phones.
     */
    public final int COVER_IMG_SIZE = 160;
    /**
     * Cover size that getBrochureItem uses when isTablet is true.
     */
    public final int COVER_IMG_SIZE_TABLET = 200;
    /**
     * Response root read by getItems, getPagesBaseURL and both distributor methods. It stays null
     * when the no-argument constructor is used, so those methods need the two-argument
     * constructor.
     */
    private JSONObject jsonObject;
    /**
     * Computed once in the constructor. It decides which feeds may show horizontal lists and
     * banners, the cover size, and the slider height override.
     */
    private boolean isTablet;
    /**
     * Used for string resources, URLUtilities and DeviceAttributes, so every builder except the
     * distributor and store methods needs it to be non-null.
     */
    private Activity activity;

    /*
    The view type values
     */
    public enum Types {
        STORE_DETAILS(2),
        BROCHURE_VIEW(5),
        BANNER_VIEW(6),
        HORIZONTAL_BANNER_SLIDER(9),
        HORIZONTAL_BROCHURE_LIST(10),
        HORIZONTAL_BROCHURE_LIST_DOUBLE(11),
        HORIZONTAL_BROCHURE_LIST_LARGE(12),
        VERTICAL_BROCHURE_LIST(14),
        BROCHURE_GALLERY_LIST(15),
        BROCHURES_MORE(16),
        DEFAULT(1000);


        private final int value;

        private Types(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over all constants. Any code without a match maps to DEFAULT, so 7 becomes
         * DEFAULT and callers' switches skip it.
         */
        public static Types fromInt(int key) {
            for (Types type : values()) {
                if (type.getValue() == key) {
                    return type;
                }
            }

            return DEFAULT;
        }
    }

    public WObjects() {
    }

    /**
     * The Activity must be non-null, because its base context is queried at once for the tablet
     * flag.
     */
    public WObjects(JSONObject jsonObject, Activity activity) {
        this.jsonObject = jsonObject;

        this.activity = activity;
        isTablet = DeviceAttributes.isTablet(activity.getBaseContext());
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * check if the json object has valid values.
     */
    public boolean isJsonObject(String key) {
        // Same test as isItem, but applied to the stored root. A key holding JSON null counts as
        // absent, so later getString calls never see the null marker.
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * if json object is valid
     */
    public boolean isItem(JSONObject jsonObject, String key) {
        // True only when the key exists and is not JSON null. Every optional field in this class
        // is guarded by this check before it is read.
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * return the meta title and web url if the object is flagged as meta index, otherwise null
     */
    public HashMap<String, String> getMetaIndex(JSONObject jsonObject) {
        // Stays null unless "metaIndex" is present and true. When it is set, the map may still
        // lack "title" or "webUrl" if those source keys are missing.
        HashMap<String, String> metaIndex = null;

        try {
            if (isItem(jsonObject, "metaIndex") && jsonObject.getBoolean("metaIndex")) {
                metaIndex = new HashMap<>();

                if (isItem(jsonObject, "metaTitle")) {
                    metaIndex.put("title", jsonObject.getString("metaTitle"));
                }

                if (isItem(jsonObject, "url")) {
                    metaIndex.put("webUrl", jsonObject.getString("url"));
                }
            }

        } catch (JSONException e) {
            // The exception is swallowed, so the caller gets null or a partly filled map rather
            // than an error.
            e.printStackTrace();
        }

        return metaIndex;
    }


    public ArrayList<HashMap<String, ArrayList>> getViewObject(AdFeed adFeed) throws JSONException {
        ArrayList<HashMap<String, ArrayList>> listItem = new ArrayList<>();
        // get items
        JSONArray jsonArray = getItems(adFeed);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObt = jsonArray.getJSONObject(i);

            if (isItem(jsonObt, "viewType")) {
                // STORE_DETAILS, VERTICAL_BROCHURE_LIST, BROCHURE_GALLERY_LIST, BROCHURES_MORE and
                // unknown codes (DEFAULT) match no case, so such entries add nothing to the
                // result.
                switch (Types.fromInt(jsonObt.getInt("viewType"))) {

                    case HORIZONTAL_BROCHURE_LIST:
                    case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                    case HORIZONTAL_BROCHURE_LIST_LARGE:

                        if (isTablet) {

                            // On tablets, horizontal lists are dropped from both the RELATED and
                            // MORE_BROCHURES feeds. On phones, only RELATED drops them.
                            if (adFeed != AdFeed.RELATED && adFeed != AdFeed.MORE_BROCHURES) {
                                listItem.add(getHorizontalBrochureList(jsonObt, adFeed));
                            }

                        } else {

                            if (adFeed != AdFeed.RELATED) {
                                listItem.add(getHorizontalBrochureList(jsonObt, adFeed));
                            }
                        }

                        break;
                    case BROCHURE_VIEW: //non-standard case -> single brochure displayed in a carousel style

                        // Added on every feed and device, unlike the list and banner cases above.
                        listItem.add(getHorizontalBrochureList(jsonObt, adFeed));

                        break;
                    case BANNER_VIEW:

                        // Same feed and device filter as the horizontal lists: tablets drop
                        // banners in RELATED and MORE_BROCHURES, phones only in RELATED.
                        if (isTablet) {

                            if (adFeed != AdFeed.RELATED && adFeed != AdFeed.MORE_BROCHURES) {
                                listItem.add(getBanner(jsonObt, adFeed));
                            }

                        } else {

                            if (adFeed != AdFeed.RELATED) {
                                listItem.add(getBanner(jsonObt, adFeed));
                            }
                        }

                        break;
                    case HORIZONTAL_BANNER_SLIDER:

                        listItem.add(getBannerSliderItems(jsonObt, adFeed));

                        break;

                }
            } else {
                // An entry without a viewType is itself a brochure. getHorizontalBrochureList then
                // defaults it to BROCHURE_VIEW and wraps that one brochure.
                listItem.add(getHorizontalBrochureList(jsonObt, adFeed));
            }

        }

        return listItem;
    }

    /**
     * Unlike getViewObject, this does no feed or device filtering. Plain brochures become
     * BrochureItem and any entry with a viewType becomes a BannerItemsList, so the raw list mixes
     * both types.
     */
    public ArrayList getObject(AdFeed adFeed) throws JSONException {

        ArrayList listItem = new ArrayList<>();

        JSONArray jsonArray = getItems(adFeed);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObt = jsonArray.getJSONObject(i);

            if (!isItem(jsonObt, "viewType")) { // means just data pass
                listItem.add(getBrochureItem(jsonObt, adFeed));
            } else {
                if (isItem(jsonObt, "viewType")) {
                    listItem.add(getBanners(jsonObt, adFeed));
                }
            }
        }

        return listItem;
    }


    /**
     * Returns a map with two keys. "extras" holds exactly one ExtrasItem carrying the row's
     * viewType, title and more-link. "brochures" holds the row's items.
     */
    public HashMap<String, ArrayList> getHorizontalBrochureList(JSONObject jsonObj, AdFeed adFeed) throws JSONException {

        HashMap<String, ArrayList> horizontalBrochureItem = new HashMap<>();
        ArrayList brochures = new ArrayList<>();
        ArrayList<ExtrasItem> extrasItems = new ArrayList<>();
        ExtrasItem extrasItem = new ExtrasItem();


        JSONArray brochuresJsonArray = null;
        JSONObject brochureJson = null;

        // Default when the entry has no viewType, which makes a bare brochure object render as a
        // single-brochure row.
        int viewType = Types.BROCHURE_VIEW.getValue();

        if (isItem(jsonObj, "brochures")) {
            brochuresJsonArray = jsonObj.getJSONArray("brochures");
        } else {
            // Without a "brochures" array the entry itself is taken as the brochure. A "brochure"
            // key read further down overrides this.
            brochureJson = jsonObj;
        }

        if (isItem(jsonObj, "viewType")) {
            viewType = jsonObj.getInt("viewType");
        }

        extrasItem.setViewType(viewType);

        if (isItem(jsonObj, "title")) {
            extrasItem.setTitle(jsonObj.getString("title"));
        }

        if (isItem(jsonObj, "moreText")) {
            extrasItem.setMoreText(jsonObj.getString("moreText"));
        }

        if (isItem(jsonObj, "moreApiURL")) {
            extrasItem.setMoreApiURL(jsonObj.getString("moreApiURL"));
        }

        if (isItem(jsonObj, "brochure")) {
            brochureJson = jsonObj.getJSONObject("brochure");
        }

        boolean hasMoreItems = false;

        if (isItem(jsonObj, "hasMoreItems")) {
            hasMoreItems = jsonObj.getBoolean("hasMoreItems");
        }

        extrasItems.add(extrasItem);

        // Only the three horizontal list types and BROCHURE_VIEW fill the list. Any other
        // viewType, such as 9, leaves "brochures" empty while "extras" is still set.
        switch (Types.fromInt(viewType)) {

            case HORIZONTAL_BROCHURE_LIST:
            case HORIZONTAL_BROCHURE_LIST_DOUBLE:
            case HORIZONTAL_BROCHURE_LIST_LARGE:

                if (brochuresJsonArray != null) {
                    for (int i = 0; i < brochuresJsonArray.length(); i++) {
                        brochures.add(getBrochureItem(brochuresJsonArray.getJSONObject(i), adFeed));
                    }
                }

                // The "more" tile goes last. It is a BrochureMoreItems tagged BROCHURES_MORE, so
                // the brochures list can hold two element types.
                if (hasMoreItems) {
                    BrochureMoreItems item = new BrochureMoreItems();
                    item.setText(activity.getString(R.string.more_points));
                    item.setViewType(Types.BROCHURES_MORE.getValue());

                    brochures.add(item);
                }

                break;
            case BROCHURE_VIEW:

                brochures.add(getBrochureItem(brochureJson, adFeed));

                break;
        }

        horizontalBrochureItem.put("extras", extrasItems);
        horizontalBrochureItem.put("brochures", brochures);

        return horizontalBrochureItem;
    }

    /**
     * "id" and "distributorId" are read without a guard and throw JSONException when missing.
     * Every other field is optional.
     */
    public BrochureItem getBrochureItem(JSONObject jsonObject, AdFeed adFeed) throws JSONException {
        BrochureItem brochureListItem = new BrochureItem();

        URLUtilities urlUtilities = new URLUtilities(activity);
        // May be null when the response has no context or no pagesBaseURL. It is stored on the
        // item unchanged at the end.
        String pagesBaseURL = getPagesBaseURL(adFeed);

        brochureListItem.setId(jsonObject.getString("id"));

        if (isItem(jsonObject, "pageRatio")) {
            brochureListItem.setImgRatio(jsonObject.getDouble("pageRatio"));
        }

        if (isItem(jsonObject, "actionTarget")) {
            brochureListItem.setActionTarget(jsonObject.getInt("actionTarget"));
        } else { // default
            // Without an explicit actionTarget, a tap opens the brochure viewer.
            brochureListItem.setActionTarget(ActionTarget.Actions.BROCHURE_VIEWER.getValue());
        }

        if (isItem(jsonObject, "banderole")) {
            brochureListItem.setBanderole(jsonObject.getInt("banderole"));
        }

        if (isItem(jsonObject, "targetURL")) {
            brochureListItem.setTargetURl(jsonObject.getString("targetURL"));
        }

        int pageFromSearch = 0;

        // Only the first search hit page is used. For [4, 9], pageFromSearch is 4, and an empty
        // array leaves it at 0.
        if (isItem(jsonObject, "searchResultPages")) {
            JSONArray searchResultPages = jsonObject.getJSONArray("searchResultPages");

            if (searchResultPages.length() > 0) {
                pageFromSearch = searchResultPages.getInt(0);
                brochureListItem.setNumPageFromSearch(pageFromSearch);
            }

        }

        if (isItem(jsonObject, "coverImageURL")) {
            String coverImageUrl = jsonObject.getString("coverImageURL");
            // The size is 200 on tablets and 160 on phones, turned into a size string by
            // URLUtilities.
            int imgSize = COVER_IMG_SIZE_TABLET;

            if (!isTablet) {
                imgSize = COVER_IMG_SIZE;
            }

            String size = urlUtilities.getBrochureListImgSize(imgSize, true);

            // A value of 0 means no search page, so the normal cover is used and the unsized URL
            // is kept as the basic cover.
            if (pageFromSearch == 0) {
                brochureListItem.setCoverImageURL(urlUtilities.setImgUrl(coverImageUrl, size));
                brochureListItem.setCoverBasicImgURL(coverImageUrl);
            } else { // means if there is page to traverse, set cover to be all the page
                // When a search page is set, "pageImageURL" is read unguarded and must exist, and
                // the cover shows that page. The basic cover URL is left unset in this branch.
                coverImageUrl = jsonObject.getString("pageImageURL");
                brochureListItem.setCoverImageURL(urlUtilities.setImgUrl(coverImageUrl, size, pageFromSearch));
            }
        }

        if (isItem(jsonObject, "detailApiURL")) {
            brochureListItem.setDetailApiURL(jsonObject.getString("detailApiURL"));
        }

        if (isItem(jsonObject, "distance")) {
            brochureListItem.setDistance(jsonObject.getDouble("distance"));
        }

        if (isItem(jsonObject, "distributionCode")) {
            brochureListItem.setDistributionCode(jsonObject.getString("distributionCode"));
        }

        brochureListItem.setDistributorId(jsonObject.getString("distributorId"));

        if (isItem(jsonObject, "distributorName")) {
            brochureListItem.setDistributorName(jsonObject.getString("distributorName"));
        }

        if (isItem(jsonObject, "externalURL")) {
            brochureListItem.setExternalURL(jsonObject.getString("externalURL"));
        }

        if (isItem(jsonObject, "isFavorite")) {
            brochureListItem.setIsFavorite(jsonObject.getBoolean("isFavorite"));
        }

        if (isItem(jsonObject, "numPages")) {
            brochureListItem.setNumPages(jsonObject.getInt("numPages"));
        }

        if (isItem(jsonObject, "pageImageURL")) {
            brochureListItem.setPageImageURL(jsonObject.getString("pageImageURL"));
        }

        if (isItem(jsonObject, "pageZoomImageURL")) {
            brochureListItem.setPageZoomImageURL(jsonObject.getString("pageZoomImageURL"));
        }

        if (isItem(jsonObject, "title")) {
            brochureListItem.setTitle(jsonObject.getString("title"));
        }

        if (isItem(jsonObject, "tURL")) {
            brochureListItem.settURL(jsonObject.getString("tURL"));
        }

        if (isItem(jsonObject, "url")) {
            brochureListItem.setUrl(jsonObject.getString("url"));
        }

        if (isItem(jsonObject, "validDays")) {
            brochureListItem.setValidDays(jsonObject.getInt("validDays"));
        }

        if (isItem(jsonObject, "validToText")) {
            brochureListItem.setValidToText(jsonObject.getString("validToText"));
        }

        if (isItem(jsonObject, "relatedApiURL")) {
            brochureListItem.setRelatedURL(jsonObject.getString("relatedApiURL"));
        }

        if (isItem(jsonObject, "overlays")) {
            brochureListItem.setOverlays(jsonObject.getJSONObject("overlays"));
        }

        if (isItem(jsonObject, "onlineFrom")) {
            brochureListItem.setOnlineFrom(jsonObject.getString("onlineFrom"));
        }

        brochureListItem.setBaseUrl(pagesBaseURL);
        // Stores the feed constant's name, e.g. "RELATED", as the activity name.
        brochureListItem.setActivityName(adFeed.name());

        return brochureListItem;
    }

    /**
     * "viewType", "imageRatio", "actionTarget" and "imageURL" are all required, and any missing
     * one throws JSONException. The map holds "extras" with one ExtrasItem and "data" with one
     * payload.
     */
    public HashMap<String, ArrayList> getBanner(JSONObject jsonObj, AdFeed adFeed) throws JSONException {

        HashMap<String, ArrayList> bannerList = new HashMap<>();
        ArrayList data = new ArrayList<>();
        ArrayList<ExtrasItem> extrasItems = new ArrayList<>();

        ExtrasItem extrasItem = new ExtrasItem();

        int viewType = jsonObj.getInt("viewType");
        double imageRatio = jsonObj.getDouble("imageRatio");
        int actionTarget = jsonObj.getInt("actionTarget");

        extrasItem.setViewType(viewType);

        URLUtilities urlUtilities = new URLUtilities(activity);
        String imageURL = urlUtilities.getBannerImgURL(jsonObj.getString("imageURL"), imageRatio);

        extrasItem.setImageURL(imageURL);
        extrasItem.setActionTarget(actionTarget);

        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        int[] screenSizes = deviceAttributes.getDPScreenSizes();
        int heightPortrait, heightLandscape;

        // Height keeps the image aspect. With screenSizes[0] = 360 and ratio 3.0, the height is
        // 120. A device reported as neither portrait nor landscape gets no height.
        if (DeviceAttributes.portrait(activity)) {
            // A ratio of 0 divides to Infinity, which the int cast turns into Integer.MAX_VALUE.
            heightPortrait = (int) (screenSizes[0] / imageRatio);
            extrasItem.setBannerHeight(heightPortrait);
        } else if (DeviceAttributes.landscape(activity)) {
            heightLandscape = (int) (screenSizes[1] / imageRatio);
            extrasItem.setBannerHeight(heightLandscape);
        }

        extrasItems.add(extrasItem);
        // This can be null when the action target is not one that getDataForBanner handles. The
        // null is still added to "data".
        Object dataObject = getDataForBanner(actionTarget, jsonObj, adFeed);
        data.add(dataObject);

        bannerList.put("extras", extrasItems);
        bannerList.put("data", data);

        return bannerList;
    }

    /**
     * Returns "extras" with one ExtrasItem for the slider and "bannerViews" with one
     * BannerSliderItems per entry of the required "bannerViews" array. "imageRatio" is also
     * required.
     */
    public HashMap<String, ArrayList> getBannerSliderItems(JSONObject jsonObj, AdFeed adFeed) throws JSONException {

        HashMap<String, ArrayList> sliders = new HashMap<>();
        ArrayList<ExtrasItem> extrasItems = new ArrayList<>();
        ArrayList<BannerSliderItems> items = new ArrayList<>();

        ExtrasItem extrasItem = new ExtrasItem();

        // Without a viewType key the slider's viewType is 0, which Types.fromInt maps to DEFAULT.
        int viewType = 0;

        if (isItem(jsonObj, "viewType")) {
            viewType = jsonObj.getInt("viewType");
        }

        double imageRatio = jsonObj.getDouble("imageRatio");
        JSONArray jsonArray = jsonObj.getJSONArray("bannerViews");

        int length = jsonArray.length();

        extrasItem.setViewType(viewType);

        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        int[] screenSizes = deviceAttributes.getDPScreenSizes();
        int heightPortrait, heightLandscape;

        if (DeviceAttributes.portrait(activity)) {

            double ratio = imageRatio;

            // Tablets showing four or more banners get a fixed 3.0 ratio for the height only. For
            // example, 800 / 3.0 = 266.67, which the cast truncates to 266. Image URLs and the
            // stored ratio still use imageRatio.
            if (isTablet && length >= 4) {
                ratio = 3.0;
            }

            heightPortrait = (int) (screenSizes[0] / ratio);
            extrasItem.setBannerHeight(heightPortrait);

        } else if (DeviceAttributes.landscape(activity)) {

            double ratio = imageRatio;

            if (isTablet && length >= 4) {
                ratio = 3.0;
            }

            heightLandscape = (int) (screenSizes[1] / ratio);
            extrasItem.setBannerHeight(heightLandscape);
        }

        extrasItem.setImageRatio(imageRatio);
        extrasItems.add(extrasItem);

        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            int actionTarget = jsonObject.getInt("actionTarget");

            BannerSliderItems item = new BannerSliderItems();
            item.setActionTarget(actionTarget);

            URLUtilities urlUtilities = new URLUtilities(activity);
            String imageURL = urlUtilities.getBannerImgURL(jsonObject.getString("imageURL"), imageRatio);

            item.setImageURL(imageURL);

            // Only the four handled actions get a payload. Other action codes add the slide with
            // neither brochure nor list item set.
            switch (ActionTarget.Actions.fromInt(actionTarget)) {
                case BROCHURE_VIEWER:
                case INTERNAL_BROWSER:
                case EXTERNAL_BROWSER:
                    // These casts match getDataForBanner, which returns BrochureItem for the three
                    // viewer and browser actions and MoreBrochuresItem for LIST_VIEW.
                    BrochureItem brochureItem = (BrochureItem) getDataForBanner(actionTarget, jsonObject, adFeed);
                    item.setBrochureItem(brochureItem);
                    break;

                case LIST_VIEW:
                    MoreBrochuresItem moreBrochuresItem = (MoreBrochuresItem) getDataForBanner(actionTarget, jsonObject, adFeed);
                    item.setMoreBrochuresItem(moreBrochuresItem);
                    break;
            }

            items.add(item);
        }

        sliders.put("extras", extrasItems);
        sliders.put("bannerViews", items);

        return sliders;
    }

    /**
     * non standard handling
     * Basically, if it is a sorted list that has folders like I, K, M, and so on.
     */
    public ArrayList<DistributorsListItem> getDividedDistributors(boolean isAlphaBeticalSorted) throws JSONException {
        // Output alternates data rows and separator rows (extra items). A separator follows the
        // last row of each letter group and carries that group's letter.
        ArrayList<DistributorsListItem> listItem = new ArrayList<>();
        // URLUtilities gets a null context here, so only its URL-building helpers are used.
        URLUtilities urlUtilities = new URLUtilities(null);

        // get items
        JSONArray jsonArray = this.jsonObject.getJSONArray("items");

        if (jsonArray.length() == 0) {
            return listItem;
        }

        int length = jsonArray.length();
        // previousChar changes only on named items, so items without a name neither start nor end
        // a group.
        String previousChar = null;
        String mainCatId = null;

        for (int i = 0; i < length; i++) {
            DistributorsListItem distributorsListItem = new DistributorsListItem();

            JSONObject obj = jsonArray.getJSONObject(i);

            if (obj.has("name") && !obj.isNull("name")) {
                distributorsListItem.setName(obj.getString("name"));

                // An empty name makes substring throw StringIndexOutOfBoundsException.
                String firstChar = obj.getString("name").substring(0, 1);

                distributorsListItem.setFirstLetter(firstChar);

                if (isAlphaBeticalSorted) {
                    if (previousChar != null) {
                        // Letters are compared without case. For names "Aldi", "Apple", "Bio", the
                        // output is Aldi, Apple, a separator "a", Bio, then the end separator "B".
                        if (!firstChar.toLowerCase().equals(previousChar.toLowerCase())) {

                            DistributorsListItem item = new DistributorsListItem();
                            // Mid-list separators are lower-cased, while the final separator keeps
                            // the original case.
                            item.setFirstLetter(previousChar.toLowerCase());
                            item.setExtraItem(true);

                            listItem.add(item);
                        }
                    }

                    previousChar = firstChar;
                }
            }


            distributorsListItem.setId(obj.getString("id"));

            if (obj.has("logoURL") && !obj.isNull("logoURL")) {
                distributorsListItem.setImgURL(urlUtilities.setImgUrl(obj.getString("logoURL"), "140x140"));
            }

            if (obj.has("statusText") && !obj.isNull("statusText")) {
                distributorsListItem.setStatusText(obj.getString("statusText"));
            }

            if (obj.has("mainCategoryId") && !obj.isNull("mainCategoryId")) {
                mainCatId = obj.getString("mainCategoryId");
                distributorsListItem.setMainCategoryId(mainCatId);
            } else {
                // Reset so a previous item's category id cannot match this item's categories.
                // equals(null) is always false, so no category is set.
                mainCatId = null;
            }

            if (obj.has("categories") && !obj.isNull("categories")) {
                JSONArray categoriesArr = obj.getJSONArray("categories");

                for (int j = 0; j < categoriesArr.length(); j++) {

                    // Every category entry needs an "id". When several entries match, the last
                    // match sets the name.
                    if (categoriesArr.getJSONObject(j).getString("id").equals(mainCatId)) {

                        distributorsListItem.setCategory(categoriesArr.getJSONObject(j).getString("name"));
                    }

                }
            }

            if (obj.has("numBrochures") && !obj.isNull("numBrochures")) {
                distributorsListItem.setNumBrochures(obj.getInt("numBrochures"));
            }

            // "isFavorite" is required and throws JSONException if absent.
            distributorsListItem.setFavorite(obj.getBoolean("isFavorite"));

            listItem.add(distributorsListItem);

            // After the last item, a closing separator is appended when sorting is on and a letter
            // was seen. If no item had a name, the loop ends without one.
            if (length == (i + 1) && isAlphaBeticalSorted) {
                if (previousChar != null) {

                    DistributorsListItem item = new DistributorsListItem();
                    item.setFirstLetter(previousChar);
                    item.setExtraItem(true);

                    listItem.add(item);
                } else break;
            }

        }

        return listItem;
    }

    /**
     * get the list of distributors
     */
    public ArrayList<DistributorsListItem> getDistributors() throws JSONException {
        // Unlike getDividedDistributors, "logoURL", "name", "id" and "isFavorite" are all required
        // here, and no separator rows are made.
        ArrayList<DistributorsListItem> listItem = new ArrayList<>();
        URLUtilities urlUtilities = new URLUtilities(null);

        // get items
        JSONArray jsonArray = this.jsonObject.getJSONArray("items");

        if (jsonArray.length() == 0) {
            return listItem;
        }

        String mainCatId = "";

        // iterate the json
        for (int i = 0; i < jsonArray.length(); i++) {
            DistributorsListItem distributorsListItem = new DistributorsListItem();
            JSONObject obj = jsonArray.getJSONObject(i); // current item

            distributorsListItem.setImgURL(urlUtilities.setImgUrl(obj.getString("logoURL"), "140x140"));
            distributorsListItem.setName(obj.getString("name"));
            distributorsListItem.setId(obj.getString("id"));

            if (obj.has("statusText") && !obj.isNull("statusText")) {
                distributorsListItem.setStatusText(obj.getString("statusText"));
            }

            if (obj.has("mainCategoryId") && !obj.isNull("mainCategoryId")) {
                mainCatId = obj.getString("mainCategoryId");
                distributorsListItem.setMainCategoryId(mainCatId);
            } else {
                // Reset on each item so the main category id of the previous distributor is not
                // reused.
                mainCatId = "";
            }

            if (obj.has("categories") && !obj.isNull("categories")) {
                JSONArray categoriesArr = obj.getJSONArray("categories");
                for (int j = 0; j < categoriesArr.length(); j++) {

                    if (categoriesArr.getJSONObject(j).getString("id").equals(mainCatId)) {

                        distributorsListItem.setCategory(categoriesArr.getJSONObject(j).getString("name"));
                    }

                }
            }

            if (obj.has("numBrochures") && !obj.isNull("numBrochures")) {
                distributorsListItem.setNumBrochures(obj.getInt("numBrochures"));
            }

            distributorsListItem.setFavorite(obj.getBoolean("isFavorite"));
            listItem.add(distributorsListItem);
        }

        return listItem;
    }


    /**
     * get Items
     */
    public JSONArray getItems(AdFeed adFeed) throws JSONException {
        // The chosen path must exist. A missing "items", or a missing data, brochure or items
        // level for search feeds, throws JSONException.
        JSONArray jsonArray;

        if (adFeed != AdFeed.SEARCH_BROCHURES) {

            jsonArray = jsonObject.getJSONArray("items");

        } else {

            jsonArray = jsonObject.getJSONObject("data").getJSONObject("brochure").getJSONArray("items");
        }

        return jsonArray;
    }

    /**
     * Get Store
     */
    public StoresInfoListItem getStore(JSONObject jsonObject) throws JSONException {

        StoresInfoListItem storesInfoList = new StoresInfoListItem();

        URLUtilities urlUtilities = new URLUtilities(null);

        // store data
        JSONObject obj = jsonObject.getJSONObject("data");

        storesInfoList.setStoreID(obj.getString("id"));
        storesInfoList.setDistributorId(obj.getString("distributorId"));
        storesInfoList.setName(obj.getString("distributorName"));
        storesInfoList.setStoreName(obj.getString("name"));

        String baseURL = jsonObject.getJSONObject("context").getString("logoBaseURL");
        String basePath = obj.getString("logoBasePath");
        String imgSize = "140x140/";
        String fileName = obj.getString("logoFilename");

        // Logo URL is built from four parts: context.logoBaseURL, data.logoBasePath, the fixed
        // size segment "140x140/", and data.logoFilename.
        storesInfoList.setLogoUrl(urlUtilities.createURL(baseURL, basePath, imgSize, fileName));

        baseURL = jsonObject.getJSONObject("context").getString("markerBaseURL");
        basePath = obj.getString("markerBasePath");
        // Marker images use their own base URL and path, and the size segment "90x90_m/".
        imgSize = "90x90_m/";
        fileName = obj.getString("markerFilename");

        storesInfoList.setMarkerUrl(urlUtilities.createURL(baseURL, basePath, imgSize, fileName));

        storesInfoList.setCity(obj.getString("city"));
        storesInfoList.setDistance(obj.getString("distance"));
        storesInfoList.setLat(obj.getString("lat"));
        storesInfoList.setLng(obj.getString("lng"));
        storesInfoList.setStreet(obj.getString("street"));
        storesInfoList.setZip(obj.getString("zip"));

        if (isItem(obj, "openingHours")) {
            // Only the inner "data" object of openingHours is stored. It throws if that inner key
            // is missing.
            storesInfoList.setOpeningHours(obj.getJSONObject("openingHours").getJSONObject("data"));
        }

        if (isItem(obj, "email")) {
            storesInfoList.setMail(obj.getString("email"));
        }

        if (isItem(obj, "phone")) {
            storesInfoList.setPhone(obj.getString("phone"));
        }

        if (isItem(obj, "web")) {
            storesInfoList.setWeb(obj.getString("web"));
        }

        return storesInfoList;
    }

    /**
     * Every field is optional. The image URL and banner height are set only when both "imageURL"
     * and "imageRatio" are present.
     */
    private BannerItemsList getBanners(JSONObject jsonObject, AdFeed adFeed) throws JSONException {

        BannerItemsList bannerItemsList = new BannerItemsList();
        URLUtilities urlUtilities = new URLUtilities(activity);

        if (isItem(jsonObject, "actionTarget")) {
            bannerItemsList.setActionTarget(jsonObject.getInt("actionTarget"));
        }

        if (isItem(jsonObject, "brochureId")) {
            bannerItemsList.setBrochureId(jsonObject.getInt("brochureId"));
        }

        if (isItem(jsonObject, "viewType")) {
            bannerItemsList.setViewType(jsonObject.getInt("viewType"));
        }

        if (isItem(jsonObject, "url")) {
            bannerItemsList.setUrl(jsonObject.getString("url"));
        }

        if (isItem(jsonObject, "brochure")) {
            // The nested brochure goes through getBrochureItem, so it must carry "id" and
            // "distributorId".
            bannerItemsList.setBrochureListItem(getBrochureItem(jsonObject.getJSONObject("brochure"), adFeed));
        }

        if (isItem(jsonObject, "imageURL") && isItem(jsonObject, "imageRatio")) {

            double imageRatio = jsonObject.getDouble("imageRatio");
            String imageURL = urlUtilities.getBannerImgURL(jsonObject.getString("imageURL"), imageRatio);

            bannerItemsList.setImgURL(imageURL);

            DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
            int[] screenSizes = deviceAttributes.getDPScreenSizes();
            int heightPortrait, heightLandscape;

            // Same sizing as getBanner: the screen size divided by the image ratio, chosen by
            // orientation.
            if (DeviceAttributes.portrait(activity)) {
                heightPortrait = (int) (screenSizes[0] / imageRatio);
                bannerItemsList.setBannerHeight(heightPortrait);
            } else if (DeviceAttributes.landscape(activity)) {
                heightLandscape = (int) (screenSizes[1] / imageRatio);
                bannerItemsList.setBannerHeight(heightLandscape);
            }
        }

        return bannerItemsList;
    }

    private String getPagesBaseURL(AdFeed adFeed) throws JSONException {

        String baseURL;

        // Returns null when the top-level context is missing, even for search feeds whose page
        // base URL lives deeper.
        if (!isJsonObject("context")) {
            return null;
        }

        if (adFeed != AdFeed.SEARCH_BROCHURES) {

            if (isItem(jsonObject.getJSONObject("context"), "pagesBaseURL")) {
                baseURL = jsonObject.getJSONObject("context").getString("pagesBaseURL");
            } else {
                return null;
            }

        } else {

            // For search feeds, data.brochure.context must exist or getJSONObject throws. Only a
            // missing or null pagesBaseURL gives null here.
            if (isItem(jsonObject.getJSONObject("data").getJSONObject("brochure").getJSONObject("context"), "pagesBaseURL")) {
                baseURL = jsonObject.getJSONObject("data").getJSONObject("brochure").getJSONObject("context").getString("pagesBaseURL");
            } else {
                return null;
            }
        }

        return baseURL;
    }

    private Object getDataForBanner(int actionTarget, JSONObject jsonObject, AdFeed adFeed) throws JSONException {

        Object object = null;

        // Action codes other than these four leave the result null.
        switch (ActionTarget.Actions.fromInt(actionTarget)) {

            case BROCHURE_VIEWER:
                // Here the entry must carry a "brochure" object. That object in turn needs "id"
                // and "distributorId".
                object = getBrochureItem(jsonObject.getJSONObject("brochure"), adFeed);
                break;
            case INTERNAL_BROWSER:
            case EXTERNAL_BROWSER:

                BrochureItem item = new BrochureItem();
                // Browser actions get a bare BrochureItem holding only the target URL from the
                // required "actionTargetURL".
                item.setTargetURl(jsonObject.getString("actionTargetURL"));

                object = item;
                break;
            case LIST_VIEW:

                MoreBrochuresItem moreBrochuresItem = new MoreBrochuresItem();

                // The title defaults to the empty string when "actionTargetTitle" is missing or
                // null. "actionTargetURL" is still required.
                String title = "";

                if (isItem(jsonObject, "actionTargetTitle")) {
                    title = jsonObject.getString("actionTargetTitle");
                }

                moreBrochuresItem.setTitle(title);
                moreBrochuresItem.setMoreApiURL(jsonObject.getString("actionTargetURL"));

                object = moreBrochuresItem;
                break;
        }

        return object;
    }
}
