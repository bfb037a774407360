/*
 * Screen with two buttons where the user grants or refuses location use. The host registers a
 * callback through setOnClickListeners, and each button forwards to onAuthorizedLocation or
 * onNoAuthorizedLocation. Taps made before a callback is set are ignored.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.sollazo.SollazoAndroid.R;

public class LocationDPrivacyFragment extends Fragment{
    
    /**
     * Set from outside and may be null; each click handler checks it before calling it.
     */
    private OnClickListeners onClickListeners;
    
    public interface OnClickListeners{
        void onAuthorizedLocation();
        void onNoAuthorizedLocation();
    }

    public static LocationDPrivacyFragment newInstance(){
        return new LocationDPrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_d_privacy, container, false);

        Button btnLocationAuthorised = rootView.findViewById(R.id.btnLocationAuthorised);
        Button btnLocationNoAuthorised = rootView.findViewById(R.id.btnLocationNoAuthorised);

        btnLocationAuthorised.setOnClickListener(v -> {
            if(onClickListeners != null)
                onClickListeners.onAuthorizedLocation();
        });

        btnLocationNoAuthorised.setOnClickListener(v -> {
            if(onClickListeners != null)
                onClickListeners.onNoAuthorizedLocation();
        });

        return rootView;
    }

    /**
     * Can be called before or after the view exists, because the handlers read the field at click
     * time.
     */
    public void setOnClickListeners(OnClickListeners onClickListeners){
        this.onClickListeners = onClickListeners;
    }
}
