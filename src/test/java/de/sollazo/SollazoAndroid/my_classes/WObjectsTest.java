/*
 * Checks how WObjects turns backend JSON into list rows: a feed holding a lone brochure, a
 * brochure row, a single-brochure row, a banner, a slider and an item of view type 2, and a
 * distributor list split by first letter. Each row is a map from a key such as extras, brochures,
 * data or bannerViews to a list, and the asserts cast items out of those lists and join their
 * getters into one string.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import de.sollazo.SollazoAndroid.fragments.ViewListFragment.AdFeed;

@RunWith(RobolectricTestRunner.class)
public class WObjectsTest {

    /**
     * Written with single quotes to fit in Java strings; every JSON text here goes through
     * replace('\'', '"') before parsing, so no value may contain an apostrophe.
     */
    static final String BROCHURE = "{'id':'1','distributorId':'9','distributorName':'Laden','title':'Woche','coverImageURL':'http://h/c/{size}.png'}";

    /**
     * JUnit makes a new instance for each test, so each test gets its own Robolectric activity to
     * hand to WObjects as its context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void feedRowsParseByTheirViewType() throws Exception {
        JSONObject feed = new JSONObject(("{'success':true,'context':{'pagesBaseURL':'http://h/p/'},'items':[" + BROCHURE + ","
                + "{'viewType':10,'title':'Reihe','moreText':'Alle','moreApiURL':'http://h/more','hasMoreItems':true,'brochures':["
                + BROCHURE + "," + BROCHURE + "]},"
                + "{'viewType':11,'brochures':[" + BROCHURE + "]},"
                + "{'viewType':6,'imageRatio':4,'actionTarget':1,'imageURL':'http://h/b/{size}.png','actionTargetURL':'http://h/web'},"
                + "{'viewType':9,'imageRatio':2.5,'bannerViews':[{'actionTarget':3,'imageURL':'http://h/s/{size}.png','brochure':" + BROCHURE
                + "},{'actionTarget':9,'imageURL':'http://h/t/{size}.png','actionTargetTitle':'Liste','actionTargetURL':'http://h/list'}]},"
                + "{'viewType':2}]}").replace('\'', '"'));
        ArrayList<HashMap<String, ArrayList>> rows = new WObjects(feed, activity).getViewObject(AdFeed.HOME);

        // Six feed items give five rows: the lone brochure becomes a row of view type 5 and the
        // viewType 2 item leaves no row.
        assertEquals("[5, 10, 11, 6, 9]", rows.stream().map(r -> ((ExtrasItem) r.get("extras").get(0)).getViewType())
                .collect(Collectors.toList()).toString());
        BrochureItem card = (BrochureItem) rows.get(0).get("brochures").get(0);
        // The cover's {size} becomes 200x200_lc, the base URL comes from the feed's context, the
        // activity name is the feed kind, and actionTarget is 3 though the JSON sets none.
        assertEquals("1 9 Laden Woche http://h/c/200x200_lc.png http://h/p/ HOME 3", card.getId() + " " + card.getDistributorId() + " "
                + card.getDistributorName() + " " + card.getTitle() + " " + card.getCoverImageURL() + " " + card.getBaseUrl() + " "
                + card.getActivityName() + " " + card.getActionTarget());
        ExtrasItem row = (ExtrasItem) rows.get(1).get("extras").get(0);
        // The row holds its two brochures plus a third item, a BrochureMoreItems whose text Mehr…
        // is not in the JSON.
        assertEquals("Reihe Alle http://h/more 3 Mehr…", row.getTitle() + " " + row.getMoreText() + " " + row.getMoreApiURL() + " "
                + rows.get(1).get("brochures").size() + " " + ((BrochureMoreItems) rows.get(1).get("brochures").get(2)).getText());
        assertEquals(1, rows.get(2).get("brochures").size());

        ExtrasItem banner = (ExtrasItem) rows.get(3).get("extras").get(0);
        // The banner height is 80 for ratio 4 and the slider's below is 128 for ratio 2.5; both
        // products give 320.
        assertEquals("80 1 http://h/web", banner.getBannerHeight() + " " + banner.getActionTarget() + " "
                + ((BrochureItem) rows.get(3).get("data").get(0)).getTargetURl());

        ExtrasItem slider = (ExtrasItem) rows.get(4).get("extras").get(0);
        BannerSliderItems first = (BannerSliderItems) rows.get(4).get("bannerViews").get(0);
        BannerSliderItems second = (BannerSliderItems) rows.get(4).get("bannerViews").get(1);
        // A banner view carrying a brochure yields a BrochureItem, while one with actionTarget 9
        // yields a more-brochures item titled from actionTargetTitle.
        assertEquals("2.5 128 Woche Liste http://h/list", slider.getImageRatio() + " " + slider.getBannerHeight() + " "
                + first.getBrochureItem().getTitle() + " " + second.getMoreBrochuresItem().getTitle() + " "
                + second.getMoreBrochuresItem().getMoreApiURL());

        // The same feed read as AdFeed.RELATED yields only two rows, so which rows are kept
        // depends on the feed kind.
        assertEquals(2, new WObjects(feed, activity).getViewObject(AdFeed.RELATED).size());
    }

    @Test
    public void distributorsAreGroupedByFirstLetterEachGroupClosedByALetterRow() throws Exception {
        JSONObject list = new JSONObject(("{'items':[{'id':'1','name':'Aldi','isFavorite':false},{'id':'2','name':'apple','isFavorite':true},"
                + "{'id':'3','name':'Bio','isFavorite':false}]}").replace('\'', '"'));

        // Aldi and apple share a group although their first letters differ in case, and each group
        // is closed by its letter row.
        assertEquals("[Aldi, apple, (A), Bio, (B)]", names(new WObjects(list, activity).getDividedDistributors(true)));
        assertEquals("[Aldi, apple, Bio]", names(new WObjects(list, activity).getDividedDistributors(false)));
    }

    private static String names(ArrayList<DistributorsListItem> items) {
        // Letter rows print as their upper-cased first letter in parentheses, so they stand out
        // from the names.
        return items.stream().map(d -> d.isExtraItem() ? "(" + d.getFirstLetter().toUpperCase() + ")" : d.getName())
                .collect(Collectors.toList()).toString();
    }
}
