package de.sollazo.SollazoAndroid.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.sollazo.SollazoAndroid.fragments.LocationDPrivacyFragment;
import de.sollazo.SollazoAndroid.fragments.NotificationDPrivacyFragment;

// fragments in a ViewPager with FragmentStatePagerAdapter require a behaviour type
// Integer that specifies if and how hidden fragments should be restricted in the states they can be in.
// FragmentStatePagerAdapter destroys the live Fragment instances,
// retaining only the Fragment state when your page is hidden from view.

// the --> BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT <-- specify how these fragments should be restricted
// so that only the current fragment is in the resumed state

public class DataPrivacyAdapter extends FragmentStatePagerAdapter {

    /**
     * This may be null. Every forwarder checks it, so clicks made before setOnClickListeners are
     * dropped.
     */
    private OnClickListeners onClickListeners;

    public DataPrivacyAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                /**
                 * LOCATION SERVICES
                 */
                LocationDPrivacyFragment lDPFragment = LocationDPrivacyFragment.newInstance();
                // The forwarders read onClickListeners when the click happens. A listener set
                // after the pages were created still receives clicks.
                lDPFragment.setOnClickListeners(new LocationDPrivacyFragment.OnClickListeners() {
                    @Override
                    public void onAuthorizedLocation() {
                        if(onClickListeners != null) {
                            onClickListeners.onAuthorizedLocation();
                        }
                    }

                    @Override
                    public void onNoAuthorizedLocation() {
                        if (onClickListeners != null) {
                            onClickListeners.onNoAuthorizedLocation();
                        }
                    }
                });
                return lDPFragment;


            case 1:
                /**
                 * NOTIFICATIONS SERVICES
                 */
                NotificationDPrivacyFragment nDPFragment = NotificationDPrivacyFragment.newInstance();
                nDPFragment.setOnClickListeners(new NotificationDPrivacyFragment.OnClickListeners() {
                    @Override
                    public void onAuthorizedNotification() {
                        if (onClickListeners != null) {
                            onClickListeners.onAuthorizedNotification();
                        }
                    }

                    @Override
                    public void onNoAuthorizedNotification() {
                        if (onClickListeners != null) {
                            onClickListeners.onNoAuthorizedNotification();
                        }
                    }
                });
                return nDPFragment;

            // Only positions 0 and 1 exist, which matches getCount.
            default:
                throw new IllegalArgumentException("Unexpected Fragment position: " + position);
        }
    }

    @Override
    public int getCount() {
        // This must equal the number of switch cases in getItem, or an IllegalArgumentException is
        // thrown.
        return 2;
    }

    public void setOnClickListeners(OnClickListeners onClickListeners) {
        this.onClickListeners = onClickListeners;
    }

    /**
     * Receives whether the user allowed or refused location and notifications on the two pages.
     */
    public interface OnClickListeners{
        void onAuthorizedLocation();
        void onNoAuthorizedLocation();
        void onAuthorizedNotification();
        void onNoAuthorizedNotification();
    }
}
