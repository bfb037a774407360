/*
 * Shows a single banner image loaded by Picasso from a URL kept in the fragment's arguments. A
 * host learns about events through OnBannerImgListener: it receives the ImageView as soon as the
 * view is inflated, then the load result, taps and configuration changes. The listener must be set
 * before onCreateView runs, or the getBanner call is missed. Because the listener is a plain
 * field, it is not kept when the framework recreates the fragment.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.sollazo.SollazoAndroid.R;

public class BannerSliderFragment extends Fragment {

    private static final String IMG_URL = "imgURL";

    public BannerSliderFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the URL in the arguments bundle lets it survive the framework's recreation of the
     * fragment through the empty constructor.
     */
    public static BannerSliderFragment newInstance(final String imgURL) {
        final BannerSliderFragment fragment = new BannerSliderFragment();
        final Bundle args = new Bundle();
        args.putString(IMG_URL, imgURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_banner_slider, container, false);

        final ImageView ivBannerSlider = (ImageView) rootView.findViewById(R.id.ivBannerSlider);

        // getBanner runs before the arguments check, so the host gets the ImageView even when no
        // URL was supplied.
        if (this.onBannerImgListener != null) {
            this.onBannerImgListener.getBanner(ivBannerSlider);
        }

        final Bundle arguments = this.getArguments();
        // Without arguments the view is returned bare: no click handler and no image load.
        if (arguments == null) {
            return rootView;
        }

        // Taps are wired only when the view is inflated into a parent container. The lambda reads
        // the listener at tap time, so a listener set later still receives clicks.
        if (container != null) {
            ivBannerSlider.setOnClickListener(v -> {
                if (onBannerImgListener != null) {
                    onBannerImgListener.onClick();
                }
            });
        }

        final String imgURL = arguments.getString(IMG_URL);

        // Picasso loads asynchronously. onLoaded(true) or onLoaded(false) arrives after
        // onCreateView has returned, and only if a listener is set at that time.
        Picasso.with(this.getActivity())
                .load(imgURL)
                .into(ivBannerSlider, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (BannerSliderFragment.this.onBannerImgListener != null) {
                            BannerSliderFragment.this.onBannerImgListener.onLoaded(true);
                        }
                    }

                    @Override
                    public void onError() {
                        if (BannerSliderFragment.this.onBannerImgListener != null) {
                            BannerSliderFragment.this.onBannerImgListener.onLoaded(false);
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.onBannerImgListener != null) {
            this.onBannerImgListener.onRotation(newConfig);
        }
    }

    /**
     * Null means every event is dropped silently. Each callback checks for null before it is used.
     */
    public OnBannerImgListener onBannerImgListener;

    public void setOnBannerImgListener(OnBannerImgListener onBannerImgListener) {
        this.onBannerImgListener = onBannerImgListener;
    }

    /**
     * getBanner comes first with the inflated view. onLoaded reports the Picasso result, onClick
     * reports a tap on the image and onRotation passes configuration changes.
     */
    public interface OnBannerImgListener {
        void getBanner(ImageView ivBannerSlider);

        void onRotation(Configuration newConfig);

        void onLoaded(boolean success);

        void onClick();
    }
}
