/*
 * Shows one brochure feed, chosen by the AdFeed value in the fragment arguments, in a
 * RecyclerView. onCreateView reads the arguments and wires the refresh and retry actions.
 * showViewList fetches JSON through APIClient on an AsyncTask, and onPostExecute turns the
 * response into adapter rows through WObjects and hands them to setRecyclerView. For some feeds,
 * doListFilters also shows a filter bar whose four entries re-sort the rows in place, keeping the
 * chosen filter in currentFilter across reloads. Grid layouts record the first visible item while
 * scrolling, and a configuration change rebuilds the grid and scrolls back to that item.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.ViewListAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.ExtrasItem;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WAppIndexing;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewListFragment extends Fragment {
    /**
     * Bundle keys shared by the newInstance factories and onCreateView; both sides must use the
     * same key for the arguments to be found.
     */
    private static final String VIEW_LIST_TAG = "viewListType";
    private static final String WITH_CONTENT_TAG = "withContent";
    private static final String PARAMS_TAG = "params";
    /**
     * Compared with highlightChannel in onPostExecute: for MORE_BROCHURES, a channel equal to this
     * value, or no channel at all, skips the filter bar setup.
     */
    private static final String HIGHLIGHT_CHANNEL = "2";
    /**
     * Filter positions index the four filter views and select the sort in sortCollection: 0
     * returns 0 for every pair, so the stable sort keeps the server order; 1 puts the largest
     * onlineFrom first; 2 puts the smallest distance first; 3 sorts by distributor name in
     * case-insensitive alphabetical order.
     */
    private static final int FILTER_POSITION_0 = 0;
    private static final int FILTER_POSITION_1 = 1;
    private static final int FILTER_POSITION_2 = 2;
    private static final int FILTER_POSITION_3 = 3;
    /**
     * Kept across loads within the fragment, so doListFilters reapplies the last chosen sort after
     * a refresh; only an empty result (numItems 0) resets it to 0.
     */
    private int currentFilter = FILTER_POSITION_0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ViewListAdapter viewListAdapter;
    private ProgressBar pbViewList;
    private LinearLayout lyListFilters;
    private LinearLayout lyMessageRetry;
    private TextView tvNoItems;
    private APIClient apiClient;
    private FragmentActivity activity;
    private WAppIndexing wAppIndexing;
    private StoresInfoListItem storeInfo;
    private boolean isTablet;
    /**
     * Raw item count from the last successful load; 0 makes onConfigurationChanged skip the grid
     * rebuild, and the count also decides whether the filter bar is shown.
     */
    private int numItems;
    /**
     * First visible adapter position, written by the grid scroll listeners and used by
     * onConfigurationChanged to scroll the rebuilt grid back to the same item.
     */
    private int itemPosition;
    /**
     * Set from the channel query parameter of a MORE_BROCHURES URL and never reset, so a later
     * load without a channel keeps the earlier value.
     */
    String highlightChannel = "";
    /**
     * Holds the last task started by showViewList; each call replaces it with a new task.
     */
    public AsyncTask<Void, Void, JSONObject> viewListTask;
    /**
     * Remains DEFAULT until onCreateView reads the feed type from the arguments.
     */
    public AdFeed viewListType = AdFeed.DEFAULT;
    /**
     * Copy of the rows taken in doListFilters before any sort; clicking filter 0 shows this copy
     * to restore the server order.
     */
    private ArrayList<HashMap<String, ArrayList>> orgCollection;
    /**
     * Brochure list of the second store row for STORE_BROCHURES; cleared at the start of every
     * successful load.
     */
    private ArrayList viewListObject;
    /**
     * Given by the adapter's slide-banner callback so that onPause can cancel the auto-slide timer
     * and onResume can start it again on the same pager.
     */
    private Timer timer;
    private MyViewPager bannerViewPager;
    private RelativeLayout rlFilter0;
    private RelativeLayout rlFilter1;
    private RelativeLayout rlFilter2;
    private RelativeLayout rlFilter3;

    /**
     * The params array is stored in the arguments and later passed to showViewList on the first
     * load, on pull-to-refresh and on retry. Its layout depends on the feed: SEARCH_BROCHURES
     * reads indexes 0 to 2, DISTRIBUTOR_BROCHURES reads 0 and 4, and the other feeds read only 0.
     */
    public static ViewListFragment newInstance(AdFeed viewListType, String[] params, boolean withContent) {
        ViewListFragment viewListFragment = new ViewListFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_LIST_TAG, viewListType.getValue());
        args.putBoolean(WITH_CONTENT_TAG, withContent);
        args.putStringArray(PARAMS_TAG, params);

        viewListFragment.setArguments(args);
        return viewListFragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all setup data has to
     * travel in the arguments Bundle built by newInstance.
     */
    public ViewListFragment() {
    }

    /**
     * Without params, the array read back in onCreateView is null. CATEGORY, MORE, SEARCH and
     * DISTRIBUTOR feeds then get null from doInBackground and show the retry message.
     */
    public static ViewListFragment newInstance(AdFeed viewListType, boolean withContent) {
        ViewListFragment viewListFragment = new ViewListFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_LIST_TAG, viewListType.getValue());
        args.putBoolean(WITH_CONTENT_TAG, withContent);

        viewListFragment.setArguments(args);
        return viewListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup needs both the hosting activity and the arguments; if either is missing, the views
        // are inflated but nothing is wired and no load starts.
        View rootView = inflater.inflate(R.layout.fragment_view_list, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.srl_view_list);
        lyListFilters = rootView.findViewById(R.id.ly_filters_list);
        recyclerView = rootView.findViewById(R.id.rv_view_list);
        pbViewList = rootView.findViewById(R.id.pb_view_list);
        lyMessageRetry = rootView.findViewById(R.id.lyMessageRetry);
        tvNoItems = rootView.findViewById(R.id.tv_message_no_items);
        rlFilter0 = rootView.findViewById(R.id.rl_filter_0);
        rlFilter1 = rootView.findViewById(R.id.rl_filter_1);
        rlFilter2 = rootView.findViewById(R.id.rl_filter_2);
        rlFilter3 = rootView.findViewById(R.id.rl_filter_3);
        final Button btnMessageRetry = rootView.findViewById(R.id.btnMessageRetry);

        Bundle args = getArguments();
        activity = getActivity();

        if (activity != null) {
            if (args != null) {
                viewListType = AdFeed.fromInt(args.getInt(VIEW_LIST_TAG));
                final boolean withContent = args.getBoolean(WITH_CONTENT_TAG);
                final String[] params = args.getStringArray(PARAMS_TAG);
                isTablet = DeviceAttributes.isTablet(activity);

                // Built once per view creation and used by every load task started afterwards.
                apiClient = new APIClient(activity.getBaseContext());

                swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
                // Pull distance, in pixels, the user must drag before a refresh triggers.
                swipeRefreshLayout.setDistanceToTriggerSync(360);
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    // Clearing the adapter makes the next setRecyclerView build a new adapter and
                    // layout manager instead of swapping data into the old adapter.
                    viewListAdapter = null;
                    showViewList(params);
                });

                // Retry keeps the current adapter, so its new rows go through the update path of
                // setRecyclerView.
                btnMessageRetry.setOnClickListener(v -> showViewList(params));

                // Both branches first install an adapter with null rows, so later loads take the
                // update path of setRecyclerView until a refresh clears the adapter.
                if (withContent) {
                    setRecyclerView(null);
                    showViewList(params);
                } else {
                    setRecyclerView(null);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // wAppIndexing exists only after appIndexing has run for a loaded feed, so before the
        // first load there is nothing to start.
        if (wAppIndexing != null) {
            wAppIndexing.startAppIndexing();
        }
    }

    @Override
    public void onResume() {
        // The banner is restarted only when an adapter exists and has reported a timer and pager;
        // the old timer is cancelled before slidePage is called again, so one timer does not keep
        // running beside a new one.
        if (viewListAdapter != null) {
            if (timer != null && bannerViewPager != null) {
                timer.cancel();
                viewListAdapter.slidePage(ViewListAdapter.BANNER_TIMING, bannerViewPager);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the banner auto-slide while the fragment is not in the foreground.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (wAppIndexing != null) {
            wAppIndexing.stopAppIndexing();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Before any items have loaded there is no grid to rebuild.
        if (this.numItems == 0) return;

        // Span counts depend on orientation, so grid feeds need a new GridLayoutManager, followed
        // by a scroll back to itemPosition. On phones only RELATED uses a grid; on tablets the
        // listed brochure feeds do too. Feeds that are not listed keep their current manager.
        if (!isTablet) {
            switch (this.viewListType) {
                case RELATED:
                    setLayoutManager();
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPositionWithOffset(itemPosition, 0);
                    }
                    break;
            }
        } else {
            switch (this.viewListType) {
                case RELATED:
                case FAVORITES:
                case CATEGORY_BROCHURES:
                case DISTRIBUTOR_BROCHURES:
                case SEARCH_BROCHURES: {
                    setLayoutManager();
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPositionWithOffset(itemPosition, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * feedParams is either the String array from the arguments or a StoresInfoListItem for
     * STORE_BROCHURES; any other value leaves the task's params null and storeInfo unchanged.
     */
    public void showViewList(final Object feedParams) {

        // A new task is built on every call because an AsyncTask instance can run only once.
        this.viewListTask = new AsyncTask<Void, Void, JSONObject>() {
            String[] params = null;

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the request: shows the spinner and hides any
                // previous retry or no-items message.
                pbViewList.setVisibility(View.VISIBLE);
                lyMessageRetry.setVisibility(View.GONE);
                tvNoItems.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                // storeInfo is a fragment field; onPostExecute reads it again when it builds the
                // store-details row.
                if (feedParams instanceof String[]) {
                    params = (String[]) feedParams;
                }

                if (feedParams instanceof StoresInfoListItem) {
                    storeInfo = (StoresInfoListItem) feedParams;
                }

                // Each feed maps to one APIClient request. Feeds that are not listed, such as
                // DEFAULT, DISTRIBUTORS or CATEGORIES, fall through to return null, which leads to
                // the retry message.
                switch (viewListType) {
                    case NEARBY: {
                        return apiClient.getBrochures("8");
                    }
                    case HOME: {
                        return apiClient.getBrochures("7");
                    }
                    case FAVORITES: {
                        return apiClient.getBrochures("11");
                    }
                    case CATEGORY_BROCHURES: {
                        if (params != null) {
                            return apiClient.getCategoryBrochures(this.params[0]);
                        }
                        break;
                    }
                    case MORE_BROCHURES: {
                        if (params == null) return null;

                        // The channel query parameter of the URL in params[0] is kept for
                        // onPostExecute; for example, a URL ending in ?channel=5 sets
                        // highlightChannel to "5", and the filter bar is then prepared.
                        Uri uri = Uri.parse(this.params[0]);
                        String channel = uri.getQueryParameter("channel");
                        if (channel != null) {
                            highlightChannel = channel;
                        }

                        return apiClient.getMoreBrochures(this.params[0]);
                    }
                    case SEARCH_BROCHURES: {
                        // params must hold the id, key and type at indexes 0, 1 and 2.
                        HashMap<String, String> param = new HashMap<>();

                        if (params == null) return null;

                        param.put("id", this.params[0]);
                        param.put("key", this.params[1]);
                        param.put("type", this.params[2]);

                        return apiClient.getSearchResultsFromAutocomplete(param);
                    }
                    case DISTRIBUTOR_BROCHURES: {
                        if (params != null) {
                            return apiClient.getDistributorBrochures(this.params[0]);
                        }
                        break;
                    }
                    case STORE_BROCHURES: {
                        if (storeInfo != null) {
                            // Store brochures are requested by both the store ID and the
                            // distributor ID taken from storeInfo.
                            return apiClient.getStoreDetailsBrochures(storeInfo.getStoreID(), storeInfo.getDistributorId());
                        }
                        break;
                    }
                    case RELATED: {
                        // params[0] carries the ID of the item whose related brochures are loaded.
                        String itemID = this.params[0];
                        return apiClient.getRelated(itemID);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                try {
                    if (jsonObject != null && jsonObject.getBoolean("success") && !activity.isFinishing()) {
                        WObjects wObjects = new WObjects(jsonObject, activity);
                        ArrayList<HashMap<String, ArrayList>> recyclerViewObjects;
                        JSONArray items;

                        viewListObject = null;
                        recyclerView.setVisibility(View.VISIBLE);
                        items = wObjects.getItems(viewListType);
                        // Counts the raw feed items, not the adapter rows; doListFilters and
                        // onConfigurationChanged read this count.
                        numItems = items.length();

                        switch (viewListType) {
                            case MORE_BROCHURES: {
                                // Filter 1 is hidden for the MORE and SEARCH feeds, though it can
                                // still be the active sort if currentFilter already holds 1.
                                rlFilter1.setVisibility(View.GONE);
                                recyclerViewObjects = getBrochures(wObjects);

                                    // An empty channel (none in the URL) or the HIGHLIGHT_CHANNEL
                                    // value skips the filter setup, so the rows keep the server
                                    // order.
                                    if (!highlightChannel.equals(HIGHLIGHT_CHANNEL) && !highlightChannel.equals("")) {
                                        doListFilters(recyclerViewObjects);
                                    }

                                setRecyclerView(recyclerViewObjects);
                                break;
                            }
                            case RELATED:
                            case HOME:
                            case NEARBY:
                            case CATEGORY_BROCHURES:
                                // These feeds show the rows exactly as built, with no filter bar
                                // setup.
                                setRecyclerView(getBrochures(wObjects));
                                break;
                            case DISTRIBUTOR_BROCHURES:
                                // params[4] is the label for the category button of the
                                // distributor info panel; if the distributor has no brochures, the
                                // helper shows that panel and returns null, so the adapter gets no
                                // rows.
                                setRecyclerView(getDistributorBrochures(jsonObject, wObjects, this.params[4]));
                                break;
                            case SEARCH_BROCHURES: {
                                rlFilter1.setVisibility(View.GONE);
                                recyclerViewObjects = getBrochures(wObjects);
                                // Sorts the rows in place by currentFilter before they reach the
                                // adapter.
                                doListFilters(recyclerViewObjects);

                                setRecyclerView(recyclerViewObjects);
                                break;
                            }
                            case FAVORITES: {
                                rlFilter0.setVisibility(View.GONE);
                                // Filter 0 is hidden for favorites, so a stored filter of 0
                                // becomes filter 1, which is highlighted and applied.
                                if (currentFilter == FILTER_POSITION_0) currentFilter = FILTER_POSITION_1;
                                setFilterViewsFocus(currentFilter);

                                // getBrochures returns null when there are no favorites or the
                                // opt-out preference is set; sortCollection then returns early and
                                // the adapter receives null.
                                recyclerViewObjects = getBrochures(wObjects);
                                doListFilters(recyclerViewObjects);

                                setRecyclerView(recyclerViewObjects);
                                break;
                            }
                            case STORE_BROCHURES: {
                                // Builds exactly two rows. The first is a STORE_DETAILS row
                                // carrying storeInfo under "storeDetails"; the second is a
                                // HORIZONTAL_BROCHURE_LIST row carrying the brochures under
                                // "brochures". The ExtrasItem under "extras" tells the adapter
                                // which view type to draw for each row.
                                ArrayList<HashMap<String, ArrayList>> storeObjects = new ArrayList<>();

                                for (int i = 0; i < 2; i++) {
                                    ArrayList list = new ArrayList();
                                    HashMap<String, ArrayList> object = new HashMap<>();
                                    ExtrasItem extrasItem = new ExtrasItem();

                                    if (i == 0) {
                                        extrasItem.setViewType(WObjects.Types.STORE_DETAILS.getValue());
                                        list.add(extrasItem);
                                        object.put("extras", list);

                                        // A fresh list keeps "extras" and "storeDetails" from
                                        // sharing one ArrayList.
                                        list = new ArrayList();
                                        list.add(storeInfo);
                                        object.put("storeDetails", list);
                                    } else {
                                        extrasItem.setViewType(WObjects.Types.HORIZONTAL_BROCHURE_LIST.getValue());
                                        list.add(extrasItem);
                                        object.put("extras", list);

                                        viewListObject = setStoreDetailsBrochuresObject(wObjects);
                                        object.put("brochures", viewListObject);
                                    }
                                    storeObjects.add(object);
                                }
                                setRecyclerView(storeObjects);
                                break;
                            }
                        }
                    } else {
                        // Failure path: the list is hidden so that only the retry message remains.
                        recyclerView.setVisibility(View.GONE);
                        lyMessageRetry.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recyclerView.setVisibility(View.GONE);
                    lyMessageRetry.setVisibility(View.VISIBLE);
                }
                // Runs after both success and failure, so the spinner never stays on screen.
                pbViewList.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        // Must be called on the main thread, as AsyncTask requires.
        this.viewListTask.execute();
    }

    /**
     * When no adapter exists (first call, or after a refresh cleared it), this creates the
     * adapter, registers the banner callback, picks a layout manager and adds the scroll listener.
     * Otherwise it rebuilds the layout manager only for the listed feeds and swaps in the new
     * rows. Null rows are handed to the adapter as they are.
     */
    private void setRecyclerView(ArrayList<HashMap<String, ArrayList>> recyclerViewObjects) {

        if (recyclerView != null) {
            if (viewListAdapter == null) {
                viewListAdapter = new ViewListAdapter(recyclerViewObjects, activity, viewListType, getChildFragmentManager());
                // The adapter reports its banner timer and pager here so the lifecycle methods can
                // pause and resume the auto-slide.
                viewListAdapter.setOnSlideBannerCreated((timer, viewPager) -> {
                    this.timer = timer;
                    this.bannerViewPager = viewPager;
                });

                // RELATED always uses a grid; the listed brochure feeds use a list on phones and a
                // grid on tablets; every other feed uses a list.
                switch (viewListType) {
                    case RELATED:
                        setLayoutManager();
                        break;
                    case FAVORITES:
                    case CATEGORY_BROCHURES:
                    case DISTRIBUTOR_BROCHURES:
                    case SEARCH_BROCHURES:
                    case MORE_BROCHURES:
                        if (!isTablet) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        } else {
                            setLayoutManager();
                        }
                        break;
                    default:
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        break;
                }
                recyclerView.setAdapter(viewListAdapter);
                // Runs only when a new adapter is installed, and adds a listener only for feeds
                // that use a grid on this device type.
                setItemPositionOnScroll();
            } else {
                // Feeds outside the listed cases keep their existing layout manager on updates.
                switch (viewListType) {
                    case RELATED:
                        setLayoutManager();
                        break;
                    case FAVORITES:
                    case CATEGORY_BROCHURES:
                    case DISTRIBUTOR_BROCHURES:
                    case SEARCH_BROCHURES:
                    case MORE_BROCHURES:
                        if (!isTablet) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        } else {
                            setLayoutManager();
                        }
                        break;
                }
                // The adapter's objects field is replaced directly, so it refers to the same list
                // that later filter clicks sort in place.
                viewListAdapter.objects = recyclerViewObjects;
                viewListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the adapter rows for the feed, or null when there is nothing to show. Empty items
     * show the no-items message, with the no-favorites text for FAVORITES. FAVORITES with the
     * opt-out preference set shows the no-favorites text even when items exist. The MORE and
     * CATEGORY feeds also start app indexing from the response.
     */
    private ArrayList<HashMap<String, ArrayList>> getBrochures(WObjects wObjects) throws JSONException {
        JSONArray items = wObjects.getItems(viewListType);
        SharedPreferencesController sharedPreferencesController = new SharedPreferencesController(activity);

        if (checkItemsLength(items)) {
            switch (viewListType) {
                case FAVORITES:
                    if (sharedPreferencesController.getOptOutSollazo(sharedPreferencesController.OUT_PUT_SOLLAZO_TAG)) {
                        setMessageNoItems(getString(R.string.tvNoFavorites));
                        return null;
                    }
                    break;
                case MORE_BROCHURES:
                case CATEGORY_BROCHURES:
                    appIndexing(wObjects);
                    break;
            }
            return wObjects.getViewObject(viewListType);
        } else {
            switch (viewListType) {
                case FAVORITES:
                    setMessageNoItems(getString(R.string.tvNoFavorites));
                    break;
                default:
                    tvNoItems.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return null;
    }

    /**
     * The result is stored under "brochures" in the second store row built in onPostExecute.
     */
    private ArrayList setStoreDetailsBrochuresObject(WObjects wObjects) throws JSONException {
        return wObjects.getObject(viewListType);
    }

    /**
     * With items, this starts app indexing and returns the normal rows. Without items, it disables
     * pull-to-refresh, hides the list, fills the distributor info panel from context.distributor
     * in the response and returns null.
     */
    private ArrayList<HashMap<String, ArrayList>> getDistributorBrochures(JSONObject jsonObject, WObjects wObjects, String categoryText) throws JSONException {
        JSONArray items = wObjects.getItems(viewListType);

        if (checkItemsLength(items)) {
            appIndexing(wObjects);
            return getBrochures(wObjects);
        } else {
            View rootView = getView();

            // The panel views live in the fragment's root view; without that view or the activity,
            // the panel is not shown.
            if (rootView == null) return null;
            if (activity == null) return null;

            swipeRefreshLayout.setEnabled(false);
            recyclerView.setVisibility(View.GONE);

            JSONObject jsonInfoObject = jsonObject.getJSONObject("context").getJSONObject("distributor");
            URLUtilities urlUtilities = new URLUtilities(activity);
            DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
            WIntent wIntent = new WIntent(activity);

            NestedScrollView svDistInfo = rootView.findViewById(R.id.svDistInfo);
            ImageView ivDistInfoLogo = rootView.findViewById(R.id.ivDistInfoLogo);
            TextView tvDistInfoText = rootView.findViewById(R.id.tvDistInfoText);
            Button btnDistInfoLink = rootView.findViewById(R.id.btnDistInfo);
            Button btnDistInfoCategory = rootView.findViewById(R.id.btnDistInfoCategory);

            svDistInfo.setVisibility(View.VISIBLE);
            // The logo view's layout width goes through dpFromPx to choose the size part of the
            // image URL, which setImgUrl then combines with logoURL.
            int iconWidth = deviceAttributes.dpFromPx(ivDistInfoLogo.getLayoutParams().width);
            String imageUrl = urlUtilities.getBrochureListImgSize(iconWidth, false);
            imageUrl = urlUtilities.setImgUrl(jsonInfoObject.getString("logoURL"), imageUrl);

            // Picasso loads the logo in the background and sets it on the view when it arrives.
            Picasso.with(activity).load(imageUrl).into(ivDistInfoLogo);

            // Optional fields are shown only when isItem reports them; the link button needs both
            // its text and its URL.
            if (wObjects.isItem(jsonInfoObject, "adInfoText")) {
                tvDistInfoText.setVisibility(View.VISIBLE);
                tvDistInfoText.setText(jsonInfoObject.getString("adInfoText"));
            }
            if (wObjects.isItem(jsonInfoObject, "adInfoLinkText") && wObjects.isItem(jsonInfoObject, "adInfoLink")) {
                btnDistInfoLink.setVisibility(View.VISIBLE);
                btnDistInfoLink.setText(jsonInfoObject.getString("adInfoLinkText"));
                String adInfoLink = jsonInfoObject.getString("adInfoLink");
                btnDistInfoLink.setOnClickListener(view -> wIntent.internalBrowser(adInfoLink));
            }
            // A null label leaves the button's layout text in place. The category ID is still
            // read, and getString throws if mainCategoryId is missing, which sends onPostExecute
            // into its retry branch after part of the panel has been shown.
            if (categoryText != null) {
                btnDistInfoCategory.setText(categoryText);
            }
            String categoryId = jsonInfoObject.getString("mainCategoryId");

            btnDistInfoCategory.setOnClickListener(view -> wIntent.categories(categoryText, categoryId));
        }

        return null;
    }

    /**
     * True for a non-empty array; items must not be null.
     */
    private boolean checkItemsLength(JSONArray items) {
        return (items.length() != 0);
    }

    /**
     * Shows the no-items view with the given text; it does nothing if the view was never bound.
     */
    private void setMessageNoItems(String message) {
        if (tvNoItems != null) {
            tvNoItems.setVisibility(View.VISIBLE);
            tvNoItems.setText(message);
        }
    }

    /**
     * Builds the indexing metadata from the context object of the response and starts indexing at
     * once; onStart and onStop later start and stop the same instance. Each call replaces the
     * previous instance.
     */
    private void appIndexing(WObjects wObjects) throws JSONException {
        if (wObjects == null) return;
        HashMap<String, String> metaTags = wObjects.getMetaIndex(wObjects
                .getJsonObject()
                .getJSONObject("context"));

        wAppIndexing = new WAppIndexing(activity, metaTags);
        wAppIndexing.startAppIndexing();
    }

    /**
     * The int values are what newInstance stores in the Bundle and what fromInt reads back, so
     * each value must stay unique.
     */
    public enum AdFeed {
        DISTRIBUTORS(0),
        HOME(1),
        NEARBY(2),
        FAVORITES(3),
        CATEGORIES(4),
        DISTRIBUTOR_BROCHURES(5),
        CATEGORY_BROCHURES(6),
        SEARCH_BROCHURES(7),
        STORE_BROCHURES(8),
        RELATED(9),
        MORE_BROCHURES(10),
        DEFAULT(100);

        private final int value;

        AdFeed(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear scan over the constants; for example, 9 gives RELATED, while a value no constant
         * uses, such as 42, gives DEFAULT.
         */
        public static AdFeed fromInt(int value) {
            for (AdFeed type : AdFeed.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return AdFeed.DEFAULT;
        }
    }

    /**
     * Starts with 3 columns and keeps that count if the orientation check throws
     * IllegalStateException; otherwise it uses the portrait or landscape count. Example: a phone
     * in landscape gets 3 columns through setLayoutManager, and a tablet gets 3 in portrait and 4
     * in landscape.
     */
    private GridLayoutManager setLGridLayoutManager(int spanCountPortrait, int spanCountLandscape) {
        int spanCount = 3;
        try {
            if (DeviceAttributes.portrait(activity)) {
                spanCount = spanCountPortrait;
            } else {
                spanCount = spanCountLandscape;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return new GridLayoutManager(activity.getBaseContext(), spanCount);
    }

    /**
     * Tracks the first visible item only for feeds that use a GridLayoutManager on this device
     * type, matching the cases in onConfigurationChanged; the cast in the listener would fail on a
     * LinearLayoutManager.
     */
    private void setItemPositionOnScroll() {
        if (!isTablet) {
            switch (viewListType) {
                case RELATED:
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                            if (gridLayoutManager != null) {
                                // Updated on every scroll event, so the value always reflects the
                                // latest scroll position when the configuration changes.
                                itemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                            }
                        }
                    });
                    break;
            }
        } else {
            switch (viewListType) {
                case RELATED:
                case FAVORITES:
                case CATEGORY_BROCHURES:
                case DISTRIBUTOR_BROCHURES:
                case SEARCH_BROCHURES: {
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                            if (gridLayoutManager != null) {
                                itemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Phones get 2 columns in portrait and 3 in landscape; tablets get 3 and 4.
     */
    private void setLayoutManager() {
        if (!isTablet) {
            recyclerView.setLayoutManager(setLGridLayoutManager(2, 3));
        } else {
            recyclerView.setLayoutManager(setLGridLayoutManager(3, 4));
        }
    }

    /**
     * With fewer than two items there is nothing to sort, so the filter bar is hidden; zero items
     * also reset currentFilter to 0. Example: a count of 1 hides the bar but keeps the filter, and
     * a count of 5 shows it.
     */
    private void setFiltersListVisibility(int numItems) {
        if (numItems < 2) {
            lyListFilters.setVisibility(View.GONE);
            if (numItems < 1) {
                currentFilter = FILTER_POSITION_0;
            }
        } else if (numItems > 1) {
            lyListFilters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter hides the field of the same name. Filter 0 shows the unsorted copy held in the
     * field and records position 0 itself. Filters 1 to 3 sort the list passed in, which is the
     * one the adapter holds, in place and show it again; sortCollection records their position.
     */
    private void filtersListener(ArrayList<HashMap<String, ArrayList>> orgCollection) {
        rlFilter0.setOnClickListener(v -> {
            setFilterViewsFocus(FILTER_POSITION_0);
            this.currentFilter = FILTER_POSITION_0;
            setRecyclerView(this.orgCollection);
        });

        rlFilter1.setOnClickListener(v -> {
            setFilterViewsFocus(FILTER_POSITION_1);
            sortCollection(orgCollection, FILTER_POSITION_1);
            setRecyclerView(orgCollection);
        });

        rlFilter2.setOnClickListener(v -> {
            setFilterViewsFocus(FILTER_POSITION_2);
            sortCollection(orgCollection, FILTER_POSITION_2);
            setRecyclerView(orgCollection);
        });

        rlFilter3.setOnClickListener(v -> {
            setFilterViewsFocus(FILTER_POSITION_3);
            sortCollection(orgCollection, FILTER_POSITION_3);
            setRecyclerView(orgCollection);
        });
    }

    /**
     * Each filter layout must hold a TextView at child 0 and an ImageView marker at child 1. All
     * four are dimmed first, then only the chosen one gets its marker and the full text colour; a
     * position outside 0 to 3 leaves all four dimmed.
     */
    private void setFilterViewsFocus(int position) {
        ImageView ivFilter0 = (ImageView) rlFilter0.getChildAt(1);
        ImageView ivFilter1 = (ImageView) rlFilter1.getChildAt(1);
        ImageView ivFilter2 = (ImageView) rlFilter2.getChildAt(1);
        ImageView ivFilter3 = (ImageView) rlFilter3.getChildAt(1);
        TextView tvFilter0 = (TextView) rlFilter0.getChildAt(0);
        TextView tvFilter1 = (TextView) rlFilter1.getChildAt(0);
        TextView tvFilter2 = (TextView) rlFilter2.getChildAt(0);
        TextView tvFilter3 = (TextView) rlFilter3.getChildAt(0);
        Resources resources = getResources();

        ivFilter0.setVisibility(View.GONE);
        ivFilter1.setVisibility(View.GONE);
        ivFilter2.setVisibility(View.GONE);
        ivFilter3.setVisibility(View.GONE);

        tvFilter0.setTextColor(resources.getColor(R.color.textColorMediumGray));
        tvFilter1.setTextColor(resources.getColor(R.color.textColorMediumGray));
        tvFilter2.setTextColor(resources.getColor(R.color.textColorMediumGray));
        tvFilter3.setTextColor(resources.getColor(R.color.textColorMediumGray));

        switch (position) {
            case FILTER_POSITION_0:
                ivFilter0.setVisibility(View.VISIBLE);
                tvFilter0.setTextColor(resources.getColor(R.color.textColor));
                break;
            case FILTER_POSITION_1:
                ivFilter1.setVisibility(View.VISIBLE);
                tvFilter1.setTextColor(resources.getColor(R.color.textColor));
                break;
            case FILTER_POSITION_2:
                ivFilter2.setVisibility(View.VISIBLE);
                tvFilter2.setTextColor(resources.getColor(R.color.textColor));
                break;
            case FILTER_POSITION_3:
                ivFilter3.setVisibility(View.VISIBLE);
                tvFilter3.setTextColor(resources.getColor(R.color.textColor));
                break;
        }
    }

    /**
     * Compares rows by the first BrochureItem under their "brochures" key, so every row needs a
     * non-empty brochure list. A null list returns before currentFilter is recorded.
     */
    private void sortCollection(ArrayList<HashMap<String, ArrayList>> orgCollection, int position) {
        if (orgCollection == null) return;
        this.currentFilter = position;

        Collections.sort(orgCollection, (o1, o2) -> {
            BrochureItem brochureItem1 = (BrochureItem) o1.get("brochures").get(0);
            BrochureItem brochureItem2 = (BrochureItem) o2.get("brochures").get(0);
            int sort = 0;

            switch (position) {
                case FILTER_POSITION_0: {
                    break;
                }
                case FILTER_POSITION_1: {
                    String onlineFromTime2 = brochureItem2.getOnlineFrom();
                    String onlineFromTime1 = brochureItem1.getOnlineFrom();

                    // Compares the onlineFrom strings in reverse order, so the larger string comes
                    // first; for example, "b" sorts before "a".
                    sort = onlineFromTime2.compareTo(onlineFromTime1);
                    break;
                }
                case FILTER_POSITION_2: {
                    double distance1 = brochureItem1.getDistance();
                    double distance2 = brochureItem2.getDistance();

                    // Ascending distance: a brochure at 1.5 comes before one at 4.0.
                    sort = Double.compare(distance1, distance2);
                    break;
                }
                case FILTER_POSITION_3: {
                    // Lowercasing makes the order ignore case, so "alpha" comes before "Beta",
                    // whereas plain compareTo would put the uppercase "Beta" first.
                    String distributorName1 = brochureItem1.getDistributorName().toLowerCase();
                    String distributorName2 = brochureItem2.getDistributorName().toLowerCase();

                    sort = distributorName1.compareTo(distributorName2);
                    break;
                }
            }
            return sort;
        });
    }

    /**
     * Order matters: the bar visibility comes from numItems, the unsorted clone is saved for
     * filter 0, the listeners are wired, and only then is the remembered filter applied.
     * ArrayList.clone copies the list but shares the row maps.
     */
    private void doListFilters(ArrayList<HashMap<String, ArrayList>> recyclerViewObject) {
        setFiltersListVisibility(numItems);

        if (recyclerViewObject != null) {
            this.orgCollection = (ArrayList<HashMap<String, ArrayList>>) recyclerViewObject.clone();
        }

        filtersListener(recyclerViewObject);
        // Applying the remembered filter here lets a reload keep the sort the user last chose.
        sortCollection(recyclerViewObject, currentFilter);
    }
}
