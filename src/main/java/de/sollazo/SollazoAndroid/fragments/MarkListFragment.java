/*
 * Shows a saved list of marked brochure pages, grouped under distributor titles, and keeps it in
 * line with the server. The marks live in the static map mainMarkItems, keyed by brochure id. It
 * is loaded from markList.json, shared by the fragment, the background task, the adapter and a
 * broadcast receiver, and written back after each change. Each load runs GetMarkList: onPreExecute
 * reloads the map and collects distribution codes, the request runs in the background, and the
 * result passes through setItemValidation, which marks brochures valid or invalid, and then
 * setMarkListItems, which flattens the map into sorted rows for the adapter. Row taps toggle or
 * remove marks directly in the shared map.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.ActionTarget;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.JsonController;
import de.sollazo.SollazoAndroid.my_classes.MainMarkListItem;
import de.sollazo.SollazoAndroid.my_classes.MarkListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.WDate;
import de.sollazo.SollazoAndroid.my_classes.WEvents;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkListFragment  extends Fragment {
    private MarkListAdapter adapter;
    /**
     * Shared static state that stays null until GetMarkList.onPreExecute or the receiver loads it,
     * so setMarkListItems and setItemValidation must not run before that. Each write path saves it
     * to markList.json.
     */
    public static LinkedHashMap<Integer, MainMarkListItem> mainMarkItems;
    private Activity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout srlMarkList;
    private LinearLayout lyMessage, lyMarkListEmpty;
    private ProgressBar pbMessage;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Action for local broadcasts that tell the fragment to reload the marks from markList.json
     * and rebuild its rows.
     */
    public static String MARK_LIST_RECEIVER = "markListReceiver";

    public static MarkListFragment newInstance() {
        return new MarkListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mark_list, container, false);
        pbMessage = rootView.findViewById(R.id.pbMessageRetry);
        lyMessage = rootView.findViewById(R.id.lyMessageRetry);
        Button btnMessageRetry = rootView.findViewById(R.id.btnMessageRetry);
        lyMarkListEmpty = rootView.findViewById(R.id.lyMarkListEmpty);

        srlMarkList = rootView.findViewById(R.id.srlMarkList);
        recyclerView = rootView.findViewById(R.id.rvMarkList);
        activity = getActivity();

        // Passing null gives an adapter with zero rows, because getItemCount treats null items as
        // empty, so the list is attached before any data arrives.
        setAdapter(null);

        startAsyncTask();

        srlMarkList.setColorSchemeResources(R.color.colorPrimary);
        srlMarkList.setDistanceToTriggerSync(360);
        // A pull to refresh, the retry button and each view creation all start the same load
        // through startAsyncTask.
        srlMarkList.setOnRefreshListener(() -> startAsyncTask());
        btnMessageRetry.setOnClickListener(view -> startAsyncTask());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered once, together with the first adapter, and lives as long as
        // the fragment rather than its view, so it is removed here.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Flattens mainMarkItems into adapter rows. Each marked page becomes one MarkListItem that
     * copies its brochure, its validity and the page's selection flag. The rows are then sorted,
     * and a distributor name String is placed before each run of rows. Requires mainMarkItems to
     * be loaded. Example: pages from distributors "B", "a", "B" become ["a", page, "B", page,
     * page].
     */
    public static ArrayList<Object> setMarkListItems() {
        ArrayList<Object> markListItems = new ArrayList<>();
        // set MarkListItem list for the adapter
        ArrayList<MarkListItem> markList = new ArrayList<>();
        ArrayList<Integer> brochureIds = new ArrayList<Integer>(mainMarkItems.keySet());
        // Brochures and pages are walked from last inserted to first. Collections.sort is stable,
        // so rows that compare equal keep this order and the most recently added marks come first
        // within their group.
        for (int i = mainMarkItems.size() - 1; i >= 0; i--) {
            MainMarkListItem markListItem = mainMarkItems.get(brochureIds.get(i));
            // Each page key indexes both getPages() and getSelected(); the page number is the
            // value stored under that key.
            ArrayList<Integer> pageNums = new ArrayList<Integer>(markListItem.getPages().keySet());
            for (int j = markListItem.getPages().size() - 1; j >= 0; j--) {
                MarkListItem item = new MarkListItem();
                int key = pageNums.get(j);
                item.setPageNum(markListItem.getPages().get(key));
                item.setSelected(markListItem.getSelected().get(key));
                item.setBrochureItem(markListItem.getBrochureItem());
                item.setValid(markListItem.isValid());
                markList.add(item);
            }
        }
        // sort by distributor, then valid before invalid, then by selection
        Collections.sort(markList, (t1, t2) -> {
            // Names are lowercased before comparing, so "a" sorts before "B".
            int result = t1.getBrochureItem().getDistributorName().toLowerCase().
                    compareTo(t2.getBrochureItem().getDistributorName().toLowerCase());
            if (result == 0) {
                boolean validation1 = t1.isValid();
                boolean validation2 = t2.isValid();
                if (validation1 != validation2) {
                    result = validation1 ? -1 : 1;
                } else {
                    result = 0;
                }
            }
            if (result == 0) {
                boolean slct1 = t1.getSelected();
                boolean slct2 = t2.getSelected();
                // Unselected rows sort before selected ones: if only t2 is selected, t1 comes
                // first.
                if (slct1 != slct2) {
                    result = slct2 ? -1 : 1;
                } else {
                    result = 0;
                }
            }
            return result;
        });

        // insert a distributor title before each distributor's items
        String distributorTemp = "";
        // After sorting, rows of one distributor sit together, so a title is added only where the
        // name differs from the previous row's, which marks the start of each group.
        for (MarkListItem item: markList) {
            String distributorName = item.getBrochureItem().getDistributorName();
            if (!distributorName.equals(distributorTemp)) {
                markListItems.add(distributorName);
            }
            markListItems.add(item);
            distributorTemp = distributorName;
        }

        return markListItems;
    }

    /**
     * Shows the progress bar and hides the retry message, then reloads, validates and redraws
     * through the listener below.
     */
    private void startAsyncTask() {
        pbMessage.setVisibility(View.VISIBLE);
        lyMessage.setVisibility(View.GONE);
        GetMarkList getMarkList = new GetMarkList(activity);
        getMarkList.setOnListener(new GetMarkList.OnListeners() {
            @Override
            public void onGetList(JSONObject result) {
                srlMarkList.setRefreshing(false);
                pbMessage.setVisibility(View.GONE);
                // A missing or malformed "items" array is only logged. The rows are still built
                // from the map as onPreExecute loaded it, without any validity changes.
                try {
                    setItemValidation(result.getJSONArray("items"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<Object> markListItems = setMarkListItems();
                // The empty-state layout shows when no marked page remains, including after
                // expired brochures have been dropped.
                if (markListItems.isEmpty()) {
                    lyMarkListEmpty.setVisibility(View.VISIBLE);
                } else {
                    lyMarkListEmpty.setVisibility(View.GONE);
                }
                setAdapter(markListItems);
            }
            @Override
            public void onError() {
                srlMarkList.setRefreshing(false);
                pbMessage.setVisibility(View.GONE);
                lyMessage.setVisibility(View.VISIBLE);
                // On failure the list is cleared and only the retry message shows; the loaded map
                // itself is left unchanged.
                setAdapter(new ArrayList<Object>() {});
            }
        });
        getMarkList.execute();
    }

    /**
     * Compares the stored marks with the brochures the server returned for their distribution
     * codes. Every stored id starts in invalidIds. Each returned brochure whose id is stored
     * refreshes its BrochureItem, becomes valid, has its time reset to 0 and leaves the set. The
     * map is then saved to markList.json.
     */
    private void setItemValidation(JSONArray items) throws JSONException {
        Set<Integer> keys = mainMarkItems.keySet();
        HashMap<Integer, Integer> invalidIds = new HashMap<>();
        for (int i : keys) {
            invalidIds.put(i, i);
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject brochure = items.getJSONObject(i).getJSONObject("brochure");
            WObjects wObjects = new WObjects(brochure, activity);
            BrochureItem brochureItem = wObjects.getBrochureItem(brochure, ViewListFragment.AdFeed.DEFAULT);
            int id = Integer.valueOf(brochureItem.getId());
            if (mainMarkItems.containsKey(id)) {
                MainMarkListItem markListItem = mainMarkItems.get(id);
                markListItem.setBrochureItem(brochureItem);
                markListItem.setValid(true);
                markListItem.setTime(0);
                invalidIds.remove(id);
            }
        }
        // items no longer returned are marked invalid and dropped after two days
        for (int i: invalidIds.keySet()) {
            MainMarkListItem invalidMarkListItem = mainMarkItems.get(i);
            invalidMarkListItem.setValid(false);
            // A time of 0 means the item has not yet been seen as invalid. The first failed check
            // stamps the current time and later checks keep that stamp, so age is measured from
            // the first miss.
            if (invalidMarkListItem.getTime() == 0) {
                invalidMarkListItem.setTime(WDate.getCurrentTimeMillis());
            }
            // Removal happens on a later check, not on a timer: only once the current time passes
            // the stamp plus WDate.addMinutes(60*24*2).
            if (WDate.getCurrentTimeMillis() > invalidMarkListItem.getTime() + WDate.addMinutes(60*24*2)) {
                // The loop runs over invalidIds, a separate map, so removing entries from
                // mainMarkItems here does not disturb the iteration.
                mainMarkItems.remove(i);
            }
        }

        Gson gson = new Gson();
        // The map is saved whether or not anything changed, keeping the file in step with the new
        // validity flags and time stamps.
        String markListJson = gson.toJson(mainMarkItems);
        JsonController.saveData(activity, markListJson, "markList.json");
    }

    /**
     * The first call creates the adapter, its listeners, the receiver and the layout manager.
     * Later calls swap the rows and redraw; a view created again for the same fragment first
     * gets the layout manager and the kept adapter.
     */
    private void setAdapter(ArrayList<Object> markListItems) {
        if (adapter == null) {

            adapter = new MarkListAdapter(markListItems, activity);
            setAdapterListeners(adapter);

            setBroadcastReceiver();
        } else {
            adapter.setItems(markListItems);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The receiver reloads the map from markList.json and rebuilds the adapter rows. It does
     * nothing if the adapter or activity is missing.
     */
    private void setBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null && activity != null) {
                    mainMarkItems = getMainMarkItems(activity);
                    adapter.setItems(setMarkListItems());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
                new IntentFilter(MARK_LIST_RECEIVER));
    }

    private void setAdapterListeners(MarkListAdapter adapter) {
            // The adapter calls this after a removal leaves no rows; it only shows the empty-state
            // layout and does not start a reload.
            adapter.setOnListener(() -> lyMarkListEmpty.setVisibility(View.VISIBLE));
    }

    /**
     * Fetches current brochure data for the stored marks. It holds the activity weakly so a
     * pending task does not keep it alive, and reports to OnListeners from onPostExecute on the
     * main thread.
     */
    private static class GetMarkList extends AsyncTask<Void, Void, JSONObject> {
        private WeakReference<Activity> activity;
        private OnListeners onListeners;
        private String distributionCodes;

        public GetMarkList(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        protected void onPreExecute() {
            // Runs on the main thread, where the map is changed, so getDistributionCodes reads
            // the freshly loaded map while no removal can change it.
            mainMarkItems = getMainMarkItems(activity.get());
            distributionCodes = getDistributionCodes();
        }

        /**
         * Runs off the main thread, passing the comma-separated codes built in onPreExecute to the
         * API client and returning its JSON unchanged.
         */
        protected JSONObject doInBackground(Void... nothing) {
            APIClient client = new APIClient(null, activity.get());
            return client.getBrochureListIds(distributionCodes);
        }

        /**
         * Returns silently when the activity is gone or no listener is set. Only a non-null result
         * whose "success" is true reaches onGetList. A false flag, a null result or a missing
         * "success" key, which throws JSONException, goes to onError.
         */
        protected void onPostExecute(JSONObject result) {
            try {
                if (activity.get() == null) {
                    return;
                }
                if (onListeners == null) {
                    return;
                }
                if (result != null && result.getBoolean("success")) {
                    if (onListeners != null) {
                        onListeners.onGetList(result);
                    }
                } else {
                    onListeners.onError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onListeners.onError();
            }
        }

        /**
         * Joins the distribution codes of the stored brochures with commas and skips null codes.
         * The comma depends on the builder's length, so a skipped code leaves no gap. Example:
         * codes "A", null, "C" give "A,C"; an empty map gives "".
         */
        private String getDistributionCodes() {
            Set<Integer> keys = mainMarkItems.keySet();
            StringBuilder distributionCodes = new StringBuilder();
            for (int key : keys) {
                MainMarkListItem item = mainMarkItems.get(key);
                BrochureItem brochureItem = item.getBrochureItem();
                String comma = distributionCodes.length() > 0 ? "," : "";
                if (brochureItem.getDistributionCode() != null) {
                    distributionCodes.append(comma).append(brochureItem.getDistributionCode());
                }
            }
            return distributionCodes.toString();
        }

        public void setOnListener(OnListeners onListeners) {
            this.onListeners = onListeners;
        }

        public interface OnListeners {
            void onGetList(JSONObject result);
            void onError();
        }
    }

    /**
     * Shows the flat row list, in which a String is a distributor title and a MarkListItem is a
     * page row. Selection and removal change the shared mainMarkItems and then rebuild items from
     * it.
     */
    private static class MarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Object> items;
        private Context context;
        private Activity activity;
        private final int TITLE_VIEW = 1, BROCHURE_VIEW = 2;
        private OnListeners onListener;

        public MarkListAdapter(ArrayList<Object> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is kept for binding. RecyclerView creates a holder before it
            // binds one, so context is set by the time createBrochureView uses it.
            context = parent.getContext();
            RecyclerView.ViewHolder holder = null;
            View view;

            switch (viewType) {
                case TITLE_VIEW:
                    view = LayoutInflater.from(context).inflate(R.layout.mark_list_title_item,
                            parent, false);
                    holder = new TitleViewHolder(view);
                    break;
                case BROCHURE_VIEW:
                    view = LayoutInflater.from(context).inflate(R.layout.mark_list_brochure_item,
                            parent, false);
                    holder = new BrochureViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch(viewType) {
                case TITLE_VIEW:
                    createTitleView((TitleViewHolder) holder, position);
                    break;
                case BROCHURE_VIEW:
                    createBrochureView((BrochureViewHolder) holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof String) {
                return TITLE_VIEW;
            } else if (items.get(position) instanceof MarkListItem) {
                return BROCHURE_VIEW;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        public interface OnListeners {
            void onListEmpty();
        }

        public static class BrochureViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lyMarkListContainer;
            public RelativeLayout rlMarkListCheckContainer;
            public View vMarkListDot;
            public ImageView ivMarkListCheck, ivMarkList, ivMarkListRemove;
            public TextView tvMarkListTitle, tvMarkListDate, tvMarkListValid, tvMarkListInvalid;

            public BrochureViewHolder(View v) {
                super(v);
                lyMarkListContainer = v.findViewById(R.id.lyMarkListContainer);
                rlMarkListCheckContainer = v.findViewById(R.id.rlMarkListCheckContainer);
                vMarkListDot = v.findViewById(R.id.vMarkListDot);
                ivMarkListCheck = v.findViewById(R.id.ivMarkListCheck);
                ivMarkList = v.findViewById(R.id.ivMarkList);
                tvMarkListTitle = v.findViewById(R.id.tvMarkListTitle);
                tvMarkListDate = v.findViewById(R.id.tvMarkListDate);
                tvMarkListValid = v.findViewById(R.id.tvMarkListValid);
                ivMarkListRemove = v.findViewById(R.id.ivMarkListRemove);
                tvMarkListInvalid = v.findViewById(R.id.tvMarkListInvalid);
            }
        }

        public static class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tvMarkListTitle;

            public TitleViewHolder(View v) {
                super(v);
                tvMarkListTitle = v.findViewById(R.id.tvMarkListTitle);
            }
        }

        public void setOnListener(OnListeners onListener) {
            this.onListener = onListener;
        }

        /**
         * Replaces only the list reference; callers follow it with notifyDataSetChanged so the
         * rows redraw.
         */
        public void setItems(ArrayList<Object> items) {
            this.items = items;
        }

        private void createTitleView(TitleViewHolder holder, int position) {
            String distributor = (String) items.get(position);
            holder.tvMarkListTitle.setText(distributor);
        }

        /**
         * Binds one page row and looks up its parent MainMarkListItem by brochure id for the
         * selection and remove handlers. Holders are reused, so most listeners and styles are set
         * in both branches.
         */
        private void createBrochureView(BrochureViewHolder holder, int position) {
            MarkListItem item = (MarkListItem) items.get(position);
            BrochureItem brochureItem = item.getBrochureItem();
            int brochureId = Integer.valueOf(brochureItem.getId());
            MainMarkListItem mainMarkListItem = mainMarkItems.get(brochureId);

            // Only valid rows open the brochure viewer, starting at this row's page. Invalid rows
            // clear any listener a recycled holder still carries.
            if (item.isValid()) {
                holder.lyMarkListContainer.setOnClickListener(view -> {
                    WEvents wEvent = new WEvents(context, ViewListFragment.AdFeed.DEFAULT);
                    brochureItem.setNumPageFromSearch(item.getPageNum());
                    wEvent.event(ActionTarget.Actions.BROCHURE_VIEWER.getValue(), brochureItem);
                });
            } else {
                holder.lyMarkListContainer.setOnClickListener(null);
            }

            if (!item.getSelected()) {
                holder.vMarkListDot.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.dot_shape));
                holder.ivMarkListCheck.setVisibility(View.GONE);
            } else {
                holder.ivMarkListCheck.setVisibility(View.VISIBLE);
            }
            if (item.isValid()) {
                // Toggling restyles the row at once and writes the new flag into the parent's
                // selection map under the page number. It then saves markList.json and rebuilds
                // and re-sorts the rows, so a newly selected row moves behind its distributor's
                // unselected rows.
                holder.rlMarkListCheckContainer.setOnClickListener(view -> {
                    if (item.getSelected()) {
                        holder.vMarkListDot.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.dot_shape));
                        holder.ivMarkListCheck.setVisibility(View.GONE);
                        holder.ivMarkList.setAlpha(1f);
                        holder.tvMarkListTitle.setTextColor(ContextCompat
                                .getColor(context, R.color.textColor));
                        holder.tvMarkListDate.setTextColor(ContextCompat
                                .getColor(context, R.color.textColor));
                        holder.tvMarkListValid.setTextColor(ContextCompat
                                .getColor(context, R.color.textColorLightGray));
                        item.setSelected(false);
                    } else {
                        holder.ivMarkListCheck.setVisibility(View.VISIBLE);
                        holder.ivMarkList.setAlpha(0.2f);
                        holder.tvMarkListTitle.setTextColor(ContextCompat
                                .getColor(context, R.color.grayLight));
                        holder.tvMarkListDate.setTextColor(ContextCompat
                                .getColor(context, R.color.grayLight));
                        holder.tvMarkListValid.setTextColor(ContextCompat
                                .getColor(context, R.color.grayLight));
                        item.setSelected(true);
                    }

                    mainMarkListItem.getSelected().put(item.getPageNum(), item.getSelected());
                    JsonController.saveData(context, new Gson().toJson(mainMarkItems),
                            "markList.json");

                    setItems(setMarkListItems());
                    notifyDataSetChanged();
                });
            } else {
                holder.rlMarkListCheckContainer.setOnClickListener(null);
            }

            URLUtilities urlUtilities = new URLUtilities(activity);

            // Invalid rows fade the check control. The page image is fully opaque only when the
            // row is valid and unselected.
            if (!item.isValid()) {
                holder.rlMarkListCheckContainer.setAlpha(0.2f);
            } else {
                holder.rlMarkListCheckContainer.setAlpha(1f);
            }
            if (item.isValid() && !item.getSelected()) {
                holder.ivMarkList.setAlpha(1f);
            } else {
                holder.ivMarkList.setAlpha(0.2f);
            }

            // Tablets request a 200 dp image and size the view to 170 dp square. Other devices
            // request 108 dp and keep the layout's size.
            boolean isTablet = DeviceAttributes.isTablet(context);
            int dpImg = 108;
            if (isTablet) dpImg = 200;
            String sizeString = urlUtilities.getBrochureListImgSize(dpImg, false);

            if (isTablet) {
                DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
                int imgSize = deviceAttributes.pxFromDp(170);
                holder.ivMarkList.getLayoutParams().width = imgSize;
                holder.ivMarkList.getLayoutParams().height = imgSize;
            }

            Picasso.with(context)
                    .load(urlUtilities.setImgUrl(brochureItem.getPageImageURL(),
                            sizeString, item.getPageNum()))
                    .into(holder.ivMarkList);

            // The same valid-and-unselected test used for the image picks normal or light gray
            // text for the title, date and validity lines.
            if (item.isValid() && !item.getSelected()) {
                holder.tvMarkListTitle.setTextColor(ContextCompat
                        .getColor(context, R.color.textColor));
            } else {
                holder.tvMarkListTitle.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
            }
            holder.tvMarkListTitle.setText(brochureItem.getTitle());

            if (item.isValid() && !item.getSelected()) {
                holder.tvMarkListDate.setTextColor(ContextCompat
                        .getColor(context, R.color.textColor));
            } else {
                holder.tvMarkListDate.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
            }
            holder.tvMarkListDate.setText(context.getString(R.string.mark_list_page,
                    String.valueOf(item.getPageNum())));

            if (item.isValid() && !item.getSelected()) {
                holder.tvMarkListValid.setTextColor(ContextCompat
                        .getColor(context, R.color.textColorMediumGray));
            } else {
                holder.tvMarkListValid.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
            }
            holder.tvMarkListValid.setText(brochureItem.getValidToText());

            if (!item.isValid()) {
                holder.tvMarkListInvalid.setVisibility(View.VISIBLE);
                holder.tvMarkListInvalid.setTextColor(ContextCompat
                        .getColor(context, R.color.textColorLightGray));
            } else {
                holder.tvMarkListInvalid.setVisibility(View.GONE);
            }

            // Removal drops this page from its brochure, and drops the whole brochure once it has
            // no pages left. It then saves markList.json, rebuilds the rows from the map and calls
            // onListEmpty if nothing remains. position is the one captured at bind time.
            holder.ivMarkListRemove.setOnClickListener(view -> {
                items.remove(position);
                mainMarkListItem.getPages().remove(item.getPageNum());
                if (mainMarkListItem.getPages().isEmpty()) {
                    mainMarkItems.remove(brochureId);
                }
                JsonController.saveData(context, new Gson().toJson(mainMarkItems),
                        "markList.json");

                setItems(setMarkListItems());
                notifyDataSetChanged();

                if (items.isEmpty()) {
                    if (onListener != null) {
                        onListener.onListEmpty();
                    }
                }
            });
        }
    }

    /**
     * Reads markList.json and parses it into an insertion-ordered map keyed by brochure id. When
     * Gson yields null, as it does for empty input, an empty map is returned instead, so callers
     * never get null.
     */
    private static LinkedHashMap<Integer, MainMarkListItem> getMainMarkItems(Context context) {
        Gson gson = new Gson();
        String markListJson = JsonController.getData(context, "markList.json");
        Type markItemsType =
                new TypeToken<LinkedHashMap<Integer, MainMarkListItem>>() {}.getType();
        LinkedHashMap<Integer, MainMarkListItem> mainMarkItems = gson.fromJson(markListJson, markItemsType);
        if (mainMarkItems == null) {
            mainMarkItems = new LinkedHashMap<>();
        }
        return mainMarkItems;
    }

}
