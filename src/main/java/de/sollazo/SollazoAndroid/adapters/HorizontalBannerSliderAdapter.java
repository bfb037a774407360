/*
 * Supplies one banner fragment per image URL to a view pager and passes each fragment's load,
 * rotation and click events on to one listener set on the adapter. getItem builds a
 * BannerSliderFragment for the URL at that position and wraps its callbacks so that a click
 * reports the page index. A null listener turns every forwarded event into a no-op. The base class
 * saves and restores fragment state, and only the current page is resumed.
 */
package de.sollazo.SollazoAndroid.adapters;

import android.content.res.Configuration;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.sollazo.SollazoAndroid.fragments.BannerSliderFragment;

public class HorizontalBannerSliderAdapter extends FragmentStatePagerAdapter {

    // member vars
    public String[] imgURLs;
    /**
     * Each wrapper reads this field when the event fires, not when the page is created, so a
     * listener set later also reaches pages that already exist.
     */
    public OnBannerImgListener onBannerImgListener;


    // Constructor
    public HorizontalBannerSliderAdapter(FragmentManager fragmentManager, String[] imgURLs) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.imgURLs = imgURLs;
    }

    @Override
    public Fragment getItem(final int position) {
        BannerSliderFragment bannerSliderFragment = BannerSliderFragment.newInstance(imgURLs[position]);
        bannerSliderFragment.setOnBannerImgListener(new BannerSliderFragment.OnBannerImgListener() {
            @Override
            public void onLoaded(boolean success) {
                if (onBannerImgListener != null) {
                    onBannerImgListener.onLoaded(success);
                }
            }

            @Override
            public void onRotation(Configuration newConfig) {
                if (onBannerImgListener != null) {
                    onBannerImgListener.onRotation(newConfig);
                }
            }

            @Override
            public void onClick() {
                if (onBannerImgListener != null) {
                    // The position is captured from getItem, so the click reports the index into
                    // imgURLs of the page that was tapped.
                    onBannerImgListener.onClick(position);
                }
            }

            @Override
            public void getBanner(ImageView bannerImageView) {
                // With exactly one banner the image is scaled CENTER_INSIDE so it fits whole
                // inside the view; with more banners the scale type is left unchanged.
                if (imgURLs.length == 1) {
                    bannerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        });


        return bannerSliderFragment;
    }

    @Override
    public int getCount() {
        return imgURLs.length;
    }

    // OnBannerImgListener
    public interface OnBannerImgListener {

        void onLoaded(boolean success);

        void onRotation(Configuration newConfig);

        void onClick(int position);
    }

    public void setOnBannerImgListener(OnBannerImgListener listener) {
        this.onBannerImgListener = listener;
    }
}
