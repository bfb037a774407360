/*
 * Tests of WBrochuresWidget.Build filling a RecyclerView with brochure cells from the first view
 * object that WObjects makes of a small feed JSON. Each test lays the strip out at a fixed 2000 by
 * 900 pixels so its children exist, then reads their texts through AppStart.visibleTexts. One test
 * covers the paired layout of view type 11 with a more tile; the other shows that a second make on
 * the same builder replaces the shown items.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.sollazo.SollazoAndroid.fragments.ViewListFragment.AdFeed;
import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class WBrochuresWidgetTest {

    @Test
    public void doubleListPairsBrochuresKeepsAnOddLastOneAndGivesMoreACellOfItsOwn() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String brochures = "";
        // Each brochure is WObjectsTest.BROCHURE with the text Laden replaced by a name, and the
        // brochures are joined by commas into a JSON array body.
        for (String name : new String[]{"Erster", "Zweiter", "Dritter"})
            brochures += (brochures.isEmpty() ? "" : ",") + WObjectsTest.BROCHURE.replace("Laden", name);
        // Written with single quotes and turned into double quotes before parsing; the feed sets
        // hasMoreItems and a moreApiURL, and the assertion below expects a Mehr… tile.
        JSONObject feed = new JSONObject(("{'items':[{'viewType':11,'title':'Doppelt','moreApiURL':'http://h/more','hasMoreItems':true,"
                + "'brochures':[" + brochures + "]}]}").replace('\'', '"'));
        RecyclerView strip = new RecyclerView(activity);
        activity.setContentView(strip);

        // The builder takes the strip, the activity and an origin; setItems takes the first view
        // object of the parsed feed.
        new WBrochuresWidget.Build(strip).setActivity(activity).setOrigin(AdFeed.HOME)
                .setItems(new WObjects(feed, activity).getViewObject(AdFeed.HOME).get(0)).make();
        // Exact measure specs of 2000 by 900 and a layout at that size make RecyclerView lay out
        // its children right away.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 900);

        // Three brochures in pairs give two cells, Erster with Zweiter and Dritter alone, and the
        // more tile is a third cell of its own.
        assertEquals(3, strip.getChildCount());
        // Every "Woche" line is removed before comparing, which leaves the brochure names in order
        // followed by the Mehr… tile.
        assertEquals("Erster\nZweiter\nDritter\nMehr…\n", AppStart.visibleTexts(strip).replaceAll("Woche\n", ""));
    }

    @Test
    public void aSecondMakeShowsTheNewMapInPlaceOfTheFirst() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView strip = new RecyclerView(activity);
        activity.setContentView(strip);
        // One builder is kept across both rounds, so the second make works on the strip the first
        // one filled.
        WBrochuresWidget.Build build = new WBrochuresWidget.Build(strip).setActivity(activity).setOrigin(AdFeed.HOME);

        for (String names : new String[]{"Erster,Zweiter,Dritter", "Vierter"}) {
            String brochures = "";
            for (String name : names.split(","))
                brochures += (brochures.isEmpty() ? "" : ",") + WObjectsTest.BROCHURE.replace("Laden", name);
            // View type 10 has no more URL or hasMoreItems, and the assertion below expects no
            // Mehr… tile.
            JSONObject feed = new JSONObject(("{'items':[{'viewType':10,'title':'Einfach','brochures':[" + brochures + "]}]}").replace('\'', '"'));
            build.setItems(new WObjects(feed, activity).getViewObject(AdFeed.HOME).get(0)).make();
            strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 2000, 900);
        }

        // Only the second round's single brochure shows; none of the three from the first make
        // remain.
        assertEquals("Vierter\n", AppStart.visibleTexts(strip).replaceAll("Woche\n", ""));
    }
}
