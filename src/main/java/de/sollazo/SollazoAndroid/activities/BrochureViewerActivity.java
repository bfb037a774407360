/*
 * Shows a brochure full screen as swipeable pages. The brochure details are loaded from the server
 * using the detail URL passed in the intent, and restored from saved state after recreation. The
 * server response becomes a BrochureItem, and mainActions then sets the toolbars and builds a
 * ViewPager of page fragments, plus one related page when the brochure has a related URL. Several
 * shared fields tie the callbacks together: currentNumPage, pagePosition, showToolBar, zoomIn, the
 * tags map and the static hideTags. In landscape two pages share one view, so several helpers
 * convert between ViewPager positions, page numbers, tracking labels and bookmark keys. Bookmarks
 * are kept as a JSON map in markList.json, and favorites are toggled through the API.
 */
package de.sollazo.SollazoAndroid.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.BrochurePreViewAdapter;
import de.sollazo.SollazoAndroid.adapters.BrochureViewerAdapter;
import de.sollazo.SollazoAndroid.fragments.BrochureViewerFragment;
import de.sollazo.SollazoAndroid.fragments.FavoritesControllerDialogFragment;
import de.sollazo.SollazoAndroid.fragments.ImgQualityDialogFragment;
import de.sollazo.SollazoAndroid.fragments.MarkListFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.Animations;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.InternetStatus;
import de.sollazo.SollazoAndroid.my_classes.JsonController;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.MainMarkListItem;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.NumberUtilities;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.TagController;
import de.sollazo.SollazoAndroid.my_classes.Tracking;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callback: tracking results, tap/zoom/tag callbacks that pass through the
 * page-fragment interface, and the close of the image quality dialog.
 */
public class BrochureViewerActivity extends AppCompatActivity
        implements Tracking.OnTrackingListener, BrochureViewerFragment.OnPageListener, ImgQualityDialogFragment.OnDialogListener {

    /**
     * Page number the UI currently refers to, starting at 1; in landscape getSetCurrentPage sets
     * it to the left page of the visible pair.
     */
    private int currentNumPage = 1;
    /**
     * Total shown in the toolbar subtitle: numPages, plus 1 when the related extra view is added.
     */
    private int realPagesNum;
    /**
     * Zero-based ViewPager position of the last selected item; it is used to scroll the preview
     * strip and to find the fragment to reload.
     */
    private int pagePosition = 0;
    /**
     * True means the next preview button tap shows the preview strip, and false means it hides it.
     */
    private boolean showBrochurePreview = true;
    /**
     * True only for an instance rebuilt from a saved bundle; it suppresses the "bv" tracking and
     * the jump to a search page, and onPause clears it.
     */
    private boolean afterSaveInstanceState = false;
    /**
     * True while the related extra page is selected; it is saved across recreation so rotation can
     * return to that page.
     */
    private boolean isLastItem = false;
    BrochureItem brochureItem;
    /**
     * bsid is the creation time in milliseconds and is sent with every tracking event of this
     * viewer.
     */
    private String bsid, callingActivity;

    private MyViewPager vp;
    private Toolbar toolbar;
    private int numPages;
    private LinearLayout bottomToolbar;
    /**
     * Set false by setBrochureDetails when the brochure has no related URL; nothing sets it back
     * to true.
     */
    private boolean addExtraView = true;
    /**
     * Page to open first when coming from a search; 0 means none, and it is reset to 0 once the
     * jump is done.
     */
    private int numPageFromSearch = 0;
    /**
     * brochureID comes from the intent or saved state and is the key getMarkItem uses for bookmark
     * lookups.
     */
    private String brochureID, detailApiURL;
    private BrochureViewerAdapter viewPageAdapter;
    private ProgressBar pbMessageRetry;
    private LinearLayout lyMessageRetry;
    /**
     * Copy of the loaded item's id, set in setBrochureDetails.
     */
    private String brochureId;
    private Tracking tracking;
    private Animations animations;
    private Menu menu;
    private boolean isMarked = false;
    private RecyclerView previewRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Bookmark map cached by getMarksObject after the first successful read of markList.json.
     */
    private LinkedHashMap<Integer, MainMarkListItem> items;
    /**
     * showToolBar is inverted: true means the toolbars are hidden and the next toggle brings them
     * back; false means they are shown.
     */
    private boolean showToolBar = false, zoomIn = false;
    /**
     * Tag controllers keyed by page number, filled by onTagsReady as page fragments report them.
     */
    private HashMap<Integer, TagController> tags = new HashMap<>();
    /**
     * Static, so the value is shared by every instance; it records that the user switched overlays
     * off, and onDestroy resets it.
     */
    public static boolean hideTags = false;
    /**
     * Event ids passed to toolbarAnimation and setOverlaysVisibility to tell zoom changes, page
     * taps and the overlay button apart.
     */
    private static int
            ZOOMING_EVENT = 1,
            PAGE_TAP_EVENT = 2,
            OVERLAY_BTN_EVENT = 3;
    /**
     * Last event that got through toolbarAnimation; an early return leaves it unchanged.
     */
    private int lastEvent = 0;
    private InternetStatus internetStatus;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the layout is inflated, so the window is fullscreen
        // from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_brochure_viewer);

        // Only the ids, URL, caller and related-page flag are restored; the BrochureItem itself is
        // fetched again. The stored city and coordinates are copied back into LocationUtilities.
        if (savedInstanceState != null) {

            afterSaveInstanceState = true;
            brochureID = savedInstanceState.getString("brochureID");
            detailApiURL = savedInstanceState.getString("detailApiURL");
            callingActivity = savedInstanceState.getString("callingActivity");
            isLastItem = savedInstanceState.getBoolean("isLastItem");

            String city = LocationUtilities.getCitySharesPreferences(this);
            LocationUtilities.setCityName(city);

            LocationUtilities.setLatLong(LocationUtilities.getLatitudeSharesPreferences(this),
                    LocationUtilities.getLongitudeSharesPreferences(this));

        } else {

            Bundle extras = getIntent().getExtras();

            // An item passed in the intent is only provisional: a successful server response
            // replaces it.
            if (extras != null && extras.getParcelable("brochureListItem") != null) {
                brochureItem = extras.getParcelable("brochureListItem");
            }
            // All three strings must be present; otherwise brochureID stays null and the check
            // further down skips loading entirely.
            if (extras != null &&
                    extras.getString("brochureID") != null &&
                    extras.getString("detailApiURL") != null &&
                    extras.getString("callingActivity") != null) {

                brochureID = extras.getString("brochureID");
                detailApiURL = extras.getString("detailApiURL");
                callingActivity = extras.getString("callingActivity");
                numPageFromSearch = extras.getInt("numPageFromSearch");
            }
        }

        // The global instances and views are created before the branch below, because
        // setToolBarTitle needs the toolbar and the fetch needs bsid.
        createGlobalInstances();
        createViews();

        // Without a brochure id the retry views are not wired and no request is made, so the
        // screen stays empty.
        if (brochureID != null) {

            pbMessageRetry = findViewById(R.id.pbMessageRetry);
            lyMessageRetry = findViewById(R.id.lyMessageRetry);
            Button btnMessageRetry = findViewById(R.id.btnMessageRetry);
            TextView tvMessageRetry = findViewById(R.id.tvMessageRetry);
            tvMessageRetry.setTextColor(Color.WHITE);

            setToolBarTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            // The retry button reruns the same request with the same detailApiURL.
            btnMessageRetry.setOnClickListener(view -> getBrochureItemsFromServer());

            getBrochureItemsFromServer();
        }
    }

    @Override
    protected void onPause() {
        // The restored flag only matters until the first pause; after that, a retry that succeeds
        // counts as a fresh view for "bv" tracking.
        afterSaveInstanceState = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Reset so that the next viewer starts with overlays visible.
        hideTags = false;

        // The "bc" event is sent only when the activity is really finishing, not when it is
        // destroyed for recreation, and only if a tracking URL and session id exist.
        if (isFinishing()) {

            if (brochureItem != null && brochureItem.gettURL() != null && bsid != null) {
                tracking.iniTracking(brochureItem.gettURL(), (trackingPageNumber(currentNumPage)), "bc", bsid, getCurrentTime());
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        SharedPreferencesController sharedPreferencesController = new SharedPreferencesController(this);

        // When the review panel flag is set and the stored app version is empty or differs from
        // the running one, the install screen is opened once and the flag is cleared. The normal
        // back handling still runs afterwards.
        if (sharedPreferencesController.getReviewPannel()) {

            if (sharedPreferencesController.getAppVersion().equals("") ||
                    !sharedPreferencesController.getAppVersion().equals(DeviceAttributes.appVersion(getBaseContext(), true))) {

                new WIntent(this).appInstallActivity();

                sharedPreferencesController.setReviewPanel(false);
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_brochure, menu);
        // The menu is kept so that page changes and bookmark toggles can swap icons and hide items
        // later; menu.getItem(0) is treated as the bookmark item.
        this.menu = menu;

        // Syncs the bookmark icon with the page that is current when the menu appears.
        setMarkIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_brochure_mark:

                // These start empty; if the brochure already has an entry, its existing maps are
                // reused so that other bookmarked pages are kept.
                LinkedHashMap<Integer, Integer> pages = new LinkedHashMap<>();
                HashMap<Integer, Boolean> selected = new HashMap<>();

                if (brochureItem != null) {

                    Gson gson = new Gson();

                    // This is the cached map whenever one has been loaded, so changes made below
                    // are also visible to later calls before the file is written.
                    LinkedHashMap<Integer, MainMarkListItem> items = getMarksObject();
                    MainMarkListItem myMarkListItem = items.get(Integer.valueOf(brochureItem.getId()));

                    // In landscape this may pick the right page of the pair when that one is the
                    // page already bookmarked.
                    int numPage = fixNumPageOnLandscape(myMarkListItem);

                    if (myMarkListItem != null) {
                        pages = myMarkListItem.getPages();
                        selected = myMarkListItem.getSelected();
                    }

                    if (!isMarked) {

                        isMarked = true;

                        if (menu != null) {
                            menu.getItem(0).setIcon(R.drawable.ic_bookmark_white_24dp);
                        }

                        myMarkListItem = new MainMarkListItem();
                        myMarkListItem.setBrochureItem(brochureItem);
                        myMarkListItem.setDistributorName(brochureItem.getDistributorName());

                        // The page number is stored as both key and value; setMarkIcon later
                        // requires them to be equal.
                        pages.put(numPage, numPage);
                        myMarkListItem.setPages(pages);

                        selected.put(numPage, false);
                        myMarkListItem.setSelected(selected);

                        // The brochure's string id is parsed into the Integer key of the map.
                        items.put(Integer.valueOf(brochureItem.getId()), myMarkListItem);

                    } else {

                        isMarked = false;

                        if (menu != null) {
                            menu.getItem(0).setIcon(R.drawable.ic_bookmark_border_white_24dp);
                        }

                        // The unmark path looks the entry up by brochureID, while the mark path
                        // uses brochureItem.getId().
                        myMarkListItem = getMarkItem(items);
                        myMarkListItem.getPages().remove(Integer.valueOf(numPage));
                        myMarkListItem.getSelected().remove(Integer.valueOf(numPage));

                        // When the last page is removed, the whole brochure entry is dropped from
                        // the map.
                        if (myMarkListItem.getPages().isEmpty()) {
                            items.remove(Integer.valueOf(brochureItem.getId()));
                        }
                    }

                    // The whole map is rewritten to markList.json, and a broadcast lets the mark
                    // list screen reload.
                    String json = gson.toJson(items);
                    JsonController.saveData(this, json, "markList.json");

                    new WIntent(this).bReceiverMarkList(MarkListFragment.MARK_LIST_RECEIVER);
                }
                break;
            case R.id.action_brochure_sharing:

                if (brochureItem != null) {

                    // A brochure without a share URL hides the share item instead of sharing.
                    if (brochureItem.getUrl() == null) {
                        item.setVisible(false);
                        break;
                    }

                    // The current page is appended as a query parameter. In landscape this is the
                    // left page of the pair, for example "&page=4" for pages 4-5.
                    String url = brochureItem.getUrl() + "&page=" + currentNumPage;

                    new WIntent(this).share(getResources().getString(R.string.socialShareLink, brochureItem.getDistributorName(), url),
                            getResources().getString(R.string.socialShareTitle), null);
                }
                break;
            case R.id.action_img_high_quality:

                // Off wifi the quality dialog is offered, and closing it calls onDialogClose. On
                // wifi, or when internetStatus is null, only a toast is shown.
                if (internetStatus != null && !internetStatus.isConnectedToWifi()) {
                    ImgQualityDialogFragment toolbarDialog = ImgQualityDialogFragment.newInstance();
                    toolbarDialog.show(fragmentManager, "imgQualityDialog");
                } else {
                    Toast toast = Toast.makeText(this, getString(R.string.toastHighQuality),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;

            case R.id.action_brochure_external_url:

                if (brochureItem != null) {

                    // A brochure without an external URL hides this item on first use.
                    if (brochureItem.getExternalURL() == null) {
                        item.setVisible(false);
                    } else {
                        new WIntent(this).internalBrowser(brochureItem.getExternalURL());
                    }
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These four values are all the state that survives recreation; page position and zoom are
        // rebuilt from currentNumPage in actionsOnRotation instead.
        outState.putString("brochureID", brochureID);
        outState.putString("detailApiURL", detailApiURL);
        outState.putString("callingActivity", callingActivity);
        outState.putBoolean("isLastItem", isLastItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Runs when the activity receives the change itself instead of being recreated; the pages
        // are rebuilt for the new orientation only once the brochure is loaded.
        super.onConfigurationChanged(newConfig);

        if (brochureItem != null) {

            actionsOnRotation(brochureItem);
        }
    }

    @Override
    public void onPostTracking(JSONObject response) {

        try {

            // Logs success, or only the first entry of the response's errors array; a missing
            // field ends up in the JSONException handler.
            if (response != null && response.getBoolean("success")) {

                Log.i("sollazoTracking", "Tracking success");

            } else if (response != null) {

                JSONArray errors = response.getJSONArray("errors");
                JSONObject message = errors.getJSONObject(0);

                Log.w("sollazoTracking", message.getString("message"));

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onPostTap(boolean tapOnBorder) {

        // A tap on the page border forces showToolBar true, so the call below always shows the
        // toolbars; any other tap toggles them.
        if (tapOnBorder)
            showToolBar = true;
        toolbarAnimation(PAGE_TAP_EVENT);
    }

    @Override
    public void onZoomChange() {

        // Paging is enabled only while not zoomed. Zooming in therefore disables swiping, and
        // zooming out re-enables it and closes the preview strip.
        if (!vp.getPagingEnable()) {

            zoomIn = false;
            vp.setPagingEnabled(true);

            setPreviewVisibility(View.GONE, true);

        } else {

            zoomIn = true;
            vp.setPagingEnabled(false);
        }

        // When the user has switched overlays off, zoom changes leave them hidden.
        if (!hideTags) {
            setOverlaysVisibility(ZOOMING_EVENT);
        }

        toolbarAnimation(ZOOMING_EVENT);
    }

    @Override
    public void onTagsReady(TagController tagController, int pageNum) {

        // A newer controller for the same page replaces the older one; if overlays are switched
        // off, the new tags start hidden.
        tags.put(pageNum, tagController);

        if (hideTags) {
            tagController.setVisible(false);
        }
    }

    @Override
    public void onDialogClose() {

        try {

            // Gets the fragment at the current position, clears its first bitmap and zoom flag,
            // and loads its zoom URL again after the quality dialog closes. Any exception while
            // doing this is printed and otherwise ignored.
            BrochureViewerFragment pageFragment = (BrochureViewerFragment) viewPageAdapter.instantiateItem(null, pagePosition);
            pageFragment.zoomingOnce = true;
            pageFragment.firstBitmap = null;
            pageFragment.loadImage(pageFragment.zoomURL);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Set on each page tap: it is true when that tap hid the toolbars while not zoomed, and it
     * then stops a later zoom-out from bringing them back.
     */
    boolean toolbarAnimationOut = false;

    private void toolbarAnimation(int eventID) {

        if (eventID == ZOOMING_EVENT) {

            // Zooming in forces the hide branch below. On zoom-out the method returns early after
            // a page tap, or while a tap had hidden the toolbars. For example: a tap hides the
            // toolbars, then zoom in, then zoom out, and the toolbars stay hidden.
            if (zoomIn) {
                showToolBar = false;
            } else if (lastEvent == PAGE_TAP_EVENT || toolbarAnimationOut) {
                return;
            }

        } else if (eventID == PAGE_TAP_EVENT) {
            toolbarAnimationOut = !zoomIn && !showToolBar;
        }
        lastEvent = eventID;

        if (!showToolBar) {

            // Hiding slides the top toolbar up by its height and the bottom toolbar down by its
            // height. It also closes the preview strip, so the next preview tap opens it again.
            animations.slide(toolbar, 200, -toolbar.getHeight());
            if (bottomToolbar.getVisibility() == View.VISIBLE) {
                animations.slide(bottomToolbar, 200, bottomToolbar.getHeight());
                previewRecyclerView.setVisibility(View.GONE);
                showBrochurePreview = true;
            }
            showToolBar = true;

        } else {

            animations.slide(toolbar, 200, 0);
            if (bottomToolbar.getVisibility() == View.VISIBLE) {
                animations.slide(bottomToolbar, 200, 0);
            }
            showToolBar = false;
        }
    }

    private void createGlobalInstances() {

        // The same millisecond timestamp identifies every tracking event of this viewer as one
        // session.
        bsid = getCurrentTime();
        tracking = new Tracking(this);
        animations = new Animations();
        internetStatus = new InternetStatus(this);
        fragmentManager = getSupportFragmentManager();
    }

    private void mainActions() {

        String toolBarTitle = getString(R.string.app_name);

        if (brochureItem != null) {
            toolBarTitle = brochureItem.getDistributorName();
        }

        setToolBarTitle(toolBarTitle);

        // Must run before createPageViews, which reads numPages, realPagesNum and addExtraView.
        setBrochureDetails();
        setBottomToolbarEvents();

        tracking.setActivity(this);

        // The "bv" event goes out only on a fresh start, with the search page, or page 1 when
        // there was no search.
        if (!afterSaveInstanceState) {
            tracking.iniTracking(brochureItem.gettURL(), trackingPageNumber(getNumPageFromSearch()), "bv", bsid, getCurrentTime());
        }

        showMessageLowQualityImg();
        createPageViews(brochureItem);
    }

    private void setBrochureDetails() {

        if (brochureItem != null) {

            if (brochureItem.getRelatedURL() == null) {
                addExtraView = false;
            }

            brochureId = brochureItem.getId();
            numPages = brochureItem.getNumPages();

            if (addExtraView) {
                // For example, 12 pages with a related URL give a subtitle total of 13.
                realPagesNum = numPages + 1;
            } else {
                realPagesNum = numPages;
            }
        }
    }

    private void getBrochureItemsFromServer() {

        new AsyncTask<String, String, JSONObject>() {

            @Override
            protected void onPreExecute() {

                // The spinner replaces the retry message while the request runs.
                pbMessageRetry.setVisibility(View.VISIBLE);
                lyMessageRetry.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(String... params) {

                APIClient apiClient = new APIClient(null, BrochureViewerActivity.this);
                // Runs off the main thread; on the main thread only the JSON result is handled.
                return apiClient.getBrochure(detailApiURL);
            }

            @Override
            protected void onPostExecute(JSONObject response) {

                try {

                    // A null response, success false, or an activity that is already finishing all
                    // show the retry message instead of the brochure.
                    if (response == null || !response.getBoolean("success") || (isFinishing())) {

                        lyMessageRetry.setVisibility(View.VISIBLE);
                        setToolBarTitle(getString(R.string.app_name));

                    } else {

                        JSONObject jsonData = response.getJSONObject("data");

                        WObjects wObjects = new WObjects(response, BrochureViewerActivity.this);
                        // The parsed item replaces any item passed in the intent, and mainActions
                        // then builds the viewer from it.
                        brochureItem = wObjects.getBrochureItem(jsonData, ViewListFragment.AdFeed.DEFAULT);

                        mainActions();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                    lyMessageRetry.setVisibility(View.VISIBLE);
                    setToolBarTitle(getString(R.string.app_name));

                }

                // The spinner is hidden after both the success and the failure paths.
                pbMessageRetry.setVisibility(View.GONE);
            }

        }.execute();
    }

    private void createPageViews(BrochureItem brochureItem) {

        // The number of page views depends on orientation, so it is recomputed for every rebuild;
        // for example, 12 pages give 7 views in landscape.
        brochureItem.setNumPageViews(getPagesContainerNumber(numPages));

        String[] brochureData = getBasicDataFromBrochure(brochureItem);
        toolbar.setSubtitle("Seite 1" + " / " + realPagesNum);

        // A new adapter is created on every call, including rotation, so the fragments reflect the
        // current orientation.
        viewPageAdapter = new BrochureViewerAdapter(fragmentManager, getBaseContext(), brochureData,
                brochureItem.getOverlays(), addExtraView);

        // The ViewPager is looked up and its listener added only once, so repeated rebuilds do not
        // stack listeners.
        if (vp == null) {

            vp = findViewById(R.id.mainViewPager);
            vp.setOffscreenPageLimit(1);
            setViewPagerListener(numPages);
        }

        vp.setPagingEnabled(true);
        vp.setAdapter(viewPageAdapter);

        // The search page is converted into a view index. For example, page 7 in landscape gives
        // 7/2+1=4, so item 3 (pages 6-7); in portrait it gives item 6. The value is then cleared
        // so that rotation does not jump again.
        if (numPageFromSearch != 0 && !afterSaveInstanceState) {

            vp.setCurrentItem(getPagesContainerNumber(getNumPageFromSearch()) - 1);
            brochureItem.setNumPageFromSearch(0);
            numPageFromSearch = 0;
        }
    }

    private void createBrochurePreView(BrochureItem brochureItem) {

        brochureItem.setNumPageViews(getPagesContainerNumber(numPages));

        // A new preview adapter is created each time, bound to the ViewPager, and scrolled to the
        // current position.
        BrochurePreViewAdapter previewAdapter = new BrochurePreViewAdapter(this, brochureItem, vp);
        previewRecyclerView.setAdapter(previewAdapter);
        layoutManager.scrollToPosition(pagePosition);
    }

    private void createViews() {

        toolbar = findViewById(R.id.toolbarBrochureViewer);
        bottomToolbar = findViewById(R.id.toolbarBrochureViewerBottom);

        if (previewRecyclerView == null) {

            previewRecyclerView = findViewById(R.id.lvBrochurePreView);

            // On tablets the strip's layout height is set to 300 pixels.
            if (DeviceAttributes.isTablet(this)) {
                previewRecyclerView.getLayoutParams().height = 300;
            }

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            previewRecyclerView.setLayoutManager(layoutManager);
        }
    }

    private void setToolBarTitle(String title) {
        toolbar.setTitle(title);
    }

    private void setViewPagerListener(final int numPages) {

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // getSetCurrentPage also updates currentNumPage, which the tracking, bookmark and
                // overlay code below all read.
                toolbar.setSubtitle("Seite " + getSetCurrentPage(position, numPages) + " / " + realPagesNum);

                // Leaving the related page restores the distributor title, the four menu items and
                // the bottom toolbar.
                if (isLastItem) {

                    setToolBarTitle(brochureItem.getDistributorName());

                    if (menu != null) {
                        menu.findItem(R.id.action_brochure_external_url).setVisible(true);
                        menu.findItem(R.id.action_brochure_sharing).setVisible(true);
                        menu.findItem(R.id.action_img_high_quality).setVisible(true);
                        menu.findItem(R.id.action_brochure_mark).setVisible(true);

                    }

                    animations.slide(bottomToolbar, 200, 0);
                }

                // The position is converted to 1-based and compared with the number of brochure
                // page views; only a brochure page takes this branch.
                if (isPageViewSmallerPageViews(position + 1)) {

                    // While a search jump is pending, the selected page was already tracked by
                    // "bv", so no "pv" is sent.
                    if (numPageFromSearch == 0) {
                        tracking.iniTracking(brochureItem.gettURL(), trackingPageNumber(currentNumPage), "pv", bsid, getCurrentTime());
                    }

                    isLastItem = false;

                } else {

                    // The related page uses its own title, shows the last number in the subtitle,
                    // and hides the brochure-only menu items and the bottom toolbar. It shows the
                    // top toolbar if it was hidden.
                    setToolBarTitle(getString(R.string.relatedTitle));
                    toolbar.setSubtitle("Seite " + realPagesNum + " / " + realPagesNum);

                    if (menu != null) {
                        menu.findItem(R.id.action_brochure_external_url).setVisible(false);
                        menu.findItem(R.id.action_brochure_sharing).setVisible(false);
                        menu.findItem(R.id.action_img_high_quality).setVisible(false);
                        menu.findItem(R.id.action_brochure_mark).setVisible(false);

                    }
                    setPreviewVisibility(View.GONE, true);

                    animations.slide(bottomToolbar, 200, bottomToolbar.getHeight());

                    if (showToolBar) {
                        animations.slide(toolbar, 200, 0);
                        showToolBar = false;
                    }
                    isLastItem = true;
                }

                pagePosition = position;

                if (layoutManager != null) {
                    layoutManager.scrollToPosition(position);
                }

                // Starts the tag animations of the newly visible page and updates the bookmark
                // icon for it.
                startOverlayAnimations();
                setMarkIcon();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int getNumPageFromSearch() {

        // Maps "no search page" (0) to page 1.
        return numPageFromSearch == 0 ? 1 : numPageFromSearch;
    }

    private void setBottomToolbarEvents() {

        final ImageView ivTags = findViewById(R.id.ivBrochureViewTags);
        final FrameLayout lyFavorite = findViewById(R.id.BrochureViewFavoriteContainer);
        final ImageView ivFavorite = findViewById(R.id.ivBrochureViewFavorite);
        final ProgressBar pbFavorite = findViewById(R.id.pbBrochureViewFavorite);
        final ImageView ivPreview = findViewById(R.id.ivBrochureViewPreview);
        final ImageView ivStores = findViewById(R.id.ivBrochureViewStores);

        final String distributorId = brochureItem.getDistributorId();

        final SharedPreferencesController sharedPreferencesController = new SharedPreferencesController(this);

        //Events
        if (ivTags != null && (brochureItem.getOverlays()) != null) {

            ivTags.setVisibility(View.VISIBLE);

            ivTags.setOnClickListener(v -> {

                // The overlay button only works while not zoomed, that is, while paging is
                // enabled.
                if (vp.getPagingEnable()) {

                    if (hideTags) {
                        ivTags.setImageResource(R.drawable.ic_overlays_aus);
                        hideTags = false;
                    } else {
                        ivTags.setImageResource(R.drawable.ic_overlays_an);
                        hideTags = true;
                    }
                    setOverlaysVisibility(OVERLAY_BTN_EVENT);
                }
            });
        }

        // The filled heart is shown only when the distributor is a favorite and the user has not
        // opted out.
        if (brochureItem.getIsFavorite() && !sharedPreferencesController.getOptOutSollazo("outPutSollazo")) {
            ivFavorite.setImageResource(R.mipmap.ic_favorite_white_24dp);
        }

        BrochureViewerActivity activity = BrochureViewerActivity.this;

        lyFavorite.setOnClickListener(v -> {

            // Opted-out users get a dialog instead of an API call.
            if (sharedPreferencesController.getOptOutSollazo("outPutSollazo")) {
                FavoritesControllerDialogFragment.newInstance()
                        .show(getSupportFragmentManager(), "favoritesControllerDialog");
                return;
            }

            new AsyncTask<String, String, JSONObject>() {

                @Override
                protected void onPreExecute() {

                    ivFavorite.setVisibility(View.GONE);

                    if (pbFavorite != null) {
                        pbFavorite.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected JSONObject doInBackground(String... params) {

                    JSONObject response;

                    APIClient apiClient = new APIClient(null, activity);

                    // The request depends on the current state: it adds the favorite when not yet
                    // set and deletes it otherwise.
                    if (!brochureItem.getIsFavorite()) {

                        response = apiClient.markAsFavorites(distributorId);

                    } else {

                        response = apiClient.deleteFavorite(distributorId);
                    }

                    return response;
                }

                @Override
                protected void onPostExecute(JSONObject response) {

                    try {
                        // The local flag and icon flip only after the server reports success. A
                        // broadcast then passes the distributor id and new state to the receiver
                        // registered under MainActivity's action.
                        if (response != null && response.getBoolean("success")) {

                            if (!brochureItem.getIsFavorite()) {

                                ivFavorite.setImageResource(R.mipmap.ic_favorite_white_24dp);
                                brochureItem.setIsFavorite(true);

                            } else {
                                ivFavorite.setImageResource(R.mipmap.ic_favorite_border_white_24dp);
                                brochureItem.setIsFavorite(false);
                            }

                            new WIntent(activity).bReceiverFavorite(MainActivity.BROADCAST_RECEIVER_ACTION,
                                    distributorId, brochureItem.getIsFavorite());

                            if (brochureItem.getIsFavorite()) {

                                Toast toast = Toast.makeText(activity, brochureItem.getDistributorName() + " " +
                                        activity.getResources().getString(R.string.toastMessageAddedToFavorites), Toast.LENGTH_LONG);
                                toast.show();

                            } else {

                                Toast toast = Toast.makeText(activity, brochureItem.getDistributorName() + " " +
                                        activity.getResources().getString(R.string.toastMessageFavoriteDeleted), Toast.LENGTH_LONG);
                                toast.show();
                            }

                        } else {

                            Toast toast = Toast.makeText(activity,
                                    getResources().getString(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    ivFavorite.setVisibility(View.VISIBLE);
                    pbFavorite.setVisibility(View.GONE);
                }

            }.execute();
        });

        ivPreview.setOnClickListener(v -> {

            // The preview toggle is ignored while zoomed; each tap also rebuilds the preview
            // adapter.
            if (vp != null && vp.getPagingEnable()) {

                if (showBrochurePreview) {
                    setPreviewVisibility(View.VISIBLE, false);
                } else {
                    bottomToolbar.clearAnimation();
                    setPreviewVisibility(View.GONE, true);
                }

                createBrochurePreView(brochureItem);
            }

        });

        // The stores button is hidden when the viewer was opened from a store, distributor or
        // default feed. Otherwise it opens the distributor screen.
        if (callingActivity.equals(ViewListFragment.AdFeed.STORE_BROCHURES.name()) ||
                callingActivity.equals(ViewListFragment.AdFeed.DISTRIBUTOR_BROCHURES.name()) ||
                callingActivity.equals(ViewListFragment.AdFeed.DEFAULT.name())) {

            if (ivStores != null) {
                ivStores.setVisibility(View.GONE);
            }

        } else if (ivStores != null) {

            ivStores.setOnClickListener(v -> new WIntent(activity).distributor(
                    brochureItem.getDistributorName(), brochureItem.getDistributorId()));
        }
    }

    private void showMessageLowQualityImg() {

        UserSettings userSettings = new UserSettings(this);

        // The toast is shown only when the image resolution setting is off and the device is not
        // on wifi.
        if (!userSettings.getImgResolutions() && !internetStatus.isConnectedToWifi()) {

            Toast toast = Toast.makeText(this, getString(R.string.toastImgResolution),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private String getCurrentTime() {
        return Long.toString(System.currentTimeMillis());
    }

    private String getSetCurrentPage(int position, int viewPages) {

        // currentNumPage is overwritten here, as a side effect, for every other method that reads
        // it.
        currentNumPage = position + 1;
        int number = currentNumPage;
        String numPage;

        // Portrait label: position+1, capped at numPages.
        if (number <= numPages) {
            numPage = Integer.toString(number);
        } else {
            numPage = Integer.toString(numPages);
        }

        // Landscape left page: 2*(position+1)-2. For 12 pages, positions 0..6 give the labels 1,
        // 2-3, 4-5, 6-7, 8-9, 10-11, 12.
        number = currentNumPage + (currentNumPage - 2);

        if (DeviceAttributes.landscape(this)) {

            // When the computed page equals viewPages, or the position is 0, a single page is
            // shown; for example, position 6 with 12 pages gives "12".
            if (currentNumPage >= 2 && (number != viewPages)) {

                if (currentNumPage == 2) {
                    number = 2;
                }

                currentNumPage = number;
                numPage = currentNumPage + "-" + (currentNumPage + 1);

            } else {
                if (number == 1) {
                    currentNumPage = 1;
                }
                if (number == viewPages) {
                    currentNumPage = number;
                }
                numPage = Integer.toString(currentNumPage);
            }
        }

        return numPage;
    }

    private String trackingPageNumber(int countNumber) {

        String trackNumber = null;

        // In portrait, a number past the last page (the related page, 13 of 12) is reported as 12.
        if (DeviceAttributes.portrait(this)) {

            if (countNumber > numPages) {
                countNumber -= 1;
            }
            trackNumber = Integer.toString(countNumber);

        } else if (DeviceAttributes.landscape(this)) {

            // In landscape, pages 1 and numPages are single. An even number past the end is moved
            // back by 2: for 12 pages, the related page's 14 becomes "12".
            if (countNumber == 1 || countNumber == numPages || (countNumber > numPages && !NumberUtilities.isOdd(countNumber))) {

                if (countNumber > numPages) {
                    countNumber -= 2;
                }
                trackNumber = Integer.toString(countNumber);

            } else {

                // Paired pages are reported as "even,odd". For example, 4 gives "4,5" and 5 also
                // gives "4,5". The result is null when the device reports neither orientation.
                if (!NumberUtilities.isOdd(countNumber)) {
                    trackNumber = countNumber + "," + (countNumber + 1);
                } else {
                    trackNumber = (countNumber - 1) + "," + countNumber;
                }
            }
        }
        return trackNumber;
    }

    private int getPagesContainerNumber(int pagesNum) {

        if (DeviceAttributes.landscape(this)) {
            // Converts pages, or a page number, to landscape views. For example, 12 gives 7, 11
            // gives 6, and page 6 or 7 gives view 4 (pages 6-7).
            pagesNum = (pagesNum / 2) + 1;
        }

        return pagesNum;
    }

    private String[] getBasicDataFromBrochure(BrochureItem brochureItem) {

        // The index order is a contract with BrochureViewerAdapter: page views, pages, page image
        // URL, zoom image URL, related URL, image ratio.
        String[] data = new String[6];

        data[0] = String.valueOf(brochureItem.getNumPageViews());
        data[1] = String.valueOf(brochureItem.getNumPages());
        data[2] = brochureItem.getPageImageURL();
        data[3] = brochureItem.getPageZoomImageURL();
        data[4] = brochureItem.getRelatedURL();
        data[5] = String.valueOf(brochureItem.getImgRatio());

        return data;
    }

    private int getNumBrochureViewPages() {

        int pagesNum;

        // Excludes the related extra view from the adapter count.
        if (addExtraView) {
            pagesNum = viewPageAdapter.getCount() - 1;
        } else {
            pagesNum = viewPageAdapter.getCount();
        }

        return pagesNum;
    }

    private boolean isPageViewSmallerPageViews(int position) {
        // Expects a 1-based position; for example, with 7 brochure views plus a related one,
        // position 8 returns false.
        return (position <= getNumBrochureViewPages());
    }

    private void actionsOnRotation(BrochureItem brochureItem) {

        createPageViews(brochureItem);

        // Maps the current page into the new orientation. For example, portrait page 7 becomes
        // landscape view 4, so item 3; landscape page 6 becomes portrait item 5.
        int pageFromContainer = getPagesContainerNumber(currentNumPage);

        if (!isLastItem) {
            vp.setCurrentItem(pageFromContainer - 1);
        } else {
            vp.setCurrentItem(pageFromContainer);
        }

        // View 1 is tracked here directly, with the label "1".
        if (pageFromContainer == 1) {
            tracking.iniTracking(brochureItem.gettURL(), 1 + "", "pv", bsid, getCurrentTime());
        }

        // An open preview strip is rebuilt so that its thumbnails match the new orientation.
        if (previewRecyclerView.getVisibility() == View.VISIBLE) {
            createBrochurePreView(brochureItem);
        }
    }

    private void setPreviewVisibility(int visibility, boolean showPreview) {

        if (previewRecyclerView != null) {
            previewRecyclerView.setVisibility(visibility);
            // showPreview records what the next preview button tap will do, not the current
            // visibility.
            showBrochurePreview = showPreview;
        }
    }

    private void setOverlaysVisibility(int eventID) {

        boolean isLandscape = DeviceAttributes.landscape(getBaseContext());
        // Starts one page before the current page (at least page 1) and visits three pages. In
        // portrait, page 5 visits 4, 5, 6; in landscape with 12 pages, pair 4-5 visits 3, 5, 7.
        int number = currentNumPage - 1;
        boolean isVisible = false;

        if (number <= 0) {
            number = 1;
        }

        // walk the tags of the current page and its neighbours
        for (int i = 0; i < 3; i++) {

            TagController controller = tags.get(number);

            if (controller != null) {

                // The button event flips each controller's own state. A zoom event hides the tags
                // when zoomed in and shows them when zoomed out.
                if (eventID == OVERLAY_BTN_EVENT) {
                    isVisible = controller.areVisible();
                } else if (eventID == ZOOMING_EVENT) {
                    isVisible = zoomIn;
                }
                if (!isVisible) {
                    // Showing also restarts the animations of the current page's tags.
                    controller.showAll();
                    startOverlayAnimations();
                } else {
                    controller.hideAll();
                }
            }

            // In landscape the walk steps by 2, except from numPages-1, where it steps by 1.
            if (isLandscape && number != numPages - 1) {
                number = number + 2;
            } else {
                number++;
            }
        }
    }

    private LinkedHashMap<Integer, MainMarkListItem> getMarksObject() {

        // The file is read only while nothing is cached. An empty result is not cached, so the
        // file is read again on the next call.
        if (items == null) {

            Gson gson = new Gson();
            String data = JsonController.getData(this, "markList.json");

            Type type = new TypeToken<LinkedHashMap<Integer, MainMarkListItem>>() {
            }.getType();
            items = gson.fromJson(data, type);
        }

        return items == null ? new LinkedHashMap<>() : items;
    }

    private MainMarkListItem getMarkItem(HashMap<Integer, MainMarkListItem> items) {

        // Looks up by the intent's brochureID and returns an empty item, not inserted into the
        // map, when the brochure has no bookmarks.
        MainMarkListItem myMarkListItem = items.get(Integer.valueOf(brochureID));

        if (myMarkListItem == null) {
            myMarkListItem = new MainMarkListItem();
        }

        return myMarkListItem;
    }

    private void setMarkIcon() {

        // Starts from the unmarked state and sets the marked icon only when the current page is
        // stored with an equal key and value.
        isMarked = false;

        if (menu != null) {
            menu.getItem(0).setIcon(R.drawable.ic_bookmark_border_white_24dp);
        }

        MainMarkListItem myMarkListItem = getMarkItem(getMarksObject());
        int numPage = fixNumPageOnLandscape(myMarkListItem);

        if (myMarkListItem.getPages().containsKey(numPage)) {

            if (myMarkListItem.getPages().get(numPage) == numPage) {

                if (menu != null) {
                    menu.getItem(0).setIcon(R.drawable.ic_bookmark_white_24dp);
                }

                isMarked = true;
            }
        }
    }

    private int fixNumPageOnLandscape(MainMarkListItem myMarkListItem) {

        int numPage = currentNumPage;

        // In landscape, if the left page is not bookmarked but the right one is, the right page is
        // used so the pair shows as marked. Page 1 is excluded because it stands alone. For
        // example, pair 4-5 with page 5 bookmarked gives 5.
        if (DeviceAttributes.landscape(getBaseContext())) {

            if (myMarkListItem != null) {

                if (myMarkListItem.getPages().containsKey(numPage)) {
                    return numPage;
                } else {
                    if (myMarkListItem.getPages().containsKey(numPage + 1)) {

                        if (numPage != 1) {
                            numPage = numPage + 1;
                        }
                    }
                }
            }
        }
        return numPage;
    }

    private void startOverlayAnimations() {

        // Animates the tags of the page returned by getOverlays, if that page has reported any.
        TagController controller = getOverlays();

        if (controller != null) {

            controller.animationStart();

        }
    }

    private TagController getOverlays() {

        int number;

        // Portrait uses the current page; landscape uses the right page of the pair except for
        // page 1. For example, pair 4-5 gives page 5's tags.
        if (DeviceAttributes.portrait(getBaseContext())) {
            number = currentNumPage;
        } else {
            number = currentNumPage;
            if (number != 1) {
                number++;
            }
        }

        return tags.get(number);
    }
}
