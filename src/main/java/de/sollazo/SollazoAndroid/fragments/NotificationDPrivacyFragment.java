/*
 * Shows the notification consent screen and passes each of its two button taps to the
 * OnClickListeners set by the host. A tap before setOnClickListeners has been called does nothing.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.sollazo.SollazoAndroid.R;

public class NotificationDPrivacyFragment extends Fragment {
    private OnClickListeners onClickListeners;

    public static NotificationDPrivacyFragment newInstance() {
        return new NotificationDPrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_d_privacy, container, false);
        Button btnAuthorizedNotification = rootView.findViewById(R.id.btnNotificationAuthorised);
        btnAuthorizedNotification.setOnClickListener(view -> {
            if (onClickListeners != null) {
                onClickListeners.onAuthorizedNotification();
            }
        });
        Button btnNoAuthorizedNotification = rootView.findViewById(R.id.btnNotificationNoAuthorised);
        btnNoAuthorizedNotification.setOnClickListener(view -> {
            if (onClickListeners != null) {
                onClickListeners.onNoAuthorizedNotification();
            }
        });
        return rootView;
    }

    /**
     * The listener is a plain field and is not kept in arguments or saved state, so each new
     * instance needs its own call.
     */
    public void setOnClickListeners(OnClickListeners onClickListeners) {
        this.onClickListeners = onClickListeners;
    }

    /**
     * One callback for each button, called once per tap.
     */
    public interface OnClickListeners {
        void onAuthorizedNotification();
        void onNoAuthorizedNotification();
    }
}
