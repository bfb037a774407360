/*
 * Builds the settings screen by finding its switches and handing each one to a SettingsController;
 * the fragment itself only wires views. The host activity should implement
 * SettingGeofenceCallback. It is captured in onAttach before onCreateView runs and passed to the
 * controller, and its onEnable takes an enable flag together with the geofence switch. On Android
 * 8.0 and later, the per-type notification switches are hidden and replaced by a row that opens
 * the system notification settings.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.SettingsController;
import de.sollazo.SollazoAndroid.my_classes.WIntent;

public class SettingsFragment extends Fragment {
    /**
     * Public, and null until onCreateView assigns it.
     */
    public SwitchCompat Geofence;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Assigned from the host in onAttach; stays null if the host does not implement the interface.
     */
    public SettingGeofenceCallback settingGeofenceCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView tvNotificationsTitle = (TextView) view.findViewById(R.id.tvNotificationsTitle);
        SwitchCompat switchAutomaticLocation = (SwitchCompat) view
                .findViewById(R.id.switchSettingsAutomaticLocation);
        SwitchCompat switchImgResolutions = (SwitchCompat) view
                .findViewById(R.id.switchSettingsImgResolutions);
        LinearLayout lyNotificationsContainer = (LinearLayout) view
                .findViewById(R.id.lyNotificationsContainer);
        RelativeLayout rlMoreNtfContainer = (RelativeLayout) view
                .findViewById(R.id.rlMoreNtfContainer);
        SwitchCompat switchFavoritesNotification = (SwitchCompat) view
                .findViewById(R.id.switchFavoritesNotification);
        SwitchCompat switchActionsNotification = (SwitchCompat) view
                .findViewById(R.id.switchActionsNotification);
        SwitchCompat switchMissingDistributor = (SwitchCompat) view
                .findViewById(R.id.switchMissingDistributor);
        Geofence = (SwitchCompat) view.findViewById(R.id.switchSettingsGeofence);
        TextView tvAppVersion = (TextView) view.findViewById(R.id.tvAppVersion);


        // Only the visibility changes on these versions; the hidden switches are still handed to
        // the controller below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lyNotificationsContainer.setVisibility(View.GONE);
            tvNotificationsTitle.setVisibility(View.GONE);
            rlMoreNtfContainer.setVisibility(View.VISIBLE);
            rlMoreNtfContainer.setOnClickListener(v -> {
                WIntent wIntent = new WIntent(getActivity());
                wIntent.androidNtfSettings();
            });
        }


        // Reads settingGeofenceCallback at this point, so it relies on onAttach having run first,
        // which the fragment lifecycle ensures.
        SettingsController sController = new SettingsController(getActivity(), settingGeofenceCallback);
        sController.setAutomaticLocation(switchAutomaticLocation);
        sController.setImgResolutions(switchImgResolutions);
        // Each notification switch gets its own APIClient instance.
        sController.setFavoritesNotification(switchFavoritesNotification, new APIClient(getActivity()));
        sController.setActionsNotification(switchActionsNotification, new APIClient(getActivity()));
        sController.setMissingDistributor(switchMissingDistributor);
        sController.setGeofence(Geofence);
        tvAppVersion.setText(DeviceAttributes.appVersion(getActivity(), false));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface only gets a printed stack trace, and the
        // field keeps its previous value, which is null on first attach.
        try {
            settingGeofenceCallback = (SettingsFragment.SettingGeofenceCallback) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            settingGeofenceCallback = (SettingsFragment.SettingGeofenceCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public interface SettingGeofenceCallback {
        void onEnable(boolean enable, SwitchCompat geofence);
    }
}
