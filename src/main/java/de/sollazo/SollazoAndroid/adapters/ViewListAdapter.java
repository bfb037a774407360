/*
 * Builds a mixed feed in a RecyclerView where each row is a map of named lists, and the first
 * ExtrasItem under "extras" picks the row's view type. onCreateViewHolder inflates a layout for
 * that type, and onBindViewHolder passes the holder to a create method that fills brochure lists,
 * single brochures, banners, a banner slider or store details. The slider keeps adapter-level
 * state (pager, page count, current page, timer and flags) that is shared by the timer task, the
 * page listener and the rotation callback. Auto-sliding starts once the first slide image reports
 * loaded, restarts after every page change, and hands each new timer to OnSlideBannerCreated.
 * Favourite deletion runs as a background request that swaps a progress bar and an icon while it
 * runs.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TabStopSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.fragments.MapFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.ActionTarget;
import de.sollazo.SollazoAndroid.my_classes.BannerSliderItems;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.ExtrasItem;
import de.sollazo.SollazoAndroid.my_classes.FixedSpeedScroller;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.NumberUtilities;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.Utils;
import de.sollazo.SollazoAndroid.my_classes.WBrochuresWidget;
import de.sollazo.SollazoAndroid.my_classes.WEvents;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's holder class depends on the WObjects type and, for brochures, on device class and
 * origin, so onCreateViewHolder and onBindViewHolder must apply the same rules or the casts in
 * onBindViewHolder fail.
 */
public class ViewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Seconds between automatic slider page changes, and also the delay before the first change
     * after the timer is started or restarted.
     */
    public static final int BANNER_TIMING = 6;
    /**
     * One map per row; the keys read here are "extras", "brochures", "data", "bannerViews" and
     * "storeDetails", and getItemViewType expects every row to carry an ExtrasItem at index 0 of
     * "extras".
     */
    public ArrayList<HashMap<String, ArrayList>> objects;
    private FragmentActivity activity;
    private Context context;
    private FragmentManager fm;
    private DeviceAttributes deviceAttributes;
    /**
     * Set after the store map fragment is added, so later binds of a store details row never add a
     * second map fragment.
     */
    private boolean addMapFragmentOnce=false;
    /**
     * Not the full screen width: getScreenWidth stores the screen size divided by 2.7 once at
     * construction, and vertical brochure images use it for both sides.
     */
    private int screenWidth;
    private ViewListFragment.AdFeed origin;
    private WIntent wIntent;
    private boolean isTablet;
    private HorizontalBannerSliderAdapter adapter;
    private OnSlideBannerCreated onSlideBannerCreated;
    /**
     * The timer currently driving the slider; slidePage replaces it and the page listener cancels
     * it before starting a new one.
     */
    private Timer timer;
    /**
     * Last selected slider page, kept so that the page can be restored after onRotation sets the
     * adapter again.
     */
    private int currentSlidePage=0;
    /**
     * Ensures the auto-slide timer is started by the first loaded image only, once for the whole
     * adapter.
     */
    private boolean once=false;
    /**
     * Slide image width in px, derived from banner height times image ratio; the padding math in
     * getSlideImgOffset and fixExtremeSpaces uses it.
     */
    private double slideImgWidth=0.0;
    /**
     * True while the slider is styled for landscape; onRotation compares it with the new
     * orientation so it restyles only on a real change.
     */
    private boolean slideRotationOnce=false;
    /**
     * Page margin in px between slider pages on tablets or in landscape.
     */
    private final int SLIDE_IMG_MARGIN=5;
    /**
     * Slider state is held per adapter, not per holder, so it describes only the most recently
     * bound slider row.
     */
    private MyViewPager vp;
    private int numBannerPager;
    private APIClient apiClient;


    /**
     * The activity serves as both host and context; screenWidth is computed last because
     * getScreenWidth reads the deviceAttributes set just before it.
     */
    public ViewListAdapter(ArrayList<HashMap<String, ArrayList>> objects,
                           FragmentActivity activity,
                           ViewListFragment.AdFeed origin,
                           FragmentManager fm) {
        this.objects = objects;
        this.activity = activity;
        this.context = activity;
        this.origin = origin;
        wIntent=new WIntent(this.activity);
        apiClient=new APIClient(null, this.activity);
        isTablet = DeviceAttributes.isTablet(this.context);
        this.fm = fm;
        deviceAttributes = new DeviceAttributes(this.activity);
        screenWidth = getScreenWidth(); //image width and height
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Unknown type numbers fall back to DEFAULT; DEFAULT has no case below, so no layout is
        // inflated for it.
        WObjects.Types type = WObjects.Types.fromInt(viewType);
        if(type==null)
            type=WObjects.Types.DEFAULT;
        View view;
        switch (type) {
            case HORIZONTAL_BROCHURE_LIST:
            case HORIZONTAL_BROCHURE_LIST_LARGE:
            case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_brochure_item, parent, false);
                vh = new ViewHolderHorizontalBrochure(view);
                break;
            case BROCHURE_VIEW:
                // Phones show single brochures as vertical list cards, while tablets and the
                // "related" feed show them as gallery cells.
                if (!isTablet && origin != ViewListFragment.AdFeed.RELATED) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_brochure_item, parent, false);
                    vh = new ViewHolderVerticalBrochure(view);
                }else {
                    view=LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_brochure_item, parent, false);
                    vh=new ViewHolderGalleryBrochure(view);
                }
                break;
            case BANNER_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
                vh = new ViewHolderBanner(view);
                break;
            case HORIZONTAL_BANNER_SLIDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_slide_item, parent, false);
                vh = new ViewHolderBannerSlider(view);
                break;
            case STORE_DETAILS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_details_item, parent, false);
                vh = new ViewHolderStoreDetails(view);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the type from the holder rather than recomputing it, so binding matches the holder
        // created for that type.
        WObjects.Types type = WObjects.Types.fromInt(holder.getItemViewType());
        if(type==null)
            type=WObjects.Types.DEFAULT;
        switch (type) {

            case HORIZONTAL_BROCHURE_LIST:
            case HORIZONTAL_BROCHURE_LIST_LARGE:
            case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                createHorizontalBrochureView((ViewHolderHorizontalBrochure) holder, type, position);
                break;
            case BROCHURE_VIEW:
                if (!isTablet && origin != ViewListFragment.AdFeed.RELATED) {
                    createVerticalBrochureView((ViewHolderVerticalBrochure) holder, position);
                }else{
                    createGridBrochureView((ViewHolderGalleryBrochure)holder, position);
                }
                break;
            case BANNER_VIEW:
                createBannerView((ViewHolderBanner) holder, position);
                break;
            case HORIZONTAL_BANNER_SLIDER:
                createBannerSlider((ViewHolderBannerSlider) holder, position);
                break;
            case STORE_DETAILS:
                createStoreDetailsView((ViewHolderStoreDetails) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With no data the list is empty; getItemViewType then returns -1, which never happens in
        // practice because no positions exist.
        if (objects != null) {
            return objects.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (objects != null) {
            // Throws if a row lacks an "extras" list or its first element is not an ExtrasItem.
            return ((ExtrasItem) objects.get(position).get("extras").get(0)).getViewType();
        }

        return -1;
    }

    public void setOnSlideBannerCreated(OnSlideBannerCreated onSlideBannerCreated) {
        this.onSlideBannerCreated = onSlideBannerCreated;
    }

    /**
     * Converts seconds to milliseconds and schedules the task to run first after one interval and
     * then repeatedly; with BANNER_TIMING 6 the pager advances every 6000 ms.
     * setOnSlideBannerCreated must have been called beforehand, since the new timer and pager are
     * handed to that listener on every call, including restarts from the page listener.
     */
    public void slidePage(int secondInterval, MyViewPager vp) {
        int milis = secondInterval * 1000;
        timer = new Timer();
        SlidePageTask slidePageTask = new SlidePageTask(vp);
        slidePageTask.vp = vp;
        timer.schedule(slidePageTask, milis, milis);
        onSlideBannerCreated.onCreated(timer, vp);
    }

    private void createHorizontalBrochureView(ViewHolderHorizontalBrochure holder,
                                              WObjects.Types type, final int position) {

        // A fresh DeviceAttributes is created here; it shadows the field for the rest of this
        // method.
        DeviceAttributes deviceAttributes = new DeviceAttributes(this.activity);
        ArrayList<ExtrasItem> extrasItems = objects.get(position).get("extras");
        final ExtrasItem extrasItem = extrasItems.get(0);

        int itemWidth=0;
        // Default spacing between cells; the tablet branch below overrides it with 15dp.
        int itemMargin=deviceAttributes.pxFromDp(12);

        //must stay in first
        if(origin==ViewListFragment.AdFeed.STORE_BROCHURES){
            holder.lyBrochureTitleContainer.setVisibility(View.GONE);

            // For store brochure lists an empty row shows the "no content" message and returns
            // before any sizing or widget building.
            ArrayList<BrochureItem> brochureItems=objects.get(position).get("brochures");
            if(brochureItems.size()==0){
                holder.tvMessageNoContent.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
                return;
            }

        }

        // Tablets get a taller 60dp title bar, 28sp title text and wider 15dp cell spacing.
        if (isTablet) {
            holder.lyBrochureTitleContainer.getLayoutParams().height = deviceAttributes.pxFromDp(60);
            if(extrasItem.getTitle()!=null) holder.tvTitle.setTextSize(28f);
            itemMargin=deviceAttributes.pxFromDp(15);
        }

        if (!isTablet) {
            // Phones whose first screen dimension is between 481 and 720 px get 19sp titles; the
            // check after it applies 16sp at 480 px or less to any device class.
            if (deviceAttributes.getPXScreenSizes()[0] <= 720 && deviceAttributes.getPXScreenSizes()[0] > 480) {
                if(extrasItem.getTitle()!=null) holder.tvTitle.setTextSize(19f);
                itemMargin=deviceAttributes.pxFromDp(12);
            }
        }
        if (deviceAttributes.getPXScreenSizes()[0] <= 480) {
            if(extrasItem.getTitle()!=null) holder.tvTitle.setTextSize(16f);
        }
        if(extrasItem.getTitle()!=null) holder.tvTitle.setText(extrasItem.getTitle());
        // The "more" button opens a brochure list using the row's title and API URL, and is wired
        // only when the row has more text.
        if(extrasItem.getMoreText()!=null) holder.flMoreContainer.setOnClickListener(view -> {
            if(wIntent!=null)wIntent.moreBrochures(
                    extrasItem.getTitle(),
                    extrasItem.getMoreApiURL());
        });
        switch (type){
            case HORIZONTAL_BROCHURE_LIST:
                //dynamic brochure cell size
                itemWidth=getSquareImgSize(deviceAttributes);
                break;
            case HORIZONTAL_BROCHURE_LIST_LARGE:
                itemWidth=getSquareImgSize(deviceAttributes)+deviceAttributes.pxFromDp(100);
                break;
            case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                itemWidth=getSquareImgSize(deviceAttributes);
                break;
        }
        // The nested horizontal RecyclerView is filled by the widget from the whole row map rather
        // than only the brochure list.
        new WBrochuresWidget.Build(holder.recyclerView)
                .setActivity(activity)
                .setOrigin(origin)
                .setItems(objects.get(position))
                .setItemWidth(itemWidth)
                .setImgHeight(itemWidth)
                .setItemMarginRight(itemMargin)
                .make();

    }

    private void createGridBrochureView(ViewHolderGalleryBrochure holder, int position){
        // A gallery row carries exactly the brochure it shows at index 0 of "brochures".
        final BrochureItem item=(BrochureItem) objects.get(position).get("brochures").get(0);

        //customization for module "related"
        if(origin==ViewListFragment.AdFeed.RELATED){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(),R.color.catalogBackground));
            holder.tvName.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.related_title_color));
            holder.tvDate.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.related_date_color));
            holder.tvDistance.setTextColor(ContextCompat.getColor(activity.getBaseContext(),R.color.related_distance_color));
        }

        // Banderole code 1 shows the "new" ribbon, 2 shows the "top" ribbon and 0 hides and clears
        // it.
        switch (item.getBanderole()){
            case 1:
                holder.tvBanderole.setVisibility(View.VISIBLE);
                holder.tvBanderole.setBackgroundColor(ContextCompat.getColor(activity,R.color.banderole_new));
                holder.tvBanderole.setText(R.string.banderole_new);
                break;
            case 2:
                holder.tvBanderole.setVisibility(View.VISIBLE);
                holder.tvBanderole.setBackgroundColor(ContextCompat.getColor(activity,R.color.banderole_top));
                holder.tvBanderole.setText(R.string.banderole_top);
                break;
            case 0:
                holder.tvBanderole.setVisibility(View.GONE);
                holder.tvBanderole.setText("");
                break;
        }

        if(holder.ivBrochurePage!=null){
            // Only the image height is forced, to the square size of 150dp on phones or 230dp on
            // tablets.
            holder.ivBrochurePage.getLayoutParams().height = getSquareImgSize(deviceAttributes);
            Picasso.with(context).load(item.getCoverImageURL()).into(holder.ivBrochurePage);
        }
        if(holder.tvName!=null){
            holder.tvName.setText(item.getDistributorName());
        }
        // Distance is left blank when not positive, and always in store brochure lists, where the
        // distance to that store is not meaningful per item.
        if(item.getDistance()>0 && origin!=ViewListFragment.AdFeed.STORE_BROCHURES){
            String distance = NumberUtilities.replacePoints(item.getDistance()) + " km";
            holder.tvDistance.setText(distance);
        }else{
            holder.tvDistance.setText("");
        }
        if (holder.tvDate != null) {
            holder.tvDate.setText(item.getValidToText());

            if (new DeviceAttributes(activity).getPXScreenSizes()[0] <= 480) {
                // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX so it is
                // not scaled a second time.
                float textSize = activity.getResources().getDimension(R.dimen.brochures_hor_list_smallDateTextSize);
                holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        //delete button for 'module-favorites'
        if(origin== ViewListFragment.AdFeed.FAVORITES){
            holder.flDeleteContainer.setVisibility(View.VISIBLE);
            // deleteFavorite expects the progress bar first and the icon second in the array.
            holder.flDeleteContainer.setOnClickListener(view ->
                    deleteFavorite(item, new View[]{
                            holder.pbDeleteFavoriteIcon, holder.ivBrochureDelete
                    }));
        }

        // Tapping the cell dispatches the brochure's action target through WEvents with this
        // feed's origin.
        holder.lyItem.setOnClickListener(view -> new WEvents(activity, origin)
                    .event(item.getActionTarget(), item));
    }

    private void createVerticalBrochureView(ViewHolderVerticalBrochure holder, final int position) {
        final BrochureItem item = (BrochureItem) objects.get(position).get("brochures").get(0);
        // Width and height both equal the screenWidth field, so the cover is a square of, for
        // example, 400 px on a 1080 px screen (1080 / 2.7).
        HashMap<String, Integer> dimensions = getAdaptedImgSizes();

        ViewGroup.LayoutParams ivBrochureParam = holder.ivBrochure.getLayoutParams();
        ivBrochureParam.width = dimensions.get("width");
        ivBrochureParam.height = dimensions.get("height");

        URLUtilities urlUtilities=new URLUtilities(activity);
        // The image size string is chosen from the width in dp, so the requested image matches the
        // displayed size rather than the pixel count.
        String imgSize=urlUtilities.getBrochureListImgSize(deviceAttributes.dpFromPx(ivBrochureParam.width),true);
        String imgUrl;

        // A page number above zero comes from a search hit and shows that page instead of the
        // cover.
        int numPage=item.getNumPageFromSearch();
        if(numPage==0){
            imgUrl=urlUtilities.setImgUrl(item.getCoverBasicImgURL(), imgSize);
        }else{
            imgUrl=urlUtilities.setImgUrl(item.getPageImageURL(), imgSize, numPage);
        }
        Picasso.with(context).load(imgUrl).into(holder.ivBrochure);

        if (item.getDistributorName() != null) {
            holder.tvTitle.setText(item.getDistributorName());
        }

        if (item.getTitle() != null) {
            holder.tvDescription.setText(item.getTitle());
        }

        if (item.getValidToText() != null) {
            holder.tvDate.setText(item.getValidToText());
        }

        // Same distance rule as the gallery cell: positive distances only, and never in store
        // brochure lists.
        if(item.getDistance()>0 && origin!=ViewListFragment.AdFeed.STORE_BROCHURES){
            String distance = NumberUtilities.replacePoints(item.getDistance()) + " km";
            holder.tvDistance.setText(distance);
        }else{
            holder.tvDistance.setText("");
        }

        // Same banderole codes as the gallery cell: 1 new, 2 top, 0 hidden.
        switch (item.getBanderole()){
            case 1:
                holder.tvBanderole.setVisibility(View.VISIBLE);
                holder.tvBanderole.setBackgroundColor(ContextCompat.getColor(activity,R.color.banderole_new));
                holder.tvBanderole.setText(R.string.banderole_new);
                break;
            case 2:
                holder.tvBanderole.setVisibility(View.VISIBLE);
                holder.tvBanderole.setBackgroundColor(ContextCompat.getColor(activity,R.color.banderole_top));
                holder.tvBanderole.setText(R.string.banderole_top);
                break;
            case 0:
                holder.tvBanderole.setVisibility(View.GONE);
                holder.tvBanderole.setText("");
                break;
        }

        holder.rlMainContainer.setOnClickListener(view ->
                new WEvents(activity, origin).event(item.getActionTarget(), item));


        //delete event 'module favorites'
        if (origin == ViewListFragment.AdFeed.FAVORITES) {
            //delete button 'module-favorites'
            holder.flDeleteItemContainer.setVisibility(View.VISIBLE);
            // The progress bar comes first and the icon second, matching how deleteFavorite
            // indexes the array.
            holder.flDeleteItemContainer.setOnClickListener(view -> deleteFavorite(item, new View[]{
                    holder.pbDeleteItem, holder.ivDeleteItem
            }));
        }
    }

    private void createStoreDetailsView(ViewHolderStoreDetails holder, final int position) {
        // A store details row carries one StoresInfoListItem under "storeDetails".
        StoresInfoListItem storesInfo = (StoresInfoListItem) objects.get(position).get("storeDetails").get(0);
        Picasso.with(activity).load(storesInfo.getLogoUrl()).into(holder.ivLogo);
        // The distance is shown as given by the item, unlike brochure rows, which pass it through
        // NumberUtilities.replacePoints.
        String distance = storesInfo.getDistance() + " km";
        String completeAddress = storesInfo.getStreet() + "\n" + storesInfo.getZip() + " " + storesInfo.getCity();

        holder.tvStoreDetailsName.setText(storesInfo.getStoreName());
        holder.tvStoreDetailsDistance.setText(distance);
        holder.tvStoreDetailsAddress.setText(completeAddress);
        // On tablets the map container is fixed at 600 px high.
        if(isTablet) holder.flStoreMap.getLayoutParams().height = 600;

        // The map is hidden on devices matched by Utils.checkForBlockedDevices and when play
        // services are unavailable; otherwise it is added only on the first bind.
        if (!Utils.checkForBlockedDevices(Build.DEVICE)) {
            if (!addMapFragmentOnce) {
                if(DeviceAttributes.isGooglePlayServicesAvailable(activity, true)) {
                    // The container frame receives the storeMap id so the fragment transaction can
                    // target it. commit only schedules the transaction, so the frame added to
                    // flStoreMap after the commit is already in the view tree when the transaction
                    // runs.
                    FrameLayout frameLayout = new FrameLayout(activity.getBaseContext());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    frameLayout.setId(R.id.storeMap);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(frameLayout.getId(), MapFragment.newInstance("storeDetails", new String[]{
                                            storesInfo.getLat(),
                                    storesInfo.getLng(),
                                    storesInfo.getMarkerUrl()})
                                    , "storeDetailsMap")
                            .commit();
                    holder.flStoreMap.addView(frameLayout, layoutParams);
                    addMapFragmentOnce = true;
                }else{
                    //hide map
                    holder.flStoreMap.setVisibility(View.GONE);
                }
            }
        }else{
            holder.flStoreMap.setVisibility(View.GONE);
        }

        // The route button hands the store coordinates to WIntent.routeMap.
        holder.tvRouteMap.setOnClickListener(view -> {
            wIntent.routeMap(storesInfo.getLat(), storesInfo.getLng());
        });

        if (storesInfo.getOpeningHours() != null) {
            StringBuilder strOpeningHours = new StringBuilder();
            holder.lyOpenHoursContainer.setVisibility(View.VISIBLE);

            TextView openHours = holder.tvOpenHours;
            String[] days = new String[]{activity.getString(R.string.monday), activity.getString(R.string.tuesday), activity.getString(R.string.wednesday),
                    activity.getString(R.string.thursday), activity.getString(R.string.friday), activity.getString(R.string.saturday), activity.getString(R.string.sunday)};
            // JSON keys for the days, in the same order as the localized day names above, so index
            // i pairs a key with its label.
            String[] daysApi = new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
            // The loop runs once per key in the opening hours object and reads keys by position in
            // daysApi, Monday first.
            int len = storesInfo.getOpeningHours().length();
            String end = "\n";
            String fromMorning = "";
            String toMorning = "";
            String fromEvening = "";
            String toEvening = "";

            for (int i = 0; i < len; i++) {
                //hours of the previous day must not be carried over
                fromMorning = "";
                toMorning = "";
                fromEvening = "";
                toEvening = "";
                try {
                    // Each day holds an array of [from, to] pairs: the first pair is the morning
                    // range and the optional second pair the evening range. A missing second pair
                    // throws and leaves the evening parts empty; for example
                    // [["08:00","12:00"],["14:00","18:00"]] gives "Monday\t08:00 - 12:00 / 14:00 -
                    // 18:00".
                    JSONArray jsonArray = storesInfo.getOpeningHours().getJSONArray(daysApi[i]);
                    fromMorning = jsonArray.getJSONArray(0).getString(0);
                    toMorning = jsonArray.getJSONArray(0).getString(1);
                    jsonArray.getJSONArray(1);
                    fromEvening = " / " + jsonArray.getJSONArray(1).getString(0);
                    toEvening = " - " + jsonArray.getJSONArray(1).getString(1);
                } catch (JSONException e) {
                }
                //to not insert line jump for last item
                if (i == (len - 1)) end = "";
                strOpeningHours.append(days[i]).append("\t").append(fromMorning).append(" - ").append(toMorning).append(fromEvening).append(toEvening).append(end);
            }
            // A tab stop at 100 px over the whole text lines up the hours after each day name.
            SpannableStringBuilder ssb = new SpannableStringBuilder(strOpeningHours.toString());
            ssb.setSpan(new TabStopSpan.Standard(100), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            openHours.setText(ssb, TextView.BufferType.SPANNABLE);
        }
        // Phone, e-mail and web rows are made visible only when the store has that value; mail and
        // web are also tappable.
        if (storesInfo.getPhone() != null) {
            holder.tvPhone.setVisibility(View.VISIBLE);
            String strPhone = activity.getString(R.string.phone, storesInfo.getPhone());
            holder.tvPhone.setText(strPhone);
        }
        if (storesInfo.getEmail() != null) {
            holder.tvMail.setVisibility(View.VISIBLE);
            String strMail = activity.getString(R.string.eMail, storesInfo.getEmail());
            holder.tvMail.setText(strMail);
            holder.tvMail.setOnClickListener(view -> {
                wIntent.mail(activity.getString(R.string.eMailTitle), new String[]{storesInfo.getEmail()});
            });
        }
        if (storesInfo.getWeb() != null) {
            holder.tvWeb.setVisibility(View.VISIBLE);
            String strWeb = activity.getString(R.string.web);
            holder.tvWeb.setText(strWeb);
            holder.tvWeb.setOnClickListener(view -> {
                wIntent.internalBrowser(storesInfo.getWeb());
            });
        }

        holder.tvSendStoreInfo.setOnClickListener(view -> {
            // Opens an in-app web view whose page address carries the store's id.
            String url="https://www.shop.example/i/android/filiale-melden?storeId=" + storesInfo.getStoreID();
            wIntent.webView("",url);
        });
    }

    private void createBannerView(ViewHolderBanner holder, final int position) {
        final ExtrasItem extrasItem = (ExtrasItem) objects.get(position).get("extras").get(0);
        // The object passed to the click action is the row's first "data" element, not the
        // ExtrasItem.
        final Object obj = objects.get(position).get("data").get(0);
        FrameLayout cvBanner = holder.cvBanner;

        ImageView ivBanner = holder.ivBanner;
        String bannerURL = extrasItem.getImageURL();
        final int actionTarget = extrasItem.getActionTarget();

        // Without an image URL the banner is neither sized nor made clickable.
        if (bannerURL != null) {
            // Banner height comes from the extras in dp and is converted to px here.
            cvBanner.getLayoutParams().height = deviceAttributes.pxFromDp(extrasItem.getBannerHeight());
            Picasso.with(activity).load(bannerURL).into(ivBanner);
            cvBanner.setOnClickListener(view -> selectListenerActionForBanner(actionTarget, obj));
        }
    }

    private void createBannerSlider(final ViewHolderBannerSlider holder, int position) {
        if (activity == null && fm == null)
            return;

        // Starts the rotation flag from the current orientation so the first onRotation call only
        // restyles on an actual change.
        slideRotationOnce = DeviceAttributes.landscape(this.context);
        ArrayList<ExtrasItem> extras = objects.get(position).get("extras");
        ExtrasItem extrasItem = extras.get(0);
        ArrayList<BannerSliderItems> bannerSliderItems = objects.get(position).get("bannerViews");
        // The page count is stored on the adapter because the timer task, the dots and
        // fixExtremeSpaces all read it.
        numBannerPager = bannerSliderItems.size();
        String[] imgUrls = new String[numBannerPager];


        for (int i = 0; i < numBannerPager; i++) {
            BannerSliderItems bannerSliderItem = bannerSliderItems.get(i);
            imgUrls[i] = bannerSliderItem.getImageURL();
        }

        int bannerHeight = deviceAttributes.pxFromDp(extrasItem.getBannerHeight());
        // For example, a 150dp banner at density 2 is 300 px high; with image ratio 2.5 each slide
        // is 750 px wide.
        slideImgWidth = bannerHeight * extrasItem.getImageRatio();
        adapter = new HorizontalBannerSliderAdapter(fm, imgUrls);

        vp = holder.viewPager;
        vp.getLayoutParams().height = bannerHeight;
        // Pages have a 5 px gap on tablets or when not in portrait, and touch each other on
        // portrait phones.
        int MARGIN=(isTablet  || !DeviceAttributes.portrait(this.context)) ? SLIDE_IMG_MARGIN : 0;
        setSlideAdapterStyle(vp, getSlideImgOffset(slideImgWidth), MARGIN );
        // Keeps one page on each side alive, so the neighbouring slide shown in the padding area
        // is already laid out.
        vp.setOffscreenPageLimit(1);
        vp.setAdapter(adapter);
        // A recycled row's pager still holds the page listener of its last bind.
        vp.clearOnPageChangeListeners();

        //dots
        if (numBannerPager > 1) {
            // Faster scrolling, dots and the page listener are used only with more than one page;
            // a single banner stays still.
            setSlideSpeed(vp);
            LinearLayout flDotsContainer = holder.flDotsContainer;
            addDots(flDotsContainer);
            setBannerSliderListener(vp, flDotsContainer);
        }

        // Wires load, rotation and click callbacks; auto-sliding starts from the load callback.
        slideTrigger(bannerSliderItems);
    }

    private void deleteFavorite(final BrochureItem item, final View[] views) {
        // The request runs off the main thread, while onPreExecute and onPostExecute update the
        // views on it.
        new AsyncTask<String, String, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // Shows the progress bar and hides the delete icon while the request runs.
                views[0].setVisibility(View.VISIBLE);
                views[1].setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(String... strings) {
                return apiClient.deleteFavorite(item.getDistributorId());
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                try{
                    // Success requires a non-null response whose "success" value is true. A
                    // response without that key throws JSONException and gets the same "try again"
                    // message as a failed request.
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        // Broadcasts the distributor id with false, so receivers can remove the
                        // favourite.
                        wIntent.bReceiverFavorite(MainActivity.BROADCAST_RECEIVER_ACTION, item.getDistributorId(), false);

                        Toast.makeText(activity, item.getDistributorName() + " " + activity.getResources().getString(R.string.toastMessageFavoriteDeleted), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageTryAgain), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageTryAgain), Toast.LENGTH_LONG).show();
                }

                // Restores the icon and hides the progress bar whatever the outcome.
                views[0].setVisibility(View.GONE);
                views[1].setVisibility(View.VISIBLE);
            }
        }.execute();
    }



    private int getSquareImgSize(DeviceAttributes deviceAttributes){
        //150dp on phones, 230dp on tablets
        return deviceAttributes.pxFromDp(!isTablet ? 150 : 230);
    }

    /**
     * Runs on the timer thread, so page changes are posted to the UI thread. At the last page it
     * jumps to page 0 without animation; otherwise it scrolls one page forward.
     */
    private class SlidePageTask extends TimerTask {
        public MyViewPager vp;

        public SlidePageTask(MyViewPager vp) {
            this.vp = vp;
        }

        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                if (vp == null) return;
                if (vp.getCurrentItem() == numBannerPager - 1) {
                    vp.setCurrentItem(0, false);
                } else {
                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                }
            });
        }
    }

    private void selectBannerAction(int position, ArrayList bannerSliderItems) {
        // position is a slider page index and is used directly as an index into the banner items
        // list.
        BannerSliderItems bannerSliderItem = (BannerSliderItems) bannerSliderItems.get(position);

        // Brochure viewer and both browser actions receive the banner's brochure item, a list view
        // receives its "more brochures" item, and any other action does nothing.
        switch (ActionTarget.Actions.fromInt(bannerSliderItem.getActionTarget())) {
            case BROCHURE_VIEWER: //open brochure
            case INTERNAL_BROWSER:
            case EXTERNAL_BROWSER:
                selectListenerActionForBanner(bannerSliderItem.getActionTarget(),
                        bannerSliderItem.getBrochureItem());
            break;
            case LIST_VIEW: //open brochure list catalog
                selectListenerActionForBanner(bannerSliderItem.getActionTarget(),
                        bannerSliderItem.getMoreBrochuresItem());
                break;
            default:
        }
    }

    private void addDots(LinearLayout flDotsContainer) {
        // Old dots are removed first so a rebind does not add a second set.
        flDotsContainer.removeAllViews();

        for (int i = 0; i < numBannerPager; i++) {
            View view = new View(context);
            // Each dot is 17 x 17 px with 5 px on either side, and the first one starts selected
            // to match page 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(17, 17);
            params.setMargins(5, 0, 5, 0);
            view.setLayoutParams(params);
            if (i == 0)
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.dot_selected_shape));
            else
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.dot_shape));
            flDotsContainer.addView(view);
        }
    }

    private void setBannerSliderListener(MyViewPager vp, LinearLayout flDotsContainer) {
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the dot selected last so only that dot and the new one need redrawing.
            View viewBefore = flDotsContainer.getChildAt(0);

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //reinitialize timer in order to prevent changing page before BANNER_TIMING
                if (timer != null) {
                    // Cancelling and recreating the timer gives the new page a full BANNER_TIMING
                    // interval after a manual swipe or an automatic step. The restart only happens
                    // once auto-sliding has begun.
                    timer.cancel();
                    slidePage(BANNER_TIMING, vp);
                }

                // Saved for onRotation, which sets the adapter again and must return to this page.
                currentSlidePage = position;
                View view = flDotsContainer.getChildAt(position);
                viewBefore.setBackground(ContextCompat.getDrawable(context, R.drawable.dot_shape));
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.dot_selected_shape));
                viewBefore = view;

                // Padding is moved after each selection so the first and last slides line up with
                // the screen edges.
                fixExtremeSpaces(vp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void slideTrigger(final ArrayList bannerSliderItems) {
        // The callbacks come from HorizontalBannerSliderAdapter and act on the adapter's shared
        // pager and flags.
        adapter.setOnBannerImgListener(new HorizontalBannerSliderAdapter.OnBannerImgListener() {
            @Override
            public void onLoaded(boolean loaded) {
                if (!once) {
                    // The first load that reports success starts the timer; later loads, and a
                    // failed load before it, do nothing.
                    if (loaded) {
                        slidePage(BANNER_TIMING, vp);
                        once = true;
                    }
                }
            }

            @Override
            public void onRotation(Configuration configuration) {
                if (vp == null)
                    return;

                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!slideRotationOnce) {
                        // Landscape always uses the 5 px margin. Setting the adapter again applies
                        // the new padding to the pages, and the saved page is then restored.
                        setSlideAdapterStyle(vp, getSlideImgOffset(slideImgWidth), SLIDE_IMG_MARGIN);
                        vp.setAdapter(adapter);
                        vp.setCurrentItem(currentSlidePage);
                        slideRotationOnce = true;
                    }

                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (slideRotationOnce) {
                        // Back in portrait, only tablets keep the margin.
                        setSlideAdapterStyle(vp, getSlideImgOffset(slideImgWidth), isTablet ? SLIDE_IMG_MARGIN : 0);
                        vp.setAdapter(adapter);
                        vp.setCurrentItem(currentSlidePage);
                        slideRotationOnce = false;
                    }
                }
            }

            @Override
            public void onClick(int position) {
                selectBannerAction(position, bannerSliderItems);
            }
        });
    }

    private void setSlideAdapterStyle(MyViewPager vp, int imgOffset, int imgMargin) {
        // A single banner gets no side padding, so it is not shifted off centre with an empty
        // strip beside it.
        if (numBannerPager == 1) {
            return;
        }
        // With clipToPadding off, the next page is drawn into the right padding and peeks in
        // beside the current one.
        vp.setClipToPadding(false);
        vp.setPadding(0, 0, imgOffset, 0);
        vp.setPageMargin(imgMargin);
    }

    private int getSlideImgOffset(double imgWidth) {
        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        int screenWidth = deviceAttributes.getPXScreenSizes()[0];
        // The offset is the gap between slide width and screen width in px, e.g. 1080 − 750 = 330.
        // Math.abs keeps it positive when the slide is wider than the screen.
        return (int) Math.abs(imgWidth - screenWidth);
    }

    private void fixExtremeSpaces(MyViewPager vp) {
        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        int screenWidth = deviceAttributes.getPXScreenSizes()[0];
        // Two slides fit on screen when twice the slide width is below the screen width, e.g. 500
        // px slides on a 1080 px screen. In that case the second and the second-to-last pages are
        // treated like the ends as well.
        boolean smallSlideImg = slideImgWidth * 2 < screenWidth;
        int offset = getSlideImgOffset(slideImgWidth);

        // Near the end, the padding moves to the left so the final slide sits flush with the right
        // edge; near the start it moves back to the right. Other pages keep their previous
        // padding.
        if (vp.getCurrentItem() == numBannerPager - 1) {
            vp.setPadding(offset, 0, 0, 0);
        } else if (vp.getCurrentItem() == numBannerPager - 2 && smallSlideImg) {
            vp.setPadding(offset, 0, 0, 0);
        } else if (vp.getCurrentItem() == 0) {
            vp.setPadding(0, 0, offset, 0);
        } else if (vp.getCurrentItem() == 1 && smallSlideImg) {
            vp.setPadding(0, 0, offset, 0);
        }
    }

    private void setSlideSpeed(MyViewPager vp) {
        Field mScroller = null;
        try {
            // Uses reflection to replace ViewPager's private scroller with a FixedSpeedScroller
            // that has a decelerating interpolator and the value 500. Any reflection failure is
            // ignored, and the pager keeps its own scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vp.getContext(), new DecelerateInterpolator(), 500);
            mScroller.set(vp, scroller);

        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void selectListenerActionForBanner(int actionTarget, Object item) {
        // Every banner click goes through WEvents with this adapter's origin.
        new WEvents(activity, origin).event(actionTarget, item);
    }

    private HashMap<String, Integer> getAdaptedImgSizes() {
        // Returns a square of the screenWidth field, for example 400 x 400 px on a 1080 px wide
        // portrait screen.
        HashMap<String, Integer> response = new HashMap<>();

        response.put("width", screenWidth);
        response.put("height", screenWidth);

        return response;
    }

    private int getScreenWidth() {
        int[] screenSizes = deviceAttributes.getPXScreenSizes();
        int width;

        // Uses the first screen dimension in portrait and the second in landscape, divided by 2.7.
        // The value is computed once, so rotating later does not change it.
        if (!DeviceAttributes.landscape(activity)) {
            width = (int) ((double) screenSizes[0] / 2.7);
        } else {
            width = (int) ((double) screenSizes[1] / 2.7);
        }
        return width;
    }

    /**
     * Looks up the views of the store details layout that createStoreDetailsView fills.
     */
    private static class ViewHolderStoreDetails extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvStoreDetailsName, tvStoreDetailsDistance, tvStoreDetailsAddress,
                tvRouteMap, tvMail, tvPhone, tvWeb, tvOpenHoursTitle, tvOpenHours, tvSendStoreInfo;
        LinearLayout lyOpenHoursContainer;
        FrameLayout flStoreMap;

        public ViewHolderStoreDetails(View view) {
            super(view);
            //ImageViews
            ivLogo = (ImageView) view.findViewById(R.id.ivStoreDetailsLogo);
            //TextViews
            tvStoreDetailsName = (TextView) view.findViewById(R.id.tvStoreDetailsName);
            tvStoreDetailsDistance = (TextView) view.findViewById(R.id.tvStoreDetailsDistance);
            tvStoreDetailsAddress = (TextView) view.findViewById(R.id.tvStoreDetailsAddress);

            tvRouteMap = (TextView) view.findViewById(R.id.tvRouteMap);
            //Layout
            lyOpenHoursContainer = (LinearLayout) view.findViewById(R.id.lyOpenHoursContainer);

            flStoreMap = (FrameLayout) view.findViewById(R.id.flStoreMap);


            tvOpenHoursTitle = (TextView) view.findViewById(R.id.tvOpenHoursTitle);
            tvOpenHours = (TextView) view.findViewById(R.id.tvOpenHours);
            tvMail = (TextView) view.findViewById(R.id.tvMail);
            tvPhone = (TextView) view.findViewById(R.id.tvPhone);
            tvWeb = (TextView) view.findViewById(R.id.tvWeb);
            tvSendStoreInfo = (TextView) view.findViewById(R.id.tvSendStoreInfo);
        }
    }

    /**
     * Holds the slider pager and the dot container that addDots fills.
     */
    private static class ViewHolderBannerSlider extends RecyclerView.ViewHolder {
        MyViewPager viewPager;
        LinearLayout flDotsContainer;

        public ViewHolderBannerSlider(View view) {
            super(view);
            viewPager = (MyViewPager) view.findViewById(R.id.vpBannerSlider);
            flDotsContainer = (LinearLayout) view.findViewById(R.id.flDotsContainer);
        }
    }

    /**
     * Holds the banner's container, which is sized and made clickable, and its image.
     */
    private static class ViewHolderBanner extends RecyclerView.ViewHolder {
        public FrameLayout cvBanner;
        public ImageView ivBanner;

        public ViewHolderBanner(View view) {
            super(view);
            cvBanner = (FrameLayout) view.findViewById(R.id.cvBanner);
            ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
        }
    }

    /**
     * Holds the views of the vertical brochure card; the delete container, progress bar and icon
     * are used only in the favourites feed.
     */
    private static class ViewHolderVerticalBrochure extends RecyclerView.ViewHolder {
        //views
        public RelativeLayout rlMainContainer;
        public TextView tvTitle, tvDescription, tvDistance, tvBanderole, tvDate;
        public ImageView ivBrochure;
        public FrameLayout flDeleteItemContainer;
        public ImageView ivDeleteItem;
        public ProgressBar pbDeleteItem;

        public ViewHolderVerticalBrochure(View view) {
            super(view);

            rlMainContainer = (RelativeLayout) view.findViewById(R.id.rlCardView);

            tvTitle = (TextView) view.findViewById(R.id.title);
            tvDescription = (TextView) view.findViewById(R.id.description);
            tvDistance = (TextView) view.findViewById(R.id.distance);
            tvBanderole=(TextView)view.findViewById(R.id.tvVerBrochureBanderole);
            tvDate = (TextView) view.findViewById(R.id.date);
            ivBrochure = (ImageView) view.findViewById(R.id.ivBrochure);

            flDeleteItemContainer = (FrameLayout) view.findViewById(R.id.flDeleteItemContainer);
            ivDeleteItem = (ImageView) view.findViewById(R.id.ivDeleteItem);
            pbDeleteItem = (ProgressBar) view.findViewById(R.id.pbDeleteItem);
        }
    }

    /**
     * Holds the views of the gallery brochure cell; deleting a favourite uses flDeleteContainer,
     * pbDeleteFavoriteIcon and ivBrochureDelete.
     */
    private static class ViewHolderGalleryBrochure extends RecyclerView.ViewHolder {
        //views
        LinearLayout lyItem;
        ImageView ivBrochurePage;
        TextView tvBanderole,tvName,tvDistance,tvDate;

        //gallery
        ImageView ivBrochureMenu;
        ProgressBar pbDeleteFavorite;
        FrameLayout flDeleteContainer;
        ImageView ivBrochureDelete;
        ProgressBar pbDeleteFavoriteIcon;

        public ViewHolderGalleryBrochure(View view) {
            super(view);
            //container and image
            lyItem=(LinearLayout) itemView.findViewById(R.id.lyBrochureGridItem);
            ivBrochurePage = (ImageView) itemView.findViewById(R.id.iv_brochure_page);

            //TextViews
            tvBanderole=(TextView)itemView.findViewById(R.id.tvBrochureBanderole);
            tvName=(TextView)itemView.findViewById(R.id.tv_name);
            tvDistance=(TextView)itemView.findViewById(R.id.tv_distance);
            tvDate=(TextView)itemView.findViewById(R.id.tv_date);

            //gallery
            ivBrochureMenu = (ImageView) itemView.findViewById(R.id.ivBrochureMenu);
            pbDeleteFavorite=(ProgressBar)itemView.findViewById(R.id.pbDeleteFavorite);

            flDeleteContainer = (FrameLayout) itemView.findViewById(R.id.flDeleteContainer);
            ivBrochureDelete=(ImageView)itemView.findViewById(R.id.ivBrochureDelete);
            pbDeleteFavoriteIcon=(ProgressBar)itemView.findViewById(R.id.pbDeleteFavoriteIcon);
        }
    }

    /**
     * Holds the views of a horizontal brochure row: the nested list, the title bar, the "more"
     * button and the empty message.
     */
    private static class ViewHolderHorizontalBrochure extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public LinearLayout lyBrochureTitleContainer;
        public TextView tvTitle;
        public LinearLayout flMoreContainer;
        public TextView tvMessageNoContent; //only for "module-store"

        public ViewHolderHorizontalBrochure(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.rv_horizontal_brochures_view);
            lyBrochureTitleContainer=(LinearLayout)view.findViewById(R.id.ly_brochure_title_container);
            tvTitle = (TextView) view.findViewById(R.id.tv_horizontal_brochures_title);
            flMoreContainer = (LinearLayout) view.findViewById(R.id.fl_more_container);
            tvMessageNoContent=(TextView)view.findViewById(R.id.tvMessageNoContent);
        }
    }

    /**
     * Called from slidePage with every new timer, including each restart after a page change, so
     * the receiver always holds the timer currently running and can cancel it.
     */
    public interface OnSlideBannerCreated {
        public void onCreated(Timer timer, MyViewPager vp);
    }
}
