/*
 * Shows distributors and extra entries in one RecyclerView and handles favorites. Entries whose
 * isExtraItem is true get view type 1 and all others get type 0. Each type has its own layout and
 * binder. The Context used by the binders is taken in onCreateViewHolder, before any binding. A
 * favorite tap either goes to the OnListeners callback, when the stored opt-out flag is on, or
 * starts FavoritesTask. That task calls the API in the background, toggles the flag in the list,
 * refreshes the row, shows a toast and sends a broadcast.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.MainActivity;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DistributorsListItem;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// This adapter was created for different types of views in RecyclerView items.
// The getItemViewType(int position) and onCreateViewHolder method were override for can use a different layout names
// like a separator in RecyclerView item
public class DistributorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional callback, used only for favorite taps while the opt-out flag is set; when it is
     * null, those taps do nothing.
     */
    private OnListeners onListeners;

    private ArrayList<DistributorsListItem> distributors;
    /**
     * Set from the parent in onCreateViewHolder and reused by every binder and click handler.
     */
    private Context context;

    public DistributorListAdapter(ArrayList<DistributorsListItem> distributors) {
        this.distributors = distributors;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.linear_distributor_recycler_item, parent, false);
                holder = new ViewHolderDistributors(view);
                break;
            case 1:
                View extraView = LayoutInflater.from(context)
                        .inflate(R.layout.distributor_list_extra_item, parent, false);
                holder = new ExtraItem(extraView);
                break;
            default:
                // getItemViewType only returns 0 or 1, so any other value cannot come from this
                // adapter.
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's own type picks the binder, matching the layout it was inflated with; any
        // other type binds nothing.
        switch (holder.getItemViewType()) {
            case 0:
                setDistributorItem((ViewHolderDistributors) holder, position);
                break;
            case 1:
                setExtraItem((ExtraItem) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reached only when getItemCount is above 0, so distributors is non-null here.
        return !distributors.get(position).isExtraItem() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return distributors != null ? distributors.size() : 0;
    }

    // set distributorItem
    private void setDistributorItem(@NonNull ViewHolderDistributors holder, int pos) {
        DistributorsListItem distributorsListItem = distributors.get(pos);
        WIntent intent = new WIntent(context);
        SharedPreferencesController preferencesController =
                new SharedPreferencesController(context);

        String imgURL = distributorsListItem.getImgURL();
        ImageView ivDistributor = holder.ivLDistributorLogo;
        ivDistributor.setContentDescription(distributorsListItem.getName()); // set image tag
        Picasso.with(context).load(imgURL).into(ivDistributor);

        if (distributorsListItem.getName() != null) {
            holder.tvDistributorName.setText(distributorsListItem.getName());
        }

        if (distributorsListItem.getStatusText() != null) {
            holder.tvNumBrochures.setText(distributorsListItem.getStatusText());
        }

        // if brochures < 1, gray color for item otherwise regular color
        if (distributorsListItem.getNumBrochures() == 0) {
            holder.tvNumBrochures.setTextColor(ContextCompat.getColor(context, R.color.textColorLightGray));
        } else {
            holder.tvNumBrochures.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }
        // if the distributor mark as favorit use different icons
        if (distributorsListItem.getFavorite()) {
            // A favorite is drawn filled only while the "outPutSollazo" opt-out is off. With the
            // opt-out on, every row shows the outline icon.
            if (!preferencesController.getOptOutSollazo("outPutSollazo")) {
                holder.ivFavorite.setImageResource(R.mipmap.ic_favorite_black_24dp);
            } else {
                holder.ivFavorite.setImageResource(R.mipmap.ic_favorite_border_grey_400_24dp);
            }
        } else {
            holder.ivFavorite.setImageResource(R.mipmap.ic_favorite_border_grey_400_24dp);
        }

        // onClick item view
        holder.rlLinearDistributors.setOnClickListener(view -> {
            intent.distributor(distributorsListItem.getName(), distributorsListItem.getId());
        });

        // onClick favorite
        holder.flFavoriteContainer.setOnClickListener(view -> {
            // Preferences are read again at tap time, so a change to the opt-out flag after
            // binding takes effect.
            SharedPreferencesController currentPreferences =
                    new SharedPreferencesController(context);

            if (currentPreferences.getOptOutSollazo("outPutSollazo")) {
                if (onListeners == null) {
                    return;
                }
                onListeners.onClickFavorites(currentPreferences);
            } else {
                // The task gets the shared list and this adapter so that it can toggle the entry
                // and refresh its row when the request ends.
                new FavoritesTask(context, distributorsListItem, holder, distributors, this).execute();
            }
        });
    }

    public void setOnListeners(OnListeners onListeners) {
        this.onListeners = onListeners;
    }

    /**
     * Binds an extra entry: tapping it opens the distributors for the entry's first letter.
     */
    private void setExtraItem(@NonNull ExtraItem holder, int pos) {
        DistributorsListItem distributorsListItem = distributors.get(pos);
        WIntent intent = new WIntent(context);

        holder.extraItemContainer.setOnClickListener(view -> {
            intent.letterDistributors(distributorsListItem.getFirstLetter());
        });
    }

    private static class ViewHolderDistributors extends RecyclerView.ViewHolder {
        // distributor layout items
        RelativeLayout rlLinearDistributors;
        ImageView ivLDistributorLogo;
        TextView tvDistributorName;
        TextView tvNumBrochures;

        // favorite items
        FrameLayout flFavoriteContainer;
        ImageView ivFavorite;
        ProgressBar pbFavorite;

        public ViewHolderDistributors(@NonNull View itemView) {
            super(itemView);

            rlLinearDistributors = (RelativeLayout) itemView.findViewById(R.id.rlLinearDistributors);
            ivLDistributorLogo = (ImageView) itemView.findViewById(R.id.ivLDistributorLogo);
            tvDistributorName = (TextView) itemView.findViewById(R.id.tvDistributorName);
            tvNumBrochures = (TextView) itemView.findViewById(R.id.tvBrochuresNum);

            flFavoriteContainer = (FrameLayout) itemView.findViewById(R.id.layoutFavoriteContainer);
            ivFavorite = (ImageView) itemView.findViewById(R.id.ivFavoriteBlack);
            pbFavorite = (ProgressBar) itemView.findViewById(R.id.pbFavorite);
        }
    }

    // instant class for add a click event on particular location in the RecycleView adapter
    private static class ExtraItem extends RecyclerView.ViewHolder {
        FrameLayout extraItemContainer;

        public ExtraItem(@NonNull View itemView) {
            super(itemView);
            extraItemContainer = (FrameLayout) itemView.findViewById(R.id.extraItemContainer);
        }
    }

    /**
     * Toggles one distributor's favorite state on the server off the main thread, then shows the
     * result in the list and the row. The Context is held weakly; the holder, list and adapter are
     * held strongly.
     */
    private static class FavoritesTask extends AsyncTask<Void, Void, JSONObject> {
        private WeakReference<Context> context;
        private DistributorsListItem distributorsListItem;
        private ViewHolderDistributors holder;
        private ArrayList<DistributorsListItem> distributors;
        private DistributorListAdapter adapter;

        public FavoritesTask(Context context, DistributorsListItem distributorsListItem,
                             ViewHolderDistributors holder, ArrayList<DistributorsListItem> distributors,
                             DistributorListAdapter adapter) {
            this.context = new WeakReference<>(context);
            this.distributorsListItem = distributorsListItem;
            this.holder = holder;
            this.distributors = distributors;
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // The icon is swapped for the progress bar, and onPostExecute swaps them back whatever
            // the outcome.
            holder.ivFavorite.setVisibility(View.GONE);
            holder.pbFavorite.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            Context context = this.context.get();
            // The current flag picks the call: an entry that is not yet a favorite is added, and
            // one that already is gets removed.
            return !distributorsListItem.getFavorite() ? new APIClient(context)
                    .markAsFavorites(distributorsListItem.getId()) :
                    new APIClient(context).deleteFavorite(distributorsListItem.getId());
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Context context = this.context.get();
            try {
                // A null response or a false success counts as failure: only the connection toast
                // is shown and the list stays unchanged.
                if (jsonObject != null && jsonObject.getBoolean("success")) {

                    // Every entry with the same id is toggled and entries with a null id are
                    // skipped. The index of the last match is kept; if nothing matches, row 0 is
                    // the one notified.
                    int distributorPosition = 0;
                    for (int i = 0; i < distributors.size(); i++) {
                        if (distributors.get(i) != null) {
                            DistributorsListItem distributor = distributors.get(i);
                            if (distributor.getId() == null) {
                                continue;
                            }
                            if (distributor.getId().equals(distributorsListItem.getId())) {

                                if (!distributor.getFavorite()) {
                                    distributor.setFavorite(true);
                                } else {
                                    distributor.setFavorite(false);
                                }
                                distributorPosition = i;
                            }
                        }
                    }

                    adapter.notifyItemChanged(distributorPosition);

                    // distributorsListItem was taken from this same list at bind time, so it was
                    // toggled above and its flag now holds the new state used by the toast and the
                    // broadcast.
                    if (distributorsListItem.getFavorite()) {
                        Toast.makeText(context, distributorsListItem.getName() + " " +
                                        context.getResources().getString(R.string.toastMessageAddedToFavorites),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, distributorsListItem.getName() + " " +
                                        context.getResources().getString(R.string.toastMessageFavoriteDeleted),
                                Toast.LENGTH_LONG).show();
                    }

                    WIntent wIntent = new WIntent(context);
                    // Sends the distributor id and its new favorite state under MainActivity's
                    // broadcast action.
                    wIntent.bReceiverFavorite(MainActivity.BROADCAST_RECEIVER_ACTION, distributorsListItem.getId(),
                            distributorsListItem.getFavorite());

                } // if success
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.toastMessageInternetConnectionFail),
                            Toast.LENGTH_LONG).show();
                } // if null or not success
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.ivFavorite.setVisibility(View.VISIBLE);
            holder.pbFavorite.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the favorite tap while the opt-out flag is on, together with the preferences
     * controller read at that moment.
     */
    public interface OnListeners {
        void onClickFavorites(SharedPreferencesController preferencesController);
    }
}
