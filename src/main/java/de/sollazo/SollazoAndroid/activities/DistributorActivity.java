package de.sollazo.SollazoAndroid.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.TabPageDistributorAdapter;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of one distributor, opened by WIntent.distributor with its name and id: tabs for its
 * brochures, its stores and, with Play services, its stores on a map. Without brochures the first
 * tab shows the distributor info panel with a button for the distributor's main category.
 *
 * @see TabPageDistributorAdapter
 */
public class DistributorActivity extends AppCompatActivity {

    private String distributorName;
    private String distributorID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor);

        distributorName = getIntent().getStringExtra(WIntent.DISTRIBUTOR_NAME_TAG);
        distributorID = getIntent().getStringExtra(WIntent.DISTRIBUTOR_ID_TAG);

        Toolbar toolbar = findViewById(R.id.sharedToolbar);
        toolbar.setTitle(distributorName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        getDistributor();
    }

    /**
     * Only name and id arrive, so the distributor is loaded for its main category, whose name the
     * info panel's category button shows. The tabs are built once the answer is in; if it fails
     * they are built without the category.
     */
    private void getDistributor() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return new APIClient(DistributorActivity.this).getDistributor(distributorID, null);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                if (isFinishing()) return;

                BrochureItem brochureItem = new BrochureItem();
                brochureItem.setDistributorId(distributorID);
                brochureItem.setDistributorName(distributorName);
                // StoresInfoFragment groups the stores under section titles only for this text.
                brochureItem.setActivityName("null");

                try {
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        setCategory(brochureItem, jsonObject.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                createTabs(brochureItem);
            }
        }.execute();
    }

    /**
     * The category name is the entry of "categories" whose id is "mainCategoryId", compared as
     * strings like WObjects.getDistributors does.
     */
    private void setCategory(BrochureItem brochureItem, JSONObject distributor) throws JSONException {
        WObjects wObjects = new WObjects();
        if (!wObjects.isItem(distributor, "mainCategoryId")) return;

        String mainCategoryId = distributor.getString("mainCategoryId");
        brochureItem.setMainCategoryId(mainCategoryId);

        if (wObjects.isItem(distributor, "categories")) {
            JSONArray categories = distributor.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                if (categories.getJSONObject(i).getString("id").equals(mainCategoryId)) {
                    brochureItem.setCategory(categories.getJSONObject(i).getString("name"));
                }
            }
        }
    }

    private void createTabs(BrochureItem brochureItem) {
        // The adapter makes as many tabs as there are titles, so leaving out the last title drops
        // the map where Play services are missing; as before the other maps, the user is offered
        // to resolve that.
        String[] tabTitles = DeviceAttributes.isGooglePlayServicesAvailable(this, true)
                ? new String[]{getString(R.string.brochures), getString(R.string.stores), getString(R.string.map)}
                : new String[]{getString(R.string.brochures), getString(R.string.stores)};

        ViewPager viewPager = findViewById(R.id.mainViewPager);
        viewPager.setAdapter(new TabPageDistributorAdapter(getSupportFragmentManager(), tabTitles, brochureItem));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
