/*
 * Shows a horizontal strip of brochure cards in a RecyclerView, either one card per column or two
 * stacked per column, plus a "more" tile. Build takes the RecyclerView, the item map and optional
 * pixel sizes, and make() sets up a horizontal LinearLayoutManager on the first call and installs
 * a fresh adapter each time. The adapter reads the layout type, title and more-URL from the first
 * "extras" entry and its items from "brochures", pairing the entries into rows for the double
 * layout. Each bind fills a view holder through setView, which sets the texts, banderole and
 * Picasso cover, and a click handler that passes the item to WEvents.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class WBrochuresWidget {

    /**
     * Adapter for one strip. Its item count and layout type are fixed when it is constructed from
     * the map. Sizes, activity and origin arrive later through setters and must be set before
     * views are inflated or bound.
     */
    private static class WBrochuresWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds "extras", whose first entry is an ExtrasItem, and "brochures", whose entries are
         * BrochureItem or BrochureMoreItems. It stays null when the constructor receives a null
         * map.
         */
        public HashMap<String, ArrayList> object;
        private Context context;
        private Activity activity;
        private ViewListFragment.AdFeed origin;
        /**
         * Holds the number of rows in double mode and the number of brochure entries otherwise.
         * getItemCount returns it.
         */
        private int numBrochures;
        /**
         * Pixel sizes applied in adaptViewSizes. A value of 0 keeps the size from the inflated
         * layout.
         */
        private int itemWidth, itemHeight;
        private int imgHeight;
        private int margin;
        private int viewType; // layout
        private String title, moreApiUrl;
        ArrayList<ArrayList> objectDouble; // paar layouts für horiziontale doppel-liste

        /**
         * With a null map every field keeps its default, including context, so the count is 0 and
         * nothing is bound. Example: five brochures in double mode give rows [B0,B1], [B2,B3],
         * [B4], so numBrochures is 3.
         */
        WBrochuresWidgetAdapter(HashMap<String, ArrayList> object, Context context) {

            if (object == null) return;
            this.object = object;

            ArrayList list = object.get( "extras" );
            assert list != null;
            // The first "extras" entry is cast to ExtrasItem without a check, so an empty list or
            // another type throws here.
            ExtrasItem item = (ExtrasItem)list.get(0);
            viewType = item.getViewType();
            title = item.getTitle();
            moreApiUrl = item.getMoreApiURL();

            if( WObjects.Types.fromInt( viewType ) == WObjects.Types.HORIZONTAL_BROCHURE_LIST_DOUBLE) {
                objectDouble = this.objectForDoubleView( object );
                numBrochures = objectDouble.size();
            } else {
                list = object.get( "brochures" );
                assert list != null;
                numBrochures = list.size();
            }
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

            RecyclerView.ViewHolder viewHolder = null;
            View view = null;

            // The int here is the value that getItemViewType returned, mapped back to a type.
            // Unknown values fall back to DEFAULT.
            WObjects.Types types = WObjects.Types.fromInt( viewType );

            if( types == null) types = WObjects.Types.DEFAULT;

            // Types outside these cases leave view and holder null, and adaptViewSizes then
            // returns early.
            switch (types) {
                case HORIZONTAL_BROCHURE_LIST:
                case HORIZONTAL_BROCHURE_LIST_LARGE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brochures_horizontal, parent, false);
                    viewHolder = new ViewHolderHorizontalBrochure( view );
                    break;
                case BROCHURES_MORE:
                    view = LayoutInflater.from(parent.getContext()).inflate( R.layout.brochures_more, parent, false);
                    viewHolder = new ViewHolderBrochuresMore( view );
                    break;
                case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                    view = LayoutInflater.from(parent.getContext()).inflate( R.layout.brochures_horizontal_double, parent, false);
                    viewHolder = new ViewHolderHorizontalBrochureDouble( view );
                    break;
            }
            // Sizes are applied once for each inflated view, not on each bind, so the setter
            // values must be in place before the first layout pass.
            this.adaptViewSizes( view, types );

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Switches on the holder's own type, so a More tile inside a brochure strip is routed
            // to the More binder.
            WObjects.Types types = WObjects.Types.fromInt( holder.getItemViewType() );

            if( types == null) types = WObjects.Types.DEFAULT;

            switch ( types ) {
                case HORIZONTAL_BROCHURE_LIST:
                case HORIZONTAL_BROCHURE_LIST_LARGE:
                    this.createHorizontalBrochureView( (ViewHolderHorizontalBrochure)holder, position );
                    break;
                case BROCHURES_MORE:
                    this.createBrochuresMoreView( (ViewHolderBrochuresMore)holder, position );
                    break;
                case HORIZONTAL_BROCHURE_LIST_DOUBLE:
                    this.createHorizontalBrochureViewDouble( (ViewHolderHorizontalBrochureDouble)holder, position );
                    break;
            }
        }

        /**
         * Returns the More type when the entry, or in double mode the row's first element, is a
         * BrochureMoreItems with that view type. Otherwise it returns the strip's layout type from
         * "extras". Example: in double mode a row [More, B3] is drawn as a More tile.
         */
        @Override
        public int getItemViewType(int position) {

            // -1 reaches callers only when the map is null, and the item count is then 0.
            int ret = -1;

            if( object == null ) {
                return ret;
            }

            Object obj;
            if ( viewType != WObjects.Types.HORIZONTAL_BROCHURE_LIST_DOUBLE.getValue() ) {
                obj = Objects.requireNonNull(object.get("brochures")).get( position );
            } else {
                obj = objectDouble.get( position ).get( 0 );
            }

            int viewTypeCheck = 0;
            if( obj instanceof BrochureMoreItems ) {
                viewTypeCheck = ((BrochureMoreItems) obj).getViewType();
            }
            if( viewTypeCheck == WObjects.Types.BROCHURES_MORE.getValue() ) {
                ret = viewTypeCheck;
            } else {
                ret = viewType;
            }

            return ret;
        }

        @Override
        public int getItemCount() {
            return numBrochures;
        }

        /**
         * Order matters here: when a positive margin installs new params, they replace the width
         * and height written just before. Example: itemWidth 300 with margin 16 gives a brochure
         * card 300 px wide, as tall as its parent, with a 16 px right gap. A More tile becomes a
         * 300 by 300 square with the same gap.
         */
        private void adaptViewSizes(View view, WObjects.Types types) {

            if(view == null) return;

            ImageView ivBrochDefault = null,
                      ivBrochDouble   = null;

            // More tiles have no brochure images, so the lookups are skipped for them. The bottom
            // image exists only in the double layout.
            if( types != WObjects.Types.BROCHURES_MORE ) {
                ivBrochDefault = view.findViewById( R.id.iv_brochure_page );
                ivBrochDouble  = view.findViewById( R.id.iv_brochure_page_bottom );
            }

            if( itemWidth > 0 )
                view.getLayoutParams().width = itemWidth;

            if( itemHeight > 0 )
                view.getLayoutParams().height = itemHeight;

            if( margin > 0 ) {
                if (types != WObjects.Types.BROCHURES_MORE) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( itemWidth , LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins( 0, 0, margin, 0 );
                    view.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( itemWidth , itemWidth);
                    params.setMargins( 0, 0, margin, 0 );
                    view.setLayoutParams(params);
                }
            }
            // imgHeight resizes the top cover and, in the double layout, the bottom cover as well.
            if( imgHeight > 0  && types != WObjects.Types.BROCHURES_MORE) {
                ivBrochDefault.getLayoutParams().height = imgHeight;
                if( ivBrochDouble != null)
                    ivBrochDouble.getLayoutParams().height = imgHeight;
            }
        }

        /**
         * Finds the entry the same way getItemViewType does. The click opens the more-brochures
         * list only when the strip's title and more-URL came from "extras". It reads the activity
         * field at click time.
         */
        private void createBrochuresMoreView(ViewHolderBrochuresMore holder, int position) {
            Object obj;
            if ( viewType != WObjects.Types.HORIZONTAL_BROCHURE_LIST_DOUBLE.getValue() ) {
                obj = Objects.requireNonNull(object.get("brochures")).get( position );
            } else {
                obj = objectDouble.get( position ).get( 0 );
            }
            if( obj instanceof BrochureMoreItems) {
                BrochureMoreItems item = (BrochureMoreItems)obj;
                holder.tvBrochuresMoreText.setText( item.getText() );

                holder.rlBrochuresMore.setOnClickListener(view -> {
                    if( title != null && moreApiUrl != null ) {
                        new WIntent( activity ).moreBrochures( title, moreApiUrl );
                    }
                });
            }

        }

        /**
         * The array order (container, name, distance, date, cover, menu icon, banderole) must
         * match the order in which setView casts the views, so changing one means changing both.
         * Entries that are not a BrochureItem leave the holder as it was.
         */
        private void createHorizontalBrochureView( ViewHolderHorizontalBrochure holder, int position ) {

            View[] views = new View[7];
            views[0] = holder.lyHBrochureContainer;
            views[1] = holder.tvName;
            views[2] = holder.tvDistance;
            views[3] = holder.tvDate;
            views[4] = holder.ivBrochurePage;
            views[5] = holder.ivBrochureMenu;
            views[6] = holder.tvBanderole;

            if(Objects.requireNonNull(object.get("brochures")).get( position ) instanceof BrochureItem) {
                BrochureItem item = (BrochureItem) Objects.requireNonNull(object.get("brochures")).get( position );
                setView( views, item );
            }
        }

        /**
         * Fills the top card from the row's first entry and the bottom card from its second. A row
         * with one entry, such as the last row for an odd count, leaves the bottom card's views
         * untouched.
         */
        private void createHorizontalBrochureViewDouble( ViewHolderHorizontalBrochureDouble holder, int position ) {

            /* Erste Brochüre */

            if( objectDouble.get( position ).get( 0 ) instanceof  BrochureItem) {

                BrochureItem item = (BrochureItem) objectDouble.get( position ).get( 0 );

                View[] views = new View[7];
                views[0] = holder.lyHBrochureContainer;
                views[1] = holder.tvName;
                views[2] = holder.tvDistance;
                views[3] = holder.tvDate;
                views[4] = holder.ivBrochurePage;
                views[5] = holder.ivBrochureMenu;
                views[6] = holder.tvBanderole;
                setView(views, item);
            }

            /* Zweite Brochüre */

            if( objectDouble.get( position ).size() > 1 && objectDouble.get( position ).get( 1 ) instanceof BrochureItem ) {
                BrochureItem item = (BrochureItem) objectDouble.get( position ).get( 1 );

                View[] views = new View[7];
                views[0] = holder.lyHBrochureContainerBottom;
                views[1] = holder.tvNameBottom;
                views[2] = holder.tvDistanceBottom;
                views[3] = holder.tvDateBottom;
                views[4] = holder.ivBrochurePageBottom;
                views[5] = holder.ivBrochureMenuBottom;
                views[6] = holder.tvBanderoleBottom;

                setView(views, item);
            }
        }

        /**
         * @return Brochüren paarweise in einer Reihe. Ein Mehr-Eintrag schließt seine Reihe sofort ab.
         */
        private ArrayList<ArrayList> objectForDoubleView(HashMap<String, ArrayList> items) {

            // Example: B0, B1, B2, More gives rows [B0, B1], [B2], [More]. A More entry always
            // opens a row of its own.
            ArrayList<ArrayList> rows = new ArrayList<>();

            ArrayList row = null;

            // The list is read from the map on each pass, and the rows hold the same objects as
            // the map.
            for( int i = 0; i < items.get( "brochures" ).size(); i++ ) {
                // Even indexes and a More entry start a new row; the odd index that follows
                // completes it.
                if( (i & 1) == 0 || items.get( "brochures" ).get( i ) instanceof BrochureMoreItems ) {
                    row = new ArrayList<>();
                    rows.add( row );
                }

                // row is never null at this point, because index 0 is even and always opens a row.
                row.add( items.get( "brochures" ).get( i ) );
            }
            return rows;
        }

        /**
         * These setters only store values, which adaptViewSizes reads when a view is inflated.
         * Build forwards only positive values.
         */
        public void setItemWidth( int itemWidth ) {
            this.itemWidth = itemWidth;
        }

        public void setItemHeight( int itemHeight ) {
            this.itemHeight = itemHeight;
        }

        public void setItemMarginRight( int itemMarginRight ) {
            this.margin = itemMarginRight;
        }
        public void setImgHeight( int imgHeight ) {
            this.imgHeight = imgHeight;
        }

        /**
         * The activity is needed by setView and by both click handlers: DeviceAttributes,
         * ContextCompat and WEvents all receive it.
         */
        public void setActivity(Activity activity) { this.activity = activity; }

        // Nutzt man bei onCick
        public void setOrigin(ViewListFragment.AdFeed origin) {
            // The origin also hides distances when it is STORE_BROCHURES.
            this.origin = origin;
        }

        /**
         * Binds one BrochureItem into the seven views passed in a fixed order. A null item only
         * hides the menu icon. Otherwise the banderole, name, distance, date, cover and click are
         * set.
         */
        private void setView(View[] views, BrochureItem item ) {

            LinearLayout lyHBrochureContainer;
            TextView tvName;
            TextView tvDistance;
            TextView tvDate;
            ImageView ivBrochurePage;
            ImageView ivBrochureMenu;
            TextView tvBrochureBanderole;


            lyHBrochureContainer = (LinearLayout)views[0];


            tvName = (TextView)views[1];
            tvDistance = (TextView)views[2];
            tvDate = (TextView)views[3];
            ivBrochurePage = (ImageView) views[4];
            ivBrochureMenu = (ImageView) views[5];
            tvBrochureBanderole = (TextView) views[6];

            // Always the actual Size
            DeviceAttributes deviceAttributes = new DeviceAttributes( activity );

            if (item == null) {
                ivBrochureMenu.setVisibility( View.GONE );
            } else {

                // Banderole code 0 hides and clears the label. Codes 1 and 2 show it with the
                // "new" or "top" color and text. Other codes leave the label unchanged.
                switch( item.getBanderole() ) {

                    case 0:

                        // Default nothing
                        tvBrochureBanderole.setVisibility( TextView.GONE );
                        tvBrochureBanderole.setText("");

                        break;

                    case 1:

                        // Banderole New
                        tvBrochureBanderole.setVisibility( TextView.VISIBLE);
                        tvBrochureBanderole.setBackgroundColor(ContextCompat.getColor(activity, R.color.banderole_new ) );
                        tvBrochureBanderole.setText( R.string.banderole_new );

                        break;

                    case 2:

                        // Banderole Top

                        tvBrochureBanderole.setVisibility( TextView.VISIBLE);
                        tvBrochureBanderole.setBackgroundColor(ContextCompat.getColor(activity, R.color.banderole_top ) );
                        tvBrochureBanderole.setText( R.string.banderole_top );

                        break;

                }


                if (item.getDistributorName() != null) {
                    tvName.setText( item.getDistributorName() );
                }
                // The distance is shown only when it is positive and the feed is not
                // STORE_BROCHURES. NumberUtilities.replacePoints formats the number and " km" is
                // appended; otherwise the text is cleared.
                if (item.getDistance() > 0 && origin != ViewListFragment.AdFeed.STORE_BROCHURES)
                    tvDistance.setText(NumberUtilities.replacePoints(item.getDistance()) + " km");
                else
                    tvDistance.setText("");

                if (item.getValidToText() != null) {
                    tvDate.setText( item.getValidToText() );

                    // When the first value from getPXScreenSizes is at most 480, the date uses the
                    // smaller dimension. The size is set in raw pixels, so the dimen is used as
                    // resolved.
                    if( deviceAttributes.getPXScreenSizes()[ 0 ] <= 480 )
                        tvDate.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension( R.dimen.brochures_hor_list_smallDateTextSize ) );

                }
                if (item.getCoverImageURL() != null) {
                    // Picasso loads the cover into the holder's ImageView using the context stored
                    // by the constructor.
                    Picasso.with( context ).load(item.getCoverImageURL()).into( ivBrochurePage );
                }

                // The listener captures this item. The activity is checked at click time, and
                // WEvents picks the action from the item's action target.
                lyHBrochureContainer.setOnClickListener( view -> {

                    if( activity == null )
                        return;

                    new WEvents( activity, origin ).event( item.getActionTarget(), item );
                } );
            }
        }

        /**
         * Looks up the single-card views once per holder. An ID missing from the inflated layout
         * leaves its field null.
         */
        public static class ViewHolderHorizontalBrochure extends RecyclerView.ViewHolder {
            LinearLayout lyHBrochureContainer;
            ImageView ivBrochurePage, ivBrochureMenu;
            TextView tvBanderole, tvName, tvDistance, tvDate;

            public ViewHolderHorizontalBrochure(View view ) {
                super(view);
                lyHBrochureContainer = (LinearLayout) view.findViewById(R.id.ly_h_brochure_container );
                ivBrochurePage = view.findViewById( R.id.iv_brochure_page );
                tvBanderole = view.findViewById( R.id.tvBrochureBanderole );
                tvName = view.findViewById( R.id.tv_name );
                tvDistance = view.findViewById( R.id.tv_distance );
                tvDate = view.findViewById( R.id.tv_date );
                ivBrochureMenu = view.findViewById( R.id.ivBrochureMenu );
            }
        }

        /**
         * Uses the same IDs as the single card for the top slot, plus the *_bottom IDs for the
         * second card in the double layout.
         */
        public static class ViewHolderHorizontalBrochureDouble extends RecyclerView.ViewHolder {

            LinearLayout lyHBrochureContainer,
                         lyHBrochureContainerBottom;
            ImageView ivBrochurePage,
                    ivBrochureMenu,
                      ivBrochurePageBottom,
                        ivBrochureMenuBottom;

            TextView tvBanderole,
                     tvName,
                     tvDistance,
                     tvDate,
                     tvBanderoleBottom,
                     tvNameBottom,
                     tvDistanceBottom,
                     tvDateBottom;

            public ViewHolderHorizontalBrochureDouble(View view ) {
                super(view);

                lyHBrochureContainer = (LinearLayout) view.findViewById(R.id.ly_h_brochure_container );
                ivBrochurePage = view.findViewById( R.id.iv_brochure_page );
                tvBanderole = view.findViewById( R.id.tvBrochureBanderole );
                tvName = view.findViewById( R.id.tv_name );
                tvDistance = view.findViewById( R.id.tv_distance );
                tvDate = view.findViewById( R.id.tv_date );
                ivBrochureMenu = view.findViewById( R.id.ivBrochureMenu );

                lyHBrochureContainerBottom = (LinearLayout) view.findViewById(R.id.ly_h_brochure_container_bottom );
                ivBrochurePageBottom = view.findViewById( R.id.iv_brochure_page_bottom );
                tvBanderoleBottom = view.findViewById( R.id.tvBrochureBanderoleBottom );
                tvNameBottom = view.findViewById( R.id.tv_name_bottom );
                tvDistanceBottom = view.findViewById( R.id.tv_distance_bottom );
                tvDateBottom = view.findViewById( R.id.tv_date_bottom );
                ivBrochureMenuBottom = view.findViewById( R.id.ivBrochureMenuBottom );
            }
        }

        /**
         * Holds the clickable container and the label of the more tile.
         */
        public static class ViewHolderBrochuresMore extends RecyclerView.ViewHolder {

            RelativeLayout rlBrochuresMore;
            TextView tvBrochuresMoreText;

            public ViewHolderBrochuresMore(View view) {
                super(view);
                rlBrochuresMore = (RelativeLayout)view.findViewById( R.id.rlBrochuresMore );
                tvBrochuresMoreText = (TextView)view.findViewById( R.id.tvBrochuresMoreText );
            }
        }
    }

    /**
     * Builder for the strip. The size, activity and origin setters must be called before the first
     * make(). Later make() calls hand the new map to a new adapter.
     */
    public static class Build {

        private HashMap<String, ArrayList> object;
        private RecyclerView recyclerView;
        private WBrochuresWidgetAdapter wBrochuresWidgetAdapter;
        private Context context;
        private Activity activity;
        private ViewListFragment.AdFeed origin;
        /**
         * These values are copied into each new adapter by setItemAttr.
         */
        private int itemWidth, itemHeight;
        private int imgHeight;
        private int margin;

        /**
         * A null RecyclerView leaves the builder inert, and make() then returns without doing
         * anything.
         */
        public Build(RecyclerView recyclerView) {

            if (recyclerView != null) {

                this.context = recyclerView.getContext();
                this.recyclerView = recyclerView;
            }
        }

        public Build setItems(HashMap<String, ArrayList> object) {
            this.object = object;
            return this;
        }

        /**
         * Builds and installs an adapter from the current map and settings, and returns the
         * builder for chaining.
         */
        public Build make() {
            this.setAdapter();
            return this;
        }

        public Build setItemWidth( int itemWidth ) {
            this.itemWidth = itemWidth;
            return this;
        }

        public Build setItemHeight( int itemHeight ) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Build setItemMarginRight( int itemMarginRight ) {
            this.margin = itemMarginRight;
            return this;
        }

        public Build setImgHeight( int imgHeight ) {
            this.imgHeight = imgHeight;
            return this;
        }

        public Build setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        // Nutzt man bei onCick
        public Build setOrigin( ViewListFragment.AdFeed adFeed) {
            this.origin = adFeed;
            return this;
        }

        private void setAdapter() {

            if( recyclerView == null ) return;

            // The layout manager and the focus and nested-scroll flags are set only on the first
            // make(). Later calls keep them and only swap the adapter.
            if(wBrochuresWidgetAdapter == null) {

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false );

                recyclerView.setFocusableInTouchMode( false );
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
            }

            // Each map gets a new adapter, as the count, layout and rows are read from the map
            // when the adapter is built.
            wBrochuresWidgetAdapter = new WBrochuresWidgetAdapter( object, context );
            this.setItemAttr();

            recyclerView.setAdapter(wBrochuresWidgetAdapter);
        }

        /**
         * Only positive sizes are forwarded, so the adapter keeps 0 and the inflated layout sizes
         * stand. Activity and origin are always passed, even when null.
         */
        private void setItemAttr() {

            if( itemWidth > 0 )
                wBrochuresWidgetAdapter.setItemWidth( itemWidth );

            if( itemHeight > 0 )
                wBrochuresWidgetAdapter.setItemHeight( itemHeight );

            if( margin > 0 )
                wBrochuresWidgetAdapter.setItemMarginRight( margin );

            if( imgHeight > 0 )
                wBrochuresWidgetAdapter.setImgHeight( imgHeight );

            wBrochuresWidgetAdapter.setActivity( activity );

            wBrochuresWidgetAdapter.setOrigin( origin );
        }
    }
}
