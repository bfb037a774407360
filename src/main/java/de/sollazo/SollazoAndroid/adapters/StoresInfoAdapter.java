/*
 * Lists stores mixed with section headers in one RecyclerView: StoresInfoListItem entries become
 * store rows and String entries become headers. getItemViewType maps each entry to CLASS or TITLE
 * by its runtime type. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it: stores through createStoreInfoView and headers from string resources. Tapping a store opens
 * its details through one WIntent created together with the adapter.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.StoresInfoListItem;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.util.ArrayList;

public class StoresInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is a raw list whose entries must be StoresInfoListItem or String; any other entry gets
     * view type -1.
     */
    private ArrayList storesInfoList;
    private String actionFrom;
    private Activity activity;

    /**
     * CLASS and TITLE are the only view types that get a layout and a holder.
     */
    private final int CLASS = 0;
    private final int TITLE = 1;

    private WIntent wIntent;

    // Store different viewHolder in one adapter

    public StoresInfoAdapter(Activity activity, ArrayList storesInfoList, String actionFrom) {
        this.activity = activity;
        this.storesInfoList = storesInfoList;
        this.actionFrom = actionFrom;
        wIntent = new WIntent(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // This stays null for any view type other than CLASS or TITLE.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case CLASS:
                View viewCLASS = inflater.inflate(R.layout.stores_info_recycler_item, parent, false);
                viewHolder = new StoresInfoViewHolder(viewCLASS);
                break;

            case TITLE:
                View viewTITLE = inflater.inflate(R.layout.stores_info_title_recycler_item, parent, false);
                viewHolder = new TitleViewHolder(viewTITLE);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case CLASS:
                StoresInfoViewHolder storesInfoViewHolder = (StoresInfoViewHolder) holder;
                // get the resource object for each store info
                StoresInfoListItem storeInfoItem = (StoresInfoListItem) storesInfoList.get(position);
                createStoreInfoView(storeInfoItem, storesInfoViewHolder);
                break;

            case TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

                // The header text comes from the position, not from the String in the list. A
                // header at position 0 shows title1, and a header at any other position shows
                // title2.
                if (position == 0) {
                    titleViewHolder.listTitle.setText(activity.getString(R.string.title1));
                } else {
                    titleViewHolder.listTitle.setText(activity.getString(R.string.title2));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (storesInfoList != null) {
            return storesInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (storesInfoList.get(position) instanceof StoresInfoListItem) {
            return CLASS;
        } else if (storesInfoList.get(position) instanceof String) {
            return TITLE;
        }
        return -1;
    }

    private void createStoreInfoView(StoresInfoListItem item, StoresInfoViewHolder holder) {

        // StoreLogo
        String logoUrl = item.getLogoUrl();

        // The success callback clears the ImageView's placeholder background once the logo has
        // loaded; on error the background stays.
        Picasso.with(activity)
                .load(logoUrl)
                .into(holder.logo, new Callback() {
                    @Override
                    public void onSuccess() {
                        // logo loaded
                        // remove background from imageView
                        holder.logo.setBackgroundResource(0);
                    }

                    @Override
                    public void onError() {
                    }
                });


        // StoreInfo
        String address = item.getStreet() + "\n" + item.getZip() + " " + item.getCity();
        // The text is street on the first line, then zip and city, for example "Hauptstr. 1" over
        // "12345 Berlin".
        holder.tvAddress.setText(address);

        // Distance
        String distance = item.getDistance() + " km";
        // The distance value is joined to " km" as it is, with no rounding; for example 2.5 gives
        // "2.5 km".
        holder.tvDistance.setText(distance);


        // item click Handler
        holder.item.setOnClickListener(v -> wIntent.storeDetails("storeDetails", item.getName(), "storesInfoFragment", item));
    }

    private static class StoresInfoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        ImageView logo;
        TextView tvAddress;
        TextView tvDistance;

        public StoresInfoViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.rlStoresInfoItem);
            logo = (ImageView) itemView.findViewById(R.id.ivStoreInfoLogo);
            tvAddress = (TextView) itemView.findViewById(R.id.tvStoreInfoAddress);
            tvDistance = (TextView) itemView.findViewById(R.id.tvStoreInfoDistance);
        }
    }

    // ViewHolder 2
    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        // title TextView
        TextView listTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);

            listTitle = (TextView) itemView.findViewById(R.id.tvStoreInfoListTitle);
        }
    }
}
