/*
 * Shows the list of categories in a RecyclerView and loads them from the API on a background task.
 * onCreateView binds the views and first installs an adapter with a null list, then calls
 * showCategories. That task shows the progress bar and fetches a JSON object. If the response's
 * "success" is true, createArrayList turns its "items" into CategoriesList objects and setAdapter
 * replaces the adapter. A null response, a false flag or a parse error shows the retry layout
 * instead, and its button runs showCategories again.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.CategoriesAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.CategoriesList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private RecyclerView rvCategories;
    /**
     * Retry-area views shared by onCreateView and the task in showCategories: the progress bar is
     * shown while loading, and the layout holding the retry button is shown on failure.
     */
    private ProgressBar progressBar;
    private LinearLayout linearLayout;



    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_categories, viewGroup, false);

        rvCategories = root.findViewById(R.id.rvCategories);
        progressBar = root.findViewById(R.id.pbMessageRetry);
        linearLayout = root.findViewById(R.id.lyMessageRetry);
        Button btnRetry= root.findViewById(R.id.btnMessageRetry);

        // The retry button runs the same fetch again, so one failed request can be repeated
        // without recreating the fragment.
        btnRetry.setOnClickListener( v -> showCategories());

        // The list starts with a null item list. Data arrives through showCategories, which runs
        // here and again from the retry button.
        setAdapter(null, false);
        showCategories();


        return root;
    }

    /**
     * Returns null for a null object. Every entry in "items" must carry string values for "id",
     * "name" and "iconFilename". If any key is missing, a JSONException reaches the caller, where
     * it shows the retry layout. Example: items [{id:"1",name:"Food",iconFilename:"f.png"},
     * {id:"2",...}] gives a list of two in the same order.
     */
    public ArrayList<CategoriesList> createArrayList(JSONObject jsonObject) throws JSONException {

        ArrayList<CategoriesList> categoriesLists = new ArrayList<>();

        if (jsonObject == null) return null;

        JSONArray categories = jsonObject.getJSONArray("items");

        for (int i = 0; i < categories.length(); i++) {

            CategoriesList cl = new CategoriesList();

            JSONObject category = categories.getJSONObject(i);

            cl.setId(category.getString("id"));
            cl.setName(category.getString("name"));
            cl.setIconFileName(category.getString("iconFilename"));

            categoriesLists.add(cl);
        }

        return categoriesLists;
    }


    /**
     * Each call builds a fresh layout manager and adapter, replacing whatever the list showed
     * before. That is how the initial null-list adapter gets swapped for loaded data.
     */
    public void setAdapter(ArrayList<CategoriesList> arrayList, boolean searchAdapter) {
        rvCategories.setLayoutManager(new LinearLayoutManager(getActivity()));

        CategoriesAdapter categoriesAdapter
                = new CategoriesAdapter(arrayList, getActivity());

        rvCategories.setAdapter(categoriesAdapter);
    }

    public void showCategories() {
        // The context is taken on the main thread before the task starts, because doInBackground
        // runs off it. getActivity() must be non-null here, so the fragment must be attached.
        final Context context = getActivity().getBaseContext();

        new AsyncTask<Void, Void, JSONObject>(){

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                return new APIClient(context).getCategories();
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                try {
                    // getBoolean throws if "success" is absent, which lands in the catch below and
                    // shows the retry layout.
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        setAdapter(createArrayList(jsonObject), false);
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linearLayout.setVisibility(View.VISIBLE);
                }
                // Runs after success, failure and parse error alike, so the spinner never stays
                // visible once the request finishes.
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }
}
