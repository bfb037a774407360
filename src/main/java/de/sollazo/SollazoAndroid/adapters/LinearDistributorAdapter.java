/*
 * Shows distributors as rows with a logo, a name, the brochure status and a favorite heart, and
 * toggles the favorite state through the API when the heart is tapped. onBindViewHolder fills a
 * row from the shared distributors list. Tapping the row opens the distributor through WIntent,
 * and tapping the heart starts a FavoritesTask. The task swaps the heart for a progress bar and
 * calls markAsFavorites or deleteFavorite off the main thread. On success it flips the flag on the
 * matching list entry, refreshes that row, shows a toast and broadcasts the new state to
 * MainActivity.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.app.Activity;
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
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearDistributorAdapter extends RecyclerView.Adapter<LinearDistributorAdapter.ViewHolder> {

    /**
     * The list is shared with every FavoritesTask, which changes its entries in place. A null list
     * counts as empty.
     */
    private ArrayList<DistributorsListItem> distributors;
    private Activity activity;
    /**
     * This is set from the parent in onCreateViewHolder and used by Picasso while binding;
     * RecyclerView creates a holder before it binds it.
     */
    private Context context;
    private String actionFrom;

    public LinearDistributorAdapter(Activity activity, ArrayList<DistributorsListItem> distributors, String actionFrom) {
        this.activity = activity;
        this.distributors = distributors;
        this.actionFrom = actionFrom;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.linear_distributor_recycler_item, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DistributorsListItem item = distributors.get(position);

        ImageView logo = holder.ivLDistributorLogo;
        String logoUrl = item.getImgURL();

        logo.setContentDescription(item.getName());
        // Picasso loads the logo asynchronously into a recycled ImageView. A new load into the
        // same view replaces any pending request for it.
        Picasso.with(context).load(logoUrl).into(logo);

        holder.tvDistributorName.setText(item.getName());

        // The status text is set only when it is present; a null status leaves the view's current
        // text as it is.
        if (item.getStatusText() != null) {
            holder.tvBrochuresNum.setText(item.getStatusText());
        }

        // Zero brochures grey out the status text; any other count uses the normal text color.
        if (item.getNumBrochures() == 0) {
            holder.tvBrochuresNum.setTextColor(ContextCompat.getColor(activity, R.color.textColorLightGray));
        } else {
            holder.tvBrochuresNum.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
        }

        if (item.getFavorite()) {
            holder.ivFavorite.setImageResource(R.mipmap.ic_favorite_black_24dp);
        } else {
            holder.ivFavorite.setImageResource(R.mipmap.ic_favorite_border_grey_400_24dp);
        }

        // distributor name click handler
        holder.rlLinearDistributors.setOnClickListener(view -> new WIntent(activity).distributor(item.getName(), item.getId()));

        // add to favorites click handler
        holder.flFavoriteContainer.setOnClickListener(view -> new FavoritesTask(activity, item, holder, distributors, LinearDistributorAdapter.this).execute());
    }

    @Override
    public int getItemCount() {
        // make sure the distributors list is not null
        if (distributors != null) {
            return distributors.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so holders are pooled per position and reused only
        // for the same position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlLinearDistributors;
        ImageView ivLDistributorLogo;
        TextView tvDistributorName;
        TextView tvBrochuresNum;
        FrameLayout flFavoriteContainer;
        ImageView ivFavorite;
        ProgressBar pbFavorite;

        public ViewHolder(View itemView) {
            super(itemView);

            rlLinearDistributors = (RelativeLayout) itemView.findViewById(R.id.rlLinearDistributors);
            ivLDistributorLogo = (ImageView) itemView.findViewById(R.id.ivLDistributorLogo);
            tvDistributorName = (TextView) itemView.findViewById(R.id.tvDistributorName);
            tvBrochuresNum = (TextView) itemView.findViewById(R.id.tvBrochuresNum);
            flFavoriteContainer = (FrameLayout) itemView.findViewById(R.id.layoutFavoriteContainer);
            ivFavorite = (ImageView) itemView.findViewById(R.id.ivFavoriteBlack);
            pbFavorite = (ProgressBar) itemView.findViewById(R.id.pbFavorite);
        }

    }

    /**
     * A static nested class holds no implicit reference to the adapter; the activity is held
     * weakly, but the holder and the adapter are held strongly.
     */
    private static class FavoritesTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * get() returns null once the activity has been collected, and both doInBackground and
         * onPostExecute use the result of that call.
         */
        private WeakReference<Activity> activity;
        private DistributorsListItem distributorsListItem;
        private ViewHolder holder;
        private ArrayList<DistributorsListItem> distributors;
        private LinearDistributorAdapter adapter;

        public FavoritesTask(Activity activity, DistributorsListItem distributorsListItem, ViewHolder holder, ArrayList<DistributorsListItem> distributors, LinearDistributorAdapter adapter) {
            this.activity = new WeakReference<>(activity);
            this.distributorsListItem = distributorsListItem;
            this.holder = holder;
            this.distributors = distributors;
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            holder.ivFavorite.setVisibility(View.GONE);
            holder.pbFavorite.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            Activity activity = this.activity.get();
            JSONObject result;
            // The direction depends on the flag at run time: an item that is not a favorite is
            // marked, and a favorite is deleted.
            if (!distributorsListItem.getFavorite()) {
                result = new APIClient(null, activity).markAsFavorites(distributorsListItem.getId());
            } else {
                result = new APIClient(null, activity).deleteFavorite(distributorsListItem.getId());
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Activity activity = this.activity.get();
            try {
                // Success needs a non-null result whose "success" field is true. getBoolean throws
                // JSONException if the key is missing or not a boolean; that is caught below.
                if (result != null && result.getBoolean("success")) {

                    // The loop flips every entry whose id matches, and the last match sets the
                    // position. For example, a match at index 3 refreshes row 3; with no match the
                    // position stays 0 and row 0 is refreshed.
                    int position = 0;

                    for (int i = 0; i < distributors.size(); i++ ) {

                        if (distributors.get(i) != null) {
                            DistributorsListItem d = distributors.get(i);

                            // This calls equals on each entry's id, so list entries must have
                            // non-null ids.
                            if (d.getId().equals(distributorsListItem.getId())) {

                                if (!d.getFavorite()) {
                                    d.setFavorite(true);
                                } else {
                                    d.setFavorite(false);
                                }

                                position = i;
                            }
                        }

                    }

                    adapter.notifyItemChanged(position);

                    // distributorsListItem was taken from the same list when the row was bound, so
                    // when it is the entry that was toggled, this reads the new state.
                    if (distributorsListItem.getFavorite()) {
                        Toast.makeText(activity, distributorsListItem.getName() + " " + activity.getResources().getString(R.string.toastMessageAddedToFavorites), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, distributorsListItem.getName() + " " + activity.getResources().getString(R.string.toastMessageFavoriteDeleted), Toast.LENGTH_LONG).show();
                    }

                    // Send a broadcast to MainActivity
                    WIntent wIntent = new WIntent(activity);
                    // Sends the distributor id and its new favorite flag to MainActivity's
                    // receiver action.
                    wIntent.bReceiverFavorite(MainActivity.BROADCAST_RECEIVER_ACTION, distributorsListItem.getId(), distributorsListItem.getFavorite());

                } else {
                    // Any reply that is not a success, including a null result, shows the
                    // connection-failure toast.
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs after every outcome, including a caught JSONException, so the heart always
            // comes back and the spinner hides.
            holder.ivFavorite.setVisibility(View.VISIBLE);
            holder.pbFavorite.setVisibility(View.GONE);
        }

    }
}
