/*
 * Shows one brochure page as a zoomable image, or in landscape a two-page spread, loaded with
 * Picasso, and places tap targets from overlay JSON over it. newInstance packs the list item,
 * position and overlays into arguments. onCreateView derives the page number and URLs and starts
 * the load. The shared Target callback either shows one bitmap or collects a left and a right
 * bitmap and shows them joined. pageNumber, firstBitmap, combine, zoomingOnce and overlayOnce are
 * shared by the load callbacks, the URL builder and the zoom listener, so the order of their
 * updates matters. Zooming past 1.5 restarts loading from the zoom URLs while keeping the current
 * display matrix, and the hosting activity must implement OnPageListener.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.image_touch.ImageViewTouch;
import de.sollazo.SollazoAndroid.image_touch.ImageViewTouchBase;
import de.sollazo.SollazoAndroid.my_classes.DeviceAttributes;
import de.sollazo.SollazoAndroid.my_classes.ImageServices;
import de.sollazo.SollazoAndroid.my_classes.InternetStatus;
import de.sollazo.SollazoAndroid.my_classes.TagController;
import de.sollazo.SollazoAndroid.my_classes.URLUtilities;
import de.sollazo.SollazoAndroid.my_classes.UserSettings;
import de.sollazo.SollazoAndroid.my_classes.Utils;
import de.sollazo.SollazoAndroid.my_classes.WObjects;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrochureViewerFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key for the whole brochure list item array, not for a single URL.
     */
    private static final String ARG_BROCHURE_LIST_ITEM = "zoomUrl";
    private static final String ARG_OVERLAYS = "overlays";
    private ProgressBar progressBar;
    private LinearLayout lyMessageRetry;
    private ImageViewTouch imageView;
    private Activity activity;
    private View rootView;
    /**
     * One-based page shown, or the left page of a spread; getImgDefaultURL can later advance it to
     * the right-hand page.
     */
    private int pageNumber;
    /**
     * Stays 0 when index 1 of the list item is blank, and then the check in onCreateView starts no
     * load.
     */
    private int numPages;
    /**
     * Left half of a landscape spread, kept until the right half arrives; while null, the next
     * landscape spread bitmap is taken as the left half.
     */
    public  Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap combine;
    /**
     * Display matrix captured before a bitmap is replaced, so zoom and pan survive the swap to the
     * higher-resolution image.
     */
    private Matrix matrix;
    public String defaultURL;
    public String zoomURL;
    private String[] brochureListItem;
    private JSONObject overlays;
    private OnPageListener onPageListener;
    private UserSettings userSettings;
    private InternetStatus internetStatus;
    /**
     * Set when overlays are placed, so tags are added at most once per fragment.
     */
    private boolean overlayOnce = false;
    /**
     * True while the zoom scale is above 1, so onZoomChange fires only on crossing that threshold.
     */
    private boolean onZoomOnce = false;
    /**
     * Set once the zoom images start loading; it switches the spread and failure paths to zoom
     * behaviour.
     */
    public  boolean zoomingOnce = false;
    private TagController tg;

    /**
     * overlays must be non-null, because toString is called on it; it travels as a string and is
     * parsed again in onCreateView.
     */
    public static BrochureViewerFragment newInstance(int sectionNumber,
                                                     String[] brochureListItem,
                                                     JSONObject overlays) {

        BrochureViewerFragment fragment = new BrochureViewerFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_BROCHURE_LIST_ITEM, brochureListItem);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_OVERLAYS, overlays.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The hosting activity must implement OnPageListener, or this cast throws
        // ClassCastException.
        onPageListener = (OnPageListener) getActivity();
        rootView = inflater.inflate(R.layout.fragment_brochure_viewer,
                container,
                false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarViewPager);
        lyMessageRetry = (LinearLayout) rootView.findViewById(R.id.lyMessageRetry);
        TextView tvMessageRetry = (TextView) rootView.findViewById(R.id.tvMessageRetry);

        activity = getActivity();
        userSettings = new UserSettings(activity);
        internetStatus = new InternetStatus(activity);

        Bundle args = getArguments();
        if (args != null) {
            brochureListItem = args.getStringArray(ARG_BROCHURE_LIST_ITEM);
            setBrochureInfo();
            // Section numbers are zero-based, so position 0 becomes page 1.
            pageNumber = args.getInt(ARG_SECTION_NUMBER) + 1;

            // In landscape each position after the first covers two pages: position 2 gives page
            // 3, then 3 + 1 = 4, so the spreads are 2–3, 4–5 and so on, with even left pages.
            if (DeviceAttributes.landscape(activity) && pageNumber > 2) {
                pageNumber = pageNumber + (pageNumber - 2);
            }

            try {
                String overlaysJson = args.getString(ARG_OVERLAYS);
                assert overlaysJson != null;
                overlays = new JSONObject(overlaysJson);
            } catch (JSONException e) {
                // On a parse error overlays stays null, and addOverlays then returns without
                // placing tags.
                e.printStackTrace();
            }
        }

        // Both URLs are built while imageView is still null, so neither advances pageNumber.
        defaultURL = getImgDefaultURL(brochureListItem, false);
        zoomURL = getImgDefaultURL(brochureListItem, true);

        tvMessageRetry.setTextColor(Color.WHITE);
        // The retry button always reloads this default URL, never the zoom URL.
        retryMessage(defaultURL);

        // Guards against positions past the last page, for example page 6 of a five-page brochure
        // in landscape.
        if (pageNumber <= numPages) {
            loadImage(defaultURL);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            // Detaches the callbacks so the image view no longer calls back into this fragment
            // after its view is destroyed.
            imageView.setOnDrawableChangedListener(null);
            imageView.setSingleTapListener(null);
        }
    }

    private void setBrochureInfo() {
        // Index 1 holds the page count; a non-numeric value throws NumberFormatException.
        if (!(brochureListItem[1] == null || brochureListItem[1].trim().isEmpty())) {
            numPages = Integer.parseInt(brochureListItem[1]);
        }
    }

    public void loadImage(String URL) {
        if (URL != null) {
            // Picasso holds a Target only weakly, so target is kept in a field to stay reachable
            // until the load ends.
            Picasso.with(activity).load(URL).into(target);
        } else {
            lyMessageRetry.setVisibility(View.VISIBLE);
            onPageListener.onPostTap(true);
        }
    }

    /**
     * Receives every load started by loadImage: default, retry, zoom, and the second half of a
     * spread.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            if (bitmap != null) {
                if (lyMessageRetry.getVisibility() == View.VISIBLE) {
                    lyMessageRetry.setVisibility(View.GONE);
                }

                if (imageView != null) {
                    // Read before the bitmap changes, so a zoom reload keeps the current position.
                    matrix = imageView.getDisplayMatrix();
                }

                if (DeviceAttributes.portrait(activity)) { // portrait mode

                    if (imageView == null) {
                        imageView = (ImageViewTouch) rootView.findViewById(R.id.ivBrochureView);
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        imageView.setImageBitmap(bitmap, null, 1f, 4.5f);

                    } else {
                        imageView = (ImageViewTouch) rootView.findViewById(R.id.ivBrochureView);
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        imageView.setImageBitmap(bitmap, matrix, 1f, 4.5f);

                    }
                } else if (DeviceAttributes.landscape(activity)) { //if landscape mode

                    // Parsed as page 1 OR (last page AND even): with 6 pages, page 6 shows alone,
                    // while with 7 pages the spread 6–7 is combined.
                    if (pageNumber == 1 || pageNumber == numPages && !isOddNumber(pageNumber)) {

                        if (imageView == null) {//Loads an image of a single page if the page is default
                            imageView = (ImageViewTouch) rootView.findViewById(R.id.ivBrochureView);
                            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            imageView.setImageBitmap(bitmap, null, 1f, 4.5f);

                        } else {//Loads an image of a single page if the page is loaded by zoom
                            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            imageView.setImageBitmap(bitmap, matrix, 1f, 4.5f);

                        }
                    } else if (pageNumber > 1) {

                        // First half of a spread: keep it and request the right-hand page at once.
                        if (firstBitmap == null) { // if first image is null
                            imageView = (ImageViewTouch) rootView.findViewById(R.id.ivBrochureView);
                            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                            firstBitmap = bitmap;

                            // With imageView now set and no zoom, getImgDefaultURL moves
                            // pageNumber from the even left page to the next odd page.
                            if (!zoomingOnce) {
                                loadImage(getImgDefaultURL(brochureListItem, false));
                            } else {
                                loadImage(getImgDefaultURL(brochureListItem, true));
                            }

                        } else { // if first image is loaded

                            secondBitmap = bitmap;
                            // Joins the two halves side by side into one bitmap used for display
                            // and for overlay placement.
                            combine = ImageServices.combineImages(firstBitmap, secondBitmap);

                            if (combine != null) {
                                if (zoomingOnce) {
                                    // A zoom reload keeps the captured matrix; a first display
                                    // starts from fit-to-screen.
                                    imageView.setImageBitmap(combine, matrix, 1f, 4.5f);
                                } else {
                                    imageView.setImageBitmap(combine, null, 1f, 4.5f);
                                }
                            } else { //combining the pages failed

                                // Outside zoom, a failed join clears both halves and offers a
                                // retry; during zoom the spread already shown stays.
                                if (!zoomingOnce) {
                                    firstBitmap = null;
                                    secondBitmap = null;
                                    progressBar.setVisibility(View.GONE);
                                    lyMessageRetry.setVisibility(View.VISIBLE);
                                    onPageListener.onPostTap(true);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // Listeners are set again on each load, because the image view may be first
                // assigned in this call.
                imageView.setOnZoomChanged(BrochureViewerFragment.this::onChange);

                imageView.setSingleTapListener(BrochureViewerFragment.this::onSingleTapConfirmed);

                //adding tags to the page
                if (DeviceAttributes.landscape(activity) && pageNumber != 1 && (pageNumber != numPages || isOddNumber(pageNumber)) || overlayOnce) {
                    // For a landscape spread, overlays wait until the joined bitmap exists; once
                    // overlayOnce is set, every later load also lands here and adds nothing.
                    if (combine != null && !overlayOnce) {
                        overlayOnce = true;
                        addOverlays(bitmap);
                    }
                } else {
                    // Portrait or single landscape page on the first load: overlays are placed
                    // over this bitmap right away.
                    overlayOnce = true;
                    addOverlays(bitmap);
                }
            }

            //used for portrait mode to remove progressbar
            if (DeviceAttributes.portrait(activity)) {
                progressBar.setVisibility(View.GONE);
            }

            // In a landscape spread the bar stays visible after the left half, and is hidden once
            // the right half has arrived.
            if (DeviceAttributes.landscape(activity) && bitmap == null
                    ||  secondBitmap != null
                    || pageNumber == 1
                    || pageNumber == numPages) {
                progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // In portrait, on page 1 or on an even last page, a retry is offered only if nothing
            // was ever shown, so a failed zoom load leaves the current image in place.
            progressBar.setVisibility(View.GONE);

            //single page: portrait, first page or even last page
            if (DeviceAttributes.portrait(activity) || pageNumber == 1
                    || pageNumber == numPages && !isOddNumber(pageNumber)) {
                if (imageView == null) { //if the image was not previously loaded
                    lyMessageRetry.setVisibility(View.VISIBLE);
                    onPageListener.onPostTap(true);
                }
            } else if (DeviceAttributes.landscape(activity)) {
                // A failed zoom load is silent, and the already shown spread remains. Otherwise the
                // kept left half is dropped, so that a retry starts from the left page.
                if (!zoomingOnce) { //failed to load a page of the combined image
                    firstBitmap = null;
                    lyMessageRetry.setVisibility(View.VISIBLE);
                    onPageListener.onPostTap(true);
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Every load shows the spinner and hides the retry panel until it completes.
            progressBar.setVisibility(View.VISIBLE);
            lyMessageRetry.setVisibility(View.GONE);
        }
    };

    /**
     * Picks the default source (index 2) or the zoom source (index 3) and adds an image size only
     * for the default, so zoom URLs carry an empty size. The page comes from pageNumber, which
     * this call can change.
     */
    public String getImgDefaultURL(String[] list, boolean isZoom) {

        String src = "", imgSize = "";
        URLUtilities urlUtilities = new URLUtilities(activity);

        if (!isZoom) {
            src = list[2];
            // Index 5 must parse as a double, or Double.valueOf throws NumberFormatException.
            imgSize = URLUtilities.getBrochureViewImgSize(Double.valueOf(list[5]), activity);
        } else {
            src = list[3];
        }

        if (DeviceAttributes.landscape(activity) && pageNumber > 1) {
            if (imageView != null && !zoomingOnce && !isOddNumber(pageNumber)) {
                // This changes pageNumber as a side effect. Once imageView exists and no zoom is
                // active, a call on the left (even) page moves to the right-hand page of the pair;
                // a retry, with the right-hand page already set, stays there. defaultURL and
                // zoomURL are built while imageView is still null, so both point to the left page.
                // The later zoom call for the right half uses the pageNumber already advanced
                // here.
                pageNumber += 1;
            }
        }
        return urlUtilities.setImgUrl(src, imgSize, pageNumber);
    }

    private void retryMessage(final String URL) {
        Button btnRetry = (Button) rootView.findViewById(R.id.btnMessageRetry);

        // The URL is fixed when onCreateView runs, so a retry always reloads the default URL.
        btnRetry.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            lyMessageRetry.setVisibility(View.GONE);
            loadImage(URL);
        });
    }

    /**
     * Overlays are stored in the values of the keys that are integers and are
     * equal to the page number. Key indicate what page that Overlay is located.
     * Overlay may also have more than one Overlay on the page.
     **/
    private void addOverlays(Bitmap bitmap) {
        // Set to null only when the overlay JSON failed to parse.
        if (overlays == null) {
            return;
        }

        // Placement runs 200 ms later on the current thread's looper, after the bitmap has been
        // set on the image view.
        Handler delay = new Handler();
        delay.postDelayed(() -> {

            // For a spread, the joined bitmap gives the layout, even though the right half is what
            // gets passed in.
            Bitmap mBitmap = (combine != null) ? combine : bitmap;

            int[] position = Utils.getBitmapPosition(mBitmap, imageView);
            int[] imageSizes = Utils.getImageSizes(mBitmap, imageView);

            // Without a measurable image position or size no tag is placed, and this attempt is
            // not repeated, since overlayOnce is already set.
            if (position == null || imageSizes == null) {
                return;
            }

            // Tag ids count up across all keys, so each tag in this fragment gets a distinct id
            // starting from 1.
            int id = 1;
            // One controller is reused: its setters are overwritten for each overlay before create
            // is called.
            tg = new TagController(activity, rootView);

            try {
                for (Iterator<String> iterator = overlays.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONArray pageOverlays = (JSONArray) overlays.get(key);
                    // Every key in overlays is placed on this view; on a spread, the key's parity
                    // only chooses the half.
                    if (pageOverlays.length() == 0) continue;

                    for (int i = 0; i < pageOverlays.length(); i++) {
                        double left = pageOverlays.getJSONObject(i).getDouble("left");
                        double top = pageOverlays.getJSONObject(i).getDouble("top");

                        // left and top are fractions of the page, strictly between 0 and 1; edges
                        // and out-of-range values are skipped.
                        if (left <= 0 || left >= 1 || top <= 0 || top >= 1)
                            continue;

                        // On a spread each page is half the width. Example: width 2000, height
                        // 1400, left 0.25, top 0.5 give 250 and 700.
                        double pageWidth = (combine == null) ? imageSizes[0] : imageSizes[0] / 2.0;
                        left *= pageWidth;
                        top *= imageSizes[1];
                        int[] mPosition = new int[]{0, 0};

                        /*if combined bitmap is not null when adding tags it detects
                        if addition should be added to the left or right side bitmap */
                        if (combine == null) {
                            mPosition[0] = (int) left + position[0];
                            mPosition[1] = (int) top + position[1];
                        } else {
                            /* if the current page number is odd add the tag to the right half
                               otherwise add it to the left half
                            */
                            if (isOddNumber(Integer.valueOf(key))) {
                                // Odd keys go on the right half: for the example above with key
                                // "5", x = 250 + position[0] + 1000. Keys must be integer strings.
                                mPosition[0] = (int) left + (position[0] + imageSizes[0] / 2);
                                mPosition[1] = (int) top + position[1];
                            } else {
                                mPosition[0] = (int) left + position[0];
                                mPosition[1] = (int) top + position[1];
                            }
                        }

                        JSONObject object = pageOverlays.getJSONObject(i);
                        WObjects wObjects = new WObjects();


                        String presentation = object.getString("presentation");

                        tg.setPresentation(presentation);
                        tg.setTagId(id);
                        tg.setType(object.getInt("type"));
                        tg.setPosition(mPosition);
                        tg.setCenterButton(true);

                        // Links carry a url, phone tags carry a phone and an optional description;
                        // other types use neither.
                        if (tg.getType() == TagController.TYPE_LINK || tg.getType() == TagController.TYPE_EXTERNAL_LINK) {
                            tg.setUrl(object.getString("url"));
                        } else if (tg.getType() == TagController.TYPE_PHONE) {
                            tg.setPhone(object.getString("phone"));
                            if (wObjects.isItem(object, "description")) {
                                tg.setDescription(object.getString("description"));
                            }
                        }

                        // Area buttons cover 20% of the height and 30% of the width, halved on a
                        // spread: width 2000 gives 600, then 300.
                        if (presentation.equals("area")) {// set area buttons size
                            int areaHeight = (int) Math.round(imageSizes[1] * 0.2);
                            int areaWidth = (combine == null)
                                    ? (int) Math.round(imageSizes[0] * 0.3)
                                    : (int) Math.round(imageSizes[0] * 0.3) / 2;
                            tg.setAreaWidth(areaWidth);
                            tg.setAreaHeight(areaHeight);
                        }

                        tg.create();
                        id++;
                    }

                    // Fires once per non-empty key with the shared controller and the fragment's
                    // pageNumber, not the key.
                    if (onPageListener != null) {
                        onPageListener.onTagsReady(tg, pageNumber);
                    }
                }

            } catch (JSONException e) {
                // A malformed entry stops placement for all remaining overlays.
                e.printStackTrace();
            }
        }, 200);
    }

    /**
     * v is the zoom scale; the listener is told only when the scale crosses 1 and at least one tag
     * exists.
     */
    private void onChange(float v) {
        if (v > 1) {
            if (tg != null && !onZoomOnce) {
                onZoomOnce = true;
                onPageListener.onZoomChange();
            }
        } else if (v <= 1) {
            if (tg != null && onZoomOnce) {
                onZoomOnce = false;
                onPageListener.onZoomChange();
            }
        }

        // load the zoom image once when zoomed in far enough
        if ((userSettings.getImgResolutions() || internetStatus.isConnectedToWifi())
                && v > 1.5 && !zoomingOnce) {
            // Starts the high-resolution load once per fragment, only if the resolution setting is
            // on or the device is on Wi-Fi. Clearing both halves makes a landscape spread rebuild
            // from the zoom URLs: the left page from zoomURL, then the already advanced right
            // page.
            zoomingOnce = true;
            firstBitmap = null;
            secondBitmap = null;
            loadImage(zoomURL);
        }
    }

    private void onSingleTapConfirmed() {
        // false here marks a plain tap; the failure paths pass true.
        onPageListener.onPostTap(false);
    }

    private boolean isOddNumber(int num) {
        // The low bit decides parity, which also gives the right result for negative numbers.
        return (num & 1) != 0;
    }

    /**
     * Implemented by the hosting activity; onCreateView casts the activity to this type.
     */
    public interface OnPageListener {
        void onPostTap(boolean privilege);

        void onZoomChange();

        void onTagsReady(TagController tg, int pageNumber);
    }
}
