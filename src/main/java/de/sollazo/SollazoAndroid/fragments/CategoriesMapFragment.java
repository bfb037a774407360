/*
 * A dialog that lists category names from the API under a leading "Alle" entry. Tapping a row
 * passes that category's id to the host activity through OnItemListener and closes the dialog.
 * getCategories fills two parallel lists from the same JSON array: the display strings in the
 * ListView adapter and the CategoriesList objects in the arrayList field. Both start with an extra
 * first entry, so a row position indexes straight into the field. onAttach must have set
 * onItemListener before any row is tapped.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.CategoriesList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesMapFragment extends DialogFragment {

    /**
     * Holds CategoriesList entries whose indexes match ListView rows. It is only assigned after a
     * successful load, which is also when the ListView first gets an adapter.
     */
    private ArrayList<CategoriesList> arrayList;
    private ProgressBar pbMessageRetry;
    private LinearLayout lyMessageRetry;
    /**
     * Set in onAttach by casting the host. If the host does not implement OnItemListener, the cast
     * failure is only printed and this stays null.
     */
    public OnItemListener onItemListener;
    private ListView lvMapCategories;
    private Activity activity;

    public final String CATEGORIES_MAP_FRAGMENT_TAG = "categoriesMapFragment";


    /**
     * Receives the id of the tapped category. For the "Alle" row the id is null.
     */
    public interface OnItemListener {
        void setCategoryMarker(String id);
    }

    public CategoriesMapFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        View root = layoutInflater.inflate(R.layout.fragment_categories_map, viewGroup, false);

        pbMessageRetry = root.findViewById(R.id.pbMessageRetry);
        lyMessageRetry = root.findViewById(R.id.lyMessageRetry);
        lvMapCategories = root.findViewById(R.id.lvMapCategories);
        activity = getActivity();

        final Dialog dialog = getDialog();

        // Removes the dialog's title bar before the content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getCategories();

        // Position indexes the field list directly because both lists carry the same leading
        // entry. Example: position 0 is "Alle" and passes a null id. Position 2 passes the id of
        // the second JSON item.
        lvMapCategories.setOnItemClickListener((parent, view, position, id) -> {
            CategoriesList categoriesList = arrayList.get(position);
            onItemListener.setCategoryMarker(categoriesList.getId());
            dialog.dismiss();
        });

        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            onItemListener = (OnItemListener)context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            onItemListener = (OnItemListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    private void getCategories() {

        new AsyncTask<String, String, JSONObject>(){
            @Override
            protected void onPreExecute() {
                pbMessageRetry.setVisibility(View.VISIBLE);
                // Hides the retry layout left over from an earlier failure.
                if (lyMessageRetry.getVisibility() == View.VISIBLE)
                    lyMessageRetry.setVisibility(View.GONE);
            }

            @Override
            protected JSONObject doInBackground(String... strings) {

                return new APIClient(null, activity).getCategories();
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                try {
                    if (jsonObject != null && jsonObject.getBoolean("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        ArrayAdapter<String> arrayAdapter = null;

                        // This local list shadows the field. The field is written explicitly
                        // through CategoriesMapFragment.this below.
                        ArrayList<String> arrayList = new ArrayList<>();

                        // Display row 0. It matches the null placeholder that getCategoriesDetails
                        // puts at index 0.
                        arrayList.add("Alle");

                        for (int i = 0; i < jsonArray.length(); i++)  {
                            arrayList.add(jsonArray.getJSONObject(i).getString("name"));
                        }

                        CategoriesMapFragment.this.arrayList = getCategoriesDetails(jsonArray);

                        try {
                            // If the adapter cannot be built, the exception is only printed and a
                            // null adapter is set, which leaves the list empty.
                            arrayAdapter = new ArrayAdapter<>(activity,
                                    android.R.layout.simple_list_item_1, arrayList);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        lvMapCategories.setAdapter(arrayAdapter);


                    } else {
                        // Shown when the response is null or "success" is false. A JSONException
                        // is only printed and does not show it.
                        lyMessageRetry.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Hides the spinner after every outcome, including a parse error.
                pbMessageRetry.setVisibility(View.GONE);

            }
        }.execute();
    }

    /**
     * Loops from -1 so that index 0 is a placeholder with null name and id, and each JSON item i
     * lands at index i + 1. Example: three items give four entries, with the first JSON item at
     * index 1.
     */
    private ArrayList<CategoriesList> getCategoriesDetails(JSONArray jsonArray) throws JSONException {

        ArrayList<CategoriesList> arrayList = new ArrayList<>();

        for (int i = -1; i < jsonArray.length(); i++) {

            CategoriesList categoriesList = new CategoriesList();

            if (i != -1) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                categoriesList.setName(jsonObject.getString("name"));
                categoriesList.setId(jsonObject.getString("id"));

            } else {
                categoriesList.setName(null);
                categoriesList.setId(null);
            }

            arrayList.add(categoriesList);
        }

        return arrayList;
    }

}
