/*
 * Shows distributor logos in a grid, and what a tap does depends on the screen named in
 * actionFrom. From "MainActivity" a tap opens the distributor screen. From "MapActivity" it sends
 * the chosen id as a local broadcast and then calls onBackPressed.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.DistributorsListItem;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.util.ArrayList;

public class GridDistributorsAdapter extends RecyclerView.Adapter<GridDistributorsAdapter.ViewHolder> {

    private ArrayList<DistributorsListItem> distributors;
    private Activity activity;
    /**
     * Compared with "MainActivity" and "MapActivity" on each tap. Any other value makes taps do
     * nothing, and null makes the string switch throw NullPointerException.
     */
    private String actionFrom;


    public GridDistributorsAdapter(ArrayList<DistributorsListItem> distributors, Activity activity,
                                   String actionFrom) {
        this.distributors = distributors;
        this.activity = activity;
        this.actionFrom = actionFrom;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_distributors_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DistributorsListItem distributorData = distributors.get(position);

        String imgURL = distributorData.getImgURL();
        ImageView ivDistributor = holder.ivDistributorsCardView;
        ivDistributor.setContentDescription(distributorData.getName()); // set image tag
        Picasso.with(activity).load(imgURL).into(ivDistributor);
        // Resource id 0 clears any background on the image view.
        ivDistributor.setBackgroundResource(0); // remove the background
        ivDistributor.setOnClickListener(v -> {
            switch (actionFrom) {
                case "MainActivity":
                    new WIntent(activity).distributor(distributorData.getName(), distributorData.getId());
                    break;
                case "MapActivity":
                    // The broadcast is sent first, then the screen is left.
                    onDistributorSelected(distributorData.getId());
                    activity.onBackPressed();
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items, so onBindViewHolder never reads it.
        return distributors != null ? distributors.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDistributorsCardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivDistributorsCardView = (ImageView) itemView.findViewById(R.id.ivDistributorsCardView);
        }
    }

    /**
     * Sends the id in the extra "distributorID" with the action "onSelectDistributor" through
     * LocalBroadcastManager, so only receivers registered in this app for that action get it.
     */
    private void onDistributorSelected(String distributorID) {
        Intent intent = new Intent("onSelectDistributor");
        intent.putExtra("distributorID", distributorID);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
