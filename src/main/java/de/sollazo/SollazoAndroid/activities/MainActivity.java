/*
 * Runs the app's main screen: a toolbar whose subtitle is the current city, four tabs backed by a
 * swipeable view pager, and a floating button that opens the location dialog. onCreate restores or
 * reads the starting tab and the last location permission state, creates the helper objects,
 * registers a local receiver for favorite changes, builds the UI, sends the push token once and
 * refreshes geofences. A location comes either from the dialog's manual pick or from the device,
 * which goes through a permission check, a last-location fetch and a reverse lookup. It then
 * reaches setLocation, and a successful server reply rebuilds the pager through refreshContent.
 * Per-tab flags make each tab load its list the first time it is selected, and refreshContent
 * resets them.
 */
package de.sollazo.SollazoAndroid.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.adapters.MainTabPageAdapter;
import de.sollazo.SollazoAndroid.fragments.DistributorListFragment;
import de.sollazo.SollazoAndroid.fragments.FavoritesControllerDialogFragment;
import de.sollazo.SollazoAndroid.fragments.FeedbackDialogFragment;
import de.sollazo.SollazoAndroid.fragments.LocationDialogFragment;
import de.sollazo.SollazoAndroid.fragments.NotificationDialogFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.LocationUtilities;
import de.sollazo.SollazoAndroid.my_classes.MyViewPager;
import de.sollazo.SollazoAndroid.my_classes.NotificationDialogConf;
import de.sollazo.SollazoAndroid.my_classes.Requests;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;
import de.sollazo.SollazoAndroid.my_classes.SystemPermission;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.WDate;
import de.sollazo.SollazoAndroid.my_classes.WIntent;
import de.sollazo.SollazoAndroid.my_classes.WLocation;
import de.sollazo.SollazoAndroid.my_classes.WNGeofence;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for LocationDialogFragment (getNewLocation, getCurrentLocation) and for
 * Requests (the onPost callbacks), so both dialog actions and network replies come back into this
 * activity.
 */
public class MainActivity extends AppCompatActivity implements LocationDialogFragment.OnSearchViewSetListener,
                                                               Requests.OnRequest {
    
    public static final String ACTIVITY_NAME = "MainActivity";
    
    //broadcast variables
    private BroadcastReceiver          mainActivityReceiver;
    /**
     * Action the local receiver is registered for; senders put "distributorID", "favoriteStatus"
     * and "from" extras, and "from" picks which refresh onReceive runs.
     */
    public static        String        BROADCAST_RECEIVER_ACTION = "onSetFavoriteStatus";
    //TAb variables
    private              TabLayout     tabLayout;
    private              MyViewPager   viewPager;
    public               MainTabPageAdapter adapter;
    /**
     * Tab opened at startup and handed to the adapter. The tab listener skips the explicit first
     * load for this tab, and refreshContent resets it to the current tab.
     */
    private              int           showTab;
    /**
     * Last tab selected by the user; refreshContent reopens this tab after rebuilding the pager.
     */
    private              int           tabPosition;
    /**
     * One flag per tab, true until that tab's first selection has triggered its load.
     * setVariableFirstCall sets all of them back to true, and setCurrentFirstCall clears the one
     * for the tab already on screen.
     */
    private boolean     tabFirstFirstCall = true;
    private boolean     tabSecondFirstCall = true;
    private boolean     tabThirdFirstCall = true;
    private boolean     tabFourFirstCall = true;
    private boolean     tabFiveFirstCall = true;
    
    //status variable
    private        boolean                      isNotificationDialog = false;
    /**
     * Time of the last onPause. A value of 0 means the activity has not been paused yet, so the
     * first onResume never counts as a long absence.
     */
    private        long                         timeBeforeOnPause    = 0;
    /**
     * Result of the previous SystemPermission check. locationPermission compares against it to see
     * that only foreground access was held both last time and now.
     */
    private        int                          lastLocationPermission = 0;
    
    //class variables
    private WIntent wIntent;
    private APIClient apiClient;
    private Requests requests;
    private LocationDialogFragment locationDialogFragment;
    private WLocation             wLocation;
    private NotificationDialogFragment notificationDialogFragment;
    private SharedPreferencesController sharedPreferencesController;
    private WNGeofence             wNgeofence;
    
    //Constant
    private final String CURRENT_TAB_POSITION_TAG = "currentTabPosition";
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private final String LAST_PERMISSION_TAG      = "lastPermission";
    
    //interface variables
    private FloatingActionButton floatingActionButton;
    private ViewListFragment     favorites;
    private Toolbar              toolbar;
    
    // LifeCycle Methods
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //set variables
        if (savedInstanceState != null) {
            //after destroy
            LocationUtilities.setCityName(LocationUtilities.getCitySharesPreferences(this));
            LocationUtilities.setLatLong(
                LocationUtilities.getLatitudeSharesPreferences(this),
                LocationUtilities.getLongitudeSharesPreferences(this)
            );
            // Restores the starting tab and the permission state saved by onSaveInstanceState.
            showTab = savedInstanceState.getInt(CURRENT_TAB_POSITION_TAG);
            lastLocationPermission = savedInstanceState.getInt(LAST_PERMISSION_TAG);
        } else {
            // Fresh start: the launching intent must carry an extras bundle. getInt returns 0, the
            // first tab, when "showTab" is absent.
            showTab = getIntent().getExtras().getInt("showTab");
            lastLocationPermission = new SystemPermission(this, false).checkLocationPermission();
        }
        
        //ini
        setGlobalInstances();
        setBroadcastManager();
        iniApp();
        registerPushNotification();
        addGeofences();
        WNGeofence.sendInternalGeofences(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //refresh
        if (timeBeforeOnPause != 0 && WDate.getCurrentTimeMillis() > timeBeforeOnPause + WDate.addMinutes(30)) {
            refreshContent();
            WNGeofence.sendInternalGeofences(this);
        }
        // Geofences are registered again once 1440 minutes, one day, have passed since WNGeofence
        // recorded its last registration. A recorded time of 0 skips this.
        if (wNgeofence != null && wNgeofence.getGeofenceRegisterTime() != 0 && WDate.getCurrentTimeMillis() > wNgeofence.getGeofenceRegisterTime() + WDate.addMinutes(1440)) {
            addGeofences();
        }
        
        // If the notification dialog was showing when the activity paused, the permission check
        // runs again on return, so a grant made outside the app continues the location flow.
        if (notificationDialogFragment != null && isNotificationDialog) locationPermission();
    }
    
    @Override
    protected void onPause() {
        // Records the pause time and whether the notification dialog is visible; onResume reads
        // both.
        timeBeforeOnPause = WDate.getCurrentTimeMillis();
        if (notificationDialogFragment != null) isNotificationDialog = notificationDialogFragment.isVisible();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in setBroadcastManager so the local broadcast manager stops
        // holding this activity's receiver.
        if (mainActivityReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainActivityReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the starting tab, not tabPosition, and the last permission state, so onCreate can
        // take its savedInstanceState branch.
        outState.putInt(CURRENT_TAB_POSITION_TAG, showTab);
        outState.putInt(LAST_PERMISSION_TAG, lastLocationPermission);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On phones, tabs are fixed in landscape and scrollable in portrait. Tablets keep the mode
        // set in createTabLayout.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (!DeviceAttributes.isTablet(this) && tabLayout != null)
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (!DeviceAttributes.isTablet(this) && tabLayout != null) tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu's search item is always hidden on this screen. The notification settings item
        // is offered only on Android 8.0 (API 26) and later.
        menu.findItem(R.id.action_search_search).setVisible(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            menu.findItem(R.id.action_notification).setVisible(false);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_mark_list) {
            // SharedActivity receives a fragment key and a title through extras; the settings
            // entry below uses the same pattern.
            startActivity(new Intent(MainActivity.this, SharedActivity.class)
                              .putExtra("fragmentKey", "markList").putExtra("name", getString(R.string.mark_list)));
            return true;
        }
        
        if (id == R.id.action_location) {
            showLocationDialog(false);
            return true;
        }
        
        if (id == R.id.action_notification) {
            new WIntent(this).androidNtfSettings();
            return true;
        }
        
        if (id == R.id.action_map) {
            wIntent.storesMap();
            return true;
        }
        
        if (id == R.id.action_feedback) {
            FeedbackDialogFragment.newInstance().show(getSupportFragmentManager(), "feedBackDialog");
            return true;
        }
        
        if (id == R.id.action_about_us) {
            wIntent.aboutUs(getString(R.string.action_about_us));
            return true;
        }
        
        if (id == R.id.action_brochure_insert) {
            wIntent.externalBrowser("https://www.brochure-app.example/prospekt-einstellen");
            return true;
        }
        
        if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this, SharedActivity.class)
                              .putExtra("fragmentKey", "settings")
                              .putExtra("name", getResources().getString(R.string.action_settings)));
            return true;
        }
        
        if (id == R.id.action_search_main) {
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            intent.putExtra("actionFrom", "MainActivity");
            startActivity(intent);
            return true;
        }
        
        // Ids not handled above fall through to the default behaviour, which covers Home/Up.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the request code used by SystemPermission is handled, and only the first result
        // decides. An empty result, as from a cancelled request, counts as a denial: the location
        // dialog reopens with a toast.
        if (requestCode == SystemPermission.REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getLastLocation();
            else {
                //cancel location
                showLocationDialog(false);
                Toast.makeText(this, getResources().getString(R.string.toastLocationDisable), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    @Override
    public void getNewLocation(HashMap<String, String> locationDetails) {
        // A location picked by hand in the dialog is stored in LocationUtilities first, then sent
        // to the server by setLocation.
        LocationUtilities.setEveryLocation(this, locationDetails);
        setLocation(locationDetails);
    }
    
    @Override
    public void getCurrentLocation() {
        // From API 23 (M) location access is a runtime permission, so the request goes through
        // locationPermission. Older versions grant it at install and fetch the location directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) locationPermission();
        else getLastLocation();
    }
    
    /**
     * Required by Requests.OnRequest; this screen ignores app link results.
     */
    @Override public void onPostAppLink(JSONObject result) {}
    
    /**
     * Required by Requests.OnRequest; device registration results are ignored here.
     */
    @Override public void onPostDeviceRegister(boolean status) {}
    
    @Override
    public void onPostLocationDetails(HashMap<String, String> locationDetails) {
        // Reply to the reverse lookup started in getLocationDetails. A null map is handled like a
        // failed device location.
        if (locationDetails != null) setLocation(locationDetails);
        else lastLocationFail();
    }
    // Private --------------------------------------------------------------------------------------------------------
    private void iniApp() {
        // The order matters: the content view must be set before any findViewById. The tab layout
        // must exist before the pager, because the adapter takes its tab count and the page
        // listener needs it. The tab listener is added before showTab so the initial page change
        // can reach it.
        setContentView(R.layout.activity_main);
        createToolBar();
        setSubtitle(LocationUtilities.getCityName());
        createTabLayout();
        createFloatingButton();
        createViewPager();
        createTabLayoutListener();
        showTab(showTab);
    }
    
    private void createToolBar() {
        toolbar = findViewById(R.id.searchToolbar);
        
        if (toolbar != null) {
            // An empty title leaves room for the logo and the city subtitle set in iniApp.
            toolbar.setTitle("");
            toolbar.setSubtitle("");
            toolbar.setLogo(R.mipmap.logo);
            setSupportActionBar(toolbar);
        }
    }
    
    private void createTabLayout() {
        tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_1)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_2)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_3)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_4)));
            // Four tabs are added, and the adapter is built with that count.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            
            // Phones start with scrollable tabs in portrait, matching what onConfigurationChanged
            // sets on rotation.
            if (!DeviceAttributes.isTablet(this)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    }
    
    private void createFloatingButton() {
        floatingActionButton = findViewById(R.id.floatingMainActivity);
        // The floating button opens the location dialog as a cancelable dialog.
        if (floatingActionButton != null) floatingActionButton.setOnClickListener(view -> showLocationDialog(false));
    }
    
    private void createViewPager() {
        viewPager = findViewById(R.id.mainViewPager);
        // A new adapter is created on each call, both at startup and in refreshContent, with the
        // tab count and the tab to open first.
        adapter = new MainTabPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), showTab);
        // With four pages, a limit of 4 keeps every page that has been created attached, instead
        // of the default of one page on either side of the current one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // Swipes select the matching tab, which in turn fires onTabSelected in
        // createTabLayoutListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }
    
    private void showTab(int position) {
        viewPager.setCurrentItem(position);
    }
    
    /**
     * Builds the opt-out explanation dialog config, with different text from API 29 (Q), then
     * branches on the current permission state. With background access granted, the location is
     * fetched. With no access, the location dialog is closed and an explanation leads to the
     * system prompt or to app settings. With foreground access only, the location is fetched,
     * apart from the one-time opt-in case below.
     */
    private void locationPermission() {
        SystemPermission systemPermission = new SystemPermission(this, false);
        
        NotificationDialogConf notificationDialogConf = new NotificationDialogConf();
        notificationDialogConf.setTitle(getString(R.string.fav_controller_title));
        notificationDialogConf.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                           ? getString(R.string.location_q_optOut)
                                           : getString(R.string.location_optOut));
        notificationDialogConf.setLeftBtnText(getString(R.string.data_protection));
        notificationDialogConf.setRightBtnText(getString(R.string.continue_btn));
        
        int newLocationPermission = systemPermission.checkLocationPermission();
    
        switch (newLocationPermission) {
            case SystemPermission.BACKGROUND_PERMISSION_GRANTED:
                getLastLocation();
                break;
            case SystemPermission.LOCATION_PERMISSION_NO_GRANTED:
                // This returns false both before the first request and after the user chose not to
                // be asked again. Below Q, that false case is sent to the dialog that offers app
                // settings.
                boolean showPermissionDialog = ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                );
                dismissLocationDialog();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    showLocationNotificationDialog(notificationDialogConf, false);
                else if (!showPermissionDialog)
                    showLocationNotificationDialog(systemPermission, notificationDialogConf, false);
                else systemPermission.showPermissionDialog();
                break;
            case SystemPermission.FOREGROUND_PERMISSION_GRANTED:
                SharedPreferencesController preferencesController = new SharedPreferencesController(this);
                // Shown at most once while the preference holds: the flag is cleared before the
                // dialog appears. It applies only on Q and later, and only when the previous check
                // also found foreground access without background access.
                if (preferencesController.getLocationNotificationDialog() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        lastLocationPermission == SystemPermission.FOREGROUND_PERMISSION_GRANTED) {
                    preferencesController.setLocationNotificationDialog(false);
                    // For the opt-in variant, the left button text is cleared and the text is
                    // switched to the opt-in message. Passing true makes its right button start
                    // the system permission prompt.
                    notificationDialogConf.setLeftBtnText(null);
                    notificationDialogConf.setText(getString(R.string.location_optIn));
                    dismissLocationDialog();
                    showLocationNotificationDialog(notificationDialogConf, true);
                    // Returning here skips the update below, so lastLocationPermission stays at
                    // its previous value.
                    return;
                }
                else getLastLocation();
                break;
        }
        
        // Stores the state checked this time for the comparison made on the next call.
        lastLocationPermission = newLocationPermission;
    }
    
    private void createTabLayoutListener() {
        // On every selection, the listener expands the app bar, moves the pager and hides the
        // floating button on the distributors tab. Then, per tab, it sets whether swiping is
        // allowed and, on a tab's first selection, loads its list unless that tab is the starting
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppBarLayout barLayout = findViewById(R.id.abMainActivity);
                if (barLayout != null) barLayout.setExpanded(true);
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tabPosition);
                // AdFeed.fromInt maps a tab position to its feed type; setCurrentFirstCall uses
                // the same mapping.
                if (ViewListFragment.AdFeed.fromInt(tabPosition) == ViewListFragment.AdFeed.DISTRIBUTORS) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show(); //show floatingActionButton
                }
                
                switch (tabPosition) {
                    case 0: //first tab
                        // Swiping is allowed on tabs 0 and 3 but turned off on tabs 1 and 2, where
                        // only the tab strip changes pages.
                        viewPager.setPagingEnabled(true);
                        if (tabFirstFirstCall) {
                            if (tabPosition != showTab) {
                                // Takes this position's fragment from the adapter and starts its
                                // first load.
                                DistributorListFragment distributorsFragment = (DistributorListFragment) adapter
                                    .instantiateItem(null, tabPosition);
                                distributorsFragment.showDistributors(null);
                            }
                            tabFirstFirstCall = false;
                        }
                        break;
                    case 1:
                        viewPager.setPagingEnabled(false);
                        if (tabSecondFirstCall) {
                            if (tabPosition != showTab) {
                                ViewListFragment homeFeedFragment = (ViewListFragment) adapter
                                    .instantiateItem(null, tabPosition);
                                homeFeedFragment.showViewList(null);
                            }
                            tabSecondFirstCall = false;
                        }
                        break;
                    case 2:
                        viewPager.setPagingEnabled(false);
                        if (tabThirdFirstCall) {
                            if (tabPosition != showTab) {
                                ViewListFragment nearbyFeedFragment = (ViewListFragment) adapter
                                    .instantiateItem(null, tabPosition);
                                nearbyFeedFragment.showViewList(null);
                            }
                            tabThirdFirstCall = false;
                        }
                        break;
                    case 3:
                        viewPager.setPagingEnabled(true);
                        FavoritesControllerDialogFragment favoritesControllerDialogFragment =
                            (FavoritesControllerDialogFragment)getSupportFragmentManager()
                                .findFragmentByTag("favoritesControllerDialog");
                        // On the favorites tab, the controller dialog opens when the
                        // "outPutSollazo" preference is true. The tag lookup keeps repeated
                        // selections from stacking a second copy.
                        if (sharedPreferencesController.getOptOutSollazo("outPutSollazo") &&
                            favoritesControllerDialogFragment == null) FavoritesControllerDialogFragment
                            .newInstance().show(getSupportFragmentManager(), "favoritesControllerDialog");
                        
                        if (tabFourFirstCall) {
                            if (tabPosition != showTab) {
                                // Keeps the favorites fragment in a field once it has been loaded
                                // this way.
                                favorites = (ViewListFragment) adapter.instantiateItem(null, tabPosition);
                                favorites.showViewList(null);
                            }
                            tabFourFirstCall = false;
                        }
                        break;
                }
                
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    
    private void showLocationDialog(boolean alreadyPermitted) {
        // alreadyPermitted makes the dialog non-cancelable; every call in this class passes false.
        locationDialogFragment = LocationDialogFragment.newInstance(alreadyPermitted);
        
        if (alreadyPermitted) {
            //noinspection ConstantConditions
            locationDialogFragment.setCancelable(false);
        }
        
        // Uses the framework fragment manager under the same tag that getLocationDialogFragment
        // searches, so both must change together.
        locationDialogFragment.show(getFragmentManager(), "geolocationDialogFragment");
    }
    
    private void setGlobalInstances() {
        wIntent = new WIntent(this);
        apiClient = new APIClient(null, this);
        requests = new Requests(this);
        sharedPreferencesController = new SharedPreferencesController(getBaseContext());
    }
    
    /**
     * Makes every tab load again on its next selection after the pager has been rebuilt.
     */
    private void setVariableFirstCall() {
        tabFirstFirstCall = true;
        tabSecondFirstCall = true;
        tabThirdFirstCall = true;
        tabFourFirstCall = true;
        tabFiveFirstCall = true;
    }
    
    /**
     * Clears the flag for the feed type at the given position, because the rebuilt pager shows
     * that tab directly and it needs no explicit first load.
     */
    private void setCurrentFirstCall(int tabPosition) {
        ViewListFragment.AdFeed viewListType = ViewListFragment.AdFeed.fromInt(tabPosition);
        switch (viewListType) {
            case DISTRIBUTORS:
                tabFirstFirstCall = false;
                break;
            case HOME:
                tabSecondFirstCall = false;
                break;
            case NEARBY:
                tabThirdFirstCall = false;
                break;
            case FAVORITES:
                tabFourFirstCall = false;
                break;
            case CATEGORIES:
                tabFiveFirstCall = false;
                break;
        }
    }
    
    /**
     * A single WLocation and its listener are created on the first call and reused afterwards. A
     * fix stores its coordinates and starts the reverse lookup, whose answer arrives in
     * onPostLocationDetails. A null fix or a failure goes to lastLocationFail. Every outcome
     * re-enables requests on an open dialog.
     */
    private void getLastLocation() {
        if (wLocation == null) {
            wLocation = new WLocation(this);
            wLocation.setOnLocationListeners(new WLocation.OnLocation() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // The coordinates are stored first and read back from LocationUtilities,
                        // so the lookup uses exactly the stored values.
                        LocationUtilities.setLatLong(location.getLatitude(), location.getLongitude());
                        getLocationDetails(LocationUtilities.getLatitude(), LocationUtilities.getLongitude());
                    } else {
                        lastLocationFail();
                    }
    
                    // Both outcomes set requestEnabled on the dialog, if one exists.
                    if (locationDialogFragment != null) locationDialogFragment.requestEnabled = true;
                }
                
                @Override
                public void onFailure() {
                    lastLocationFail();
    
                    if (locationDialogFragment != null) locationDialogFragment.requestEnabled = true;
                }
            });
            wLocation.getLocation();
        } else wLocation.getLocation();
    }
    
    private void setSubtitle(String subtitle) {
        // A null subtitle leaves the current one in place.
        if (toolbar != null && subtitle != null) toolbar.setSubtitle(subtitle);
    }
    
    private void getLocationDetails(double lat, double lng) {
        // Asynchronous: the result arrives through onPostLocationDetails.
        requests.getLocationDetails(lat, lng);
    }
    
    private void lastLocationFail() {
        // The toast and the progress bar reset happen only when a location dialog can be found;
        // with no dialog, a failure passes silently.
        locationDialogFragment = getLocationDialogFragment();
        if (locationDialogFragment != null) {
            Toast.makeText(
                this, getResources().getString(R.string.toastLocationDisable),
            Toast.LENGTH_LONG).show();
            locationDialogFragment.getProgressBar().setVisibility(View.GONE);
        }
    }
    
    /**
     * Sends the chosen location to the server off the main thread. On success the pager is
     * rebuilt, the dialog closed and geofences registered again at the new coordinates. A null
     * reply, a false "success" or a finishing activity shows a toast and lets the dialog send
     * again.
     */
    public void setLocation(HashMap<String, String> locationDetails) {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... url) {
                return apiClient.setLocation(locationDetails);
            }
            
            @Override
            protected void onPostExecute(JSONObject json) {
                try {
                    // Checking isFinishing here keeps refreshContent from rebuilding the UI of an
                    // activity that is closing.
                    if (json == null || !json.getBoolean("success") || isFinishing()) {
                        //show toast
                        Toast.makeText(
                            MainActivity.this, getString(R.string.toastMessageInternetConnectionFail),
                            Toast.LENGTH_LONG).show();
                        LocationDialogFragment locationDialogFragment = getLocationDialogFragment();
                        if (locationDialogFragment != null) {
                            locationDialogFragment.getProgressBar().setVisibility(View.GONE);
                            locationDialogFragment.requestEnabled = true;
                        }
                    } else {
                        refreshContent();
                        dismissLocationDialog();
                        addGeofences();
                    }
                } catch (JSONException e) {
                    // A reply without a boolean "success" ends here, with no UI change and the
                    // dialog's progress bar still showing.
                    e.printStackTrace();
                }
                
            }
        }.execute();
    }
    
    private void setBroadcastManager() {
        // Reads the extras sent with BROADCAST_RECEIVER_ACTION. A missing "from" becomes 0 and a
        // missing status becomes true, and "from" values other than the two WIntent constants are
        // ignored.
        mainActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String distributorID;
                boolean status;
                int listFrom;
                
                distributorID = intent.getStringExtra("distributorID");
                status = intent.getBooleanExtra("favoriteStatus", true);
                listFrom = intent.getIntExtra("from", 0);
                switch (listFrom) {
                    case WIntent.B_RECEIVER_FAVORITE:
                        setFavoriteEveryList(distributorID, status);
                        break;
                    case WIntent.B_RECEIVER_FAVORITES:
                        refreshFavoritesList();
                        break;
                }
            }
        };
        
        // Registered with the local broadcast manager, so only senders in this app's process reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mainActivityReceiver,
                                                                 new IntentFilter(BROADCAST_RECEIVER_ACTION));
    }
    
    /**
     * Without forcePermissionDialog, the right button reads "settings": it opens app settings and
     * shows the location dialog again. With forcePermissionDialog, it starts the system permission
     * prompt instead. The left button opens the data protection page in a web view.
     */
    private void showLocationNotificationDialog(NotificationDialogConf confDialog,
                                                        final boolean forcePermissionDialog) {
        if (!forcePermissionDialog) confDialog.setRightBtnText(getString(R.string.settings));
        notificationDialogFragment = NotificationDialogFragment.newInstance(confDialog);
        notificationDialogFragment.setOnClickListener(new NotificationDialogFragment.OnListeners() {
            @Override
            public void onLeftBtn() {
                if (wIntent != null)
                    wIntent.webView(getString(R.string.data_protection), "http://www.brochure-app.example/i/android/datenschutz");
            }
            
            @Override
            public void onRightBtn() {
                if (notificationDialogFragment != null) notificationDialogFragment.dismiss();
                if (!forcePermissionDialog) {
                    // The location dialog is shown again alongside the settings screen, so it is
                    // waiting when the user comes back.
                    WIntent.openAppSettings(MainActivity.this);
                    showLocationDialog(false);
                } else {
                    SystemPermission systemPermission = new SystemPermission(MainActivity.this, false);
                    systemPermission.showPermissionDialog();
                }
            }
            
            @Override
            public void onBackBtn() {}
        });
        notificationDialogFragment.show(getSupportFragmentManager(), "notificationDialog");
    }
    
    /**
     * Below Q, this overload checks the rationale itself. The settings route is used only when no
     * rationale should be shown and the prompt is not forced; otherwise the given SystemPermission
     * shows the system prompt.
     */
    private void showLocationNotificationDialog(final SystemPermission systemPermission,
                                                final NotificationDialogConf confDialog,
                                                        final boolean forcePermissionDialog) {
        final boolean showPermissionDialog = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        );
        if (!showPermissionDialog && !forcePermissionDialog)
            confDialog.setRightBtnText(getString(R.string.settings));
        notificationDialogFragment = NotificationDialogFragment.newInstance(confDialog);
        notificationDialogFragment.setOnClickListener(new NotificationDialogFragment.OnListeners() {
            @Override
            public void onLeftBtn() {
                if (wIntent != null)
                    wIntent.webView(getString(R.string.data_protection), "http://www.brochure-app.example/i/android/datenschutz");
            }
            
            @Override
            public void onRightBtn() {
                if (notificationDialogFragment != null) notificationDialogFragment.dismiss();
                if (!showPermissionDialog && !forcePermissionDialog) {
                    WIntent.openAppSettings(MainActivity.this);
                    showLocationDialog(false);
                } else {
                    systemPermission.showPermissionDialog();
                }
            }
            
            @Override
            public void onBackBtn() {}
        });
        notificationDialogFragment.show(getSupportFragmentManager(), "notificationDialog");
    }

    /**
     * Goes through every adapter page. Distributor lists update the favorite state of one
     * distributor, and the favorites feed reloads. The two type checks are separate, so a page
     * matching both receives both updates.
     */
    private void setFavoriteEveryList(String distributorID, boolean status) {
        ViewListFragment viewListFragment;
        DistributorListFragment distributorListFragment;
        Object loopFragment;
    
        for (int n = 0; n < adapter.getCount(); ++n) {
            loopFragment = adapter.instantiateItem(null, n);
            if (loopFragment instanceof DistributorListFragment) {
                distributorListFragment = (DistributorListFragment) loopFragment;
                distributorListFragment.showItems(distributorID, status);
            }
            if (loopFragment instanceof ViewListFragment) {
                viewListFragment = (ViewListFragment) loopFragment;
                if (viewListFragment.viewListType == ViewListFragment.AdFeed.FAVORITES) {
                    viewListFragment.showViewList(null);
                }
            }
        }
    }

    /**
     * Same walk as setFavoriteEveryList, but distributor lists reload in full instead of updating
     * one item.
     */
    private void refreshFavoritesList() {
        ViewListFragment viewListFragment;
        DistributorListFragment distributorListFragment;
        Object loopFragment;

        for (int n = 0; n < adapter.getCount(); ++n) {
            loopFragment = adapter.instantiateItem(null, n);
            if (loopFragment instanceof DistributorListFragment) {
                distributorListFragment = (DistributorListFragment) loopFragment;
                distributorListFragment.showDistributors(null);
            }
            if (loopFragment instanceof ViewListFragment) {
                viewListFragment = (ViewListFragment) loopFragment;
                if (viewListFragment.viewListType == ViewListFragment.AdFeed.FAVORITES) {
                    viewListFragment.showViewList(null);
                }
            }
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a running request does not
     * keep a closed activity alive. If the activity is gone, nothing is sent and nothing is
     * stored.
     */
    private static class SollazoInstanceIdRegister extends AsyncTask<Void, Void, JSONObject> {
        private WeakReference<Activity> instance;
        private String                  instanceId;
    
        public SollazoInstanceIdRegister(Activity context, String instanceId) {
            instance = new WeakReference<>(context);
            this.instanceId = instanceId;
        }
        
        @Override
        protected JSONObject doInBackground(Void... voids) {
            Activity activity = instance.get();
            
            if (activity == null) return null;
            
            APIClient apiClient = new APIClient(null, activity);
            return apiClient.registerPushNotification(instanceId);
        }
        
        @Override
        protected void onPostExecute(JSONObject json) {
            Activity activity = instance.get();
            
            if (activity == null) return;
    
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String message = "New instanceId registered fail";
            
            if (json != null) {
                try {
                    if (json.getBoolean("success")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Setting "callOnce" to false stops registerPushNotification from sending
                        // the token on later launches. After a failure it stays true, so the next
                        // onCreate tries again.
                        editor.putBoolean("callOnce", false);
                        editor.apply();
                        message = "New instanceId registered";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    
            // The log line reports the result under a fixed tag; the default message covers a null
            // reply, a false "success" and a parse error.
            Log.d("WMessagingService", message);
        }
    }

    /**
     * Dismisses only a dialog that is visible; a missing dialog is ignored.
     */
    private void dismissLocationDialog() {
        locationDialogFragment = getLocationDialogFragment();
        if (locationDialogFragment != null && locationDialogFragment.isVisible())
            locationDialogFragment.dismiss();
    }
    
    /**
     * Rebuilds the pager on the current tab after the location changed. Setting showTab to
     * tabPosition makes the new adapter and the tab listener treat the current tab as the starting
     * tab, and the flags then force every other tab to reload when it is next selected.
     */
    private void refreshContent() {
        setSubtitle(LocationUtilities.getCityName());
        setVariableFirstCall();
        setCurrentFirstCall(tabPosition);
        showTab = tabPosition;
        createViewPager();
        showTab(tabPosition);
    }
    
    /**
     * Geofences are built around the coordinates stored in LocationUtilities. They are enabled
     * only when the "geofence" preference, the user setting and location services all allow it,
     * plus, from API 23 (M), fine location approved for geofencing. The outcome is handed to
     * removeAddGeofences as true or false.
     */
    private void addGeofences() {
        wNgeofence = new WNGeofence(this, new double[]{LocationUtilities.getLatitude(),
            LocationUtilities.getLongitude()});
        boolean geofenceEnable;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            geofenceEnable = sharedPreferencesController.getEnableGeofence("geofence") &&
                new UserSettings(getApplicationContext()).getGeofence() &&
                DeviceAttributes.isLocationEnable(getBaseContext()) &&
                DeviceAttributes.isFineLocationApprovedForGeofence(getBaseContext());
        } else {
            geofenceEnable = sharedPreferencesController.getEnableGeofence("geofence") &&
                new UserSettings(getApplicationContext()).getGeofence() &&
                DeviceAttributes.isLocationEnable(getBaseContext());
        }
    
        if (geofenceEnable) wNgeofence.removeAddGeofences(true);
        else wNgeofence.removeAddGeofences(false);
    }
    
    private void registerPushNotification() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "callOnce" defaults to true, so a first launch sends the token, and it stays true until
        // a registration succeeds.
        boolean callOnce = sharedPreferences.getBoolean("callOnce", true);
        if (callOnce) {
            // The token is sent to the server until a registration succeeds
            FirebaseInstanceId.getInstance().getInstanceId()
                              .addOnSuccessListener(this, instanceIdResult -> {
                              // The token is fetched asynchronously. A listener tied to an
                              // activity is removed when that activity stops, so the task starts
                              // only while the activity is active.
                              new SollazoInstanceIdRegister(
                                  this, instanceIdResult.getToken()).execute();
                              });
        }
    }
    
    /**
     * Returns the cached dialog if there is one, otherwise looks it up by tag in the framework
     * fragment manager; it can return null when no dialog was ever shown.
     */
    private LocationDialogFragment getLocationDialogFragment() {
        if (locationDialogFragment != null) return locationDialogFragment;
        
        return (LocationDialogFragment) getFragmentManager().findFragmentByTag("geolocationDialogFragment");
    }
}
