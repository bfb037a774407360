/*
 * Builds the strip of page thumbnails for one brochure and links each thumbnail to a ViewPager.
 * Each item shows either one page or a left/right pair of pages, depending on the orientation that
 * DeviceAttributes reports. Images are loaded with Picasso from URLs built by imageURLs. Tapping
 * an item moves the ViewPager to that item's index, so the positions here must match the pager's
 * pages one to one.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;

public class BrochurePreViewAdapter extends RecyclerView.Adapter<BrochurePreViewAdapter.ViewHolder> {

    private Activity activity;
    private BrochureItem brochureListItem;
    /**
     * Pager whose current page is set from the adapter position of the tapped thumbnail.
     */
    private ViewPager viewPager;

    public BrochurePreViewAdapter(Activity activity, BrochureItem brochureListItem, ViewPager viewPager) {
        this.activity = activity;
        this.brochureListItem = brochureListItem;
        this.viewPager = viewPager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brochure_preview_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Page numbers are 1-based, so adapter position 0 is page 1.
        int currentPosition = position + 1;
        View clickDetector = null;

        // Portrait mode on tablet and mobile
        DeviceAttributes.isTablet(activity);
        // In portrait every item is a single page: position p shows page p + 1.
        if (DeviceAttributes.portrait(activity)) {
            holder.ivSinglePage.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(imageURLs(currentPosition)).into(holder.ivSinglePage);
            clickDetector = holder.ivSinglePage;
        }
        // landscape mode on tablet and mobile
        if (DeviceAttributes.landscape(activity)) {

            // In landscape, item number n > 2 maps to left page 2n - 2, because item 1 is the
            // single cover and each later item shows two pages. Worked: position 1 gives n = 2, so
            // pages 2 and 3; position 2 gives n = 3, mapped to 4, so pages 4 and 5; position 3
            // maps to 6, so pages 6 and 7.
            if (currentPosition > 2 && currentPosition <= brochureListItem.getNumPageViews()) {
                currentPosition = currentPosition + (currentPosition - 2);
            }

            // brochure single page (first or last page)
            if (currentPosition == 1 || currentPosition == brochureListItem.getNumPages()) {
                holder.ivSinglePage.setVisibility(View.VISIBLE);
                holder.lyDoublePages.setVisibility(View.GONE);

                Picasso.with(activity).load(imageURLs(currentPosition)).into(holder.ivSinglePage);
                clickDetector = holder.ivSinglePage;
            }

            // brochure double pages
            if (currentPosition > 1 && currentPosition < brochureListItem.getNumPages()) {
                holder.lyDoublePages.setVisibility(View.VISIBLE);
                holder.ivSinglePage.setVisibility(View.GONE);

                // Left --> even; Right --> odd
                Picasso.with(activity).load(imageURLs(currentPosition)).into(holder.ivLeftPage);
                Picasso.with(activity).load(imageURLs(currentPosition + 1)).into(holder.ivRightPage);
                clickDetector = holder.lyDoublePages;
            }
        }

        // no page view to attach the click listener to
        if (clickDetector == null) {
            return;
        }
        // getAdapterPosition is read at tap time, so the target follows the holder if items have
        // moved since binding.
        clickDetector.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return brochureListItem.getNumPageViews();
    }

    /**
     * Builds one page URL from the brochure's page image URL, a size string chosen by device type
     * and the 1-based page number.
     */
    private String imageURLs(int currentPosition) {
        URLUtilities urlUtilities = new URLUtilities(null);
        String imgQuality;
        // url for smartphones
        if (!DeviceAttributes.isTablet(activity)) {
            imgQuality = "200x300";
        }
        // url for tablets
        else {
            imgQuality = "260x360";
        }
        return urlUtilities.setImgUrl(brochureListItem.getPageImageURL(), imgQuality, currentPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView ivSinglePage, ivLeftPage, ivRightPage;
        public RelativeLayout rlCardView;
        public LinearLayout lyDoublePages;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cvBrochurePreView);
            rlCardView = (RelativeLayout) itemView.findViewById(R.id.rlBrochurePreView);
            ivSinglePage = (ImageView) itemView.findViewById(R.id.ivSinglePage);
            lyDoublePages = (LinearLayout) itemView.findViewById(R.id.lyDoublePages);
            ivLeftPage = (ImageView) itemView.findViewById(R.id.ivLeftPage);
            ivRightPage = (ImageView) itemView.findViewById(R.id.ivRightPage);
        }
    }
}
