/*
 * Lists categories as tappable names in a RecyclerView; tapping one passes its name and id to
 * WIntent.categories.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.CategoriesList;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {

    /**
     * The caller's list is kept as is, not copied.
     */
    private ArrayList<CategoriesList> arrayList;
    private Activity activity;

    public CategoriesAdapter(ArrayList<CategoriesList> categoriesLists, Activity activity) {
        this.activity = activity;
        // A null list leaves arrayList null. getItemCount then reports 0, so onBindViewHolder
        // never reads it.
        if (categoriesLists != null) {
            this.arrayList = categoriesLists;
        }
    }

    @NonNull
    @Override
    public CategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_recycle_item, parent, false);
        return new CategoriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriesViewHolder holder, int position) {
        // The position indexes arrayList directly; RecyclerView only asks for positions below
        // getItemCount.
        CategoriesList categoriesList = arrayList.get(position);
        String categoryName = categoriesList.getName();
        String categoryId = categoriesList.getId();

        holder.tvCategoryName.setText(categoryName);
        // The lambda captures the name and id from this binding, so rebinding a recycled holder
        // replaces the listener with the new category's values.
        holder.rlCategoriesItems.setOnClickListener(v -> {
            new WIntent(activity).categories(categoryName, categoryId);
        });
    }

    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCategoryName;
        public RelativeLayout rlCategoriesItems;

        public CategoriesViewHolder(@NonNull View itemView) {
            super(itemView);

            rlCategoriesItems = (RelativeLayout) itemView.findViewById(R.id.rlCategoriesItems);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
