/*
 * Builds tappable overlay views for brochure tags and adds them to a RelativeLayout container,
 * either as a transparent tinted area or as an animated button icon. A caller sets up one tag
 * through the setters, calling setTagId first because url, phone, description and type are stored
 * in maps keyed by the current tag id, and then calls create. Each created view and its button
 * animation are remembered, so hideAll, showAll, animationStart and animationStop act on every tag
 * at once. Tapping a view looks up its tag's type and opens a link internally or externally, shows
 * a phone dialog, or opens the dialer.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.activities.BrochureViewerActivity;
import de.sollazo.SollazoAndroid.fragments.PhoneDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TagController {

    private final String TAG_CONTROLLER_TAG = "tagController";
    private RelativeLayout container;
    private Activity activity;
    /**
     * Empty until setPresentation is called; create logs and does nothing unless it equals one of
     * the PRESENTATION constants.
     */
    private String presentation = "";
    /**
     * Type of the tag being built; it picks the button drawable, while clicks read the per-tag
     * types map instead.
     */
    private int type;

    public static final int TYPE_LINK = 1;
    public static final int TYPE_EXTERNAL_LINK = 2;
    public static final int TYPE_PHONE = 3;
    public static final String PRESENTATION_AREA = "area";
    public static final String PRESENTATION_BUTTON = "button";

    /**
     * Tag position as {x, y}; screenXy holds the screen size returned by getPXScreenSizes.
     */
    private int[] xy;
    private int[] screenXy;
    private int areaWidth;
    private int areaHeight;
    private int tagId;
    private Animations fadeAnimation;
    private final int FADE_IN_DURATION = 700;
    /**
     * Animation of the most recently built button, which create starts right after adding the
     * view.
     */
    private AnimationDrawable animation;
    private boolean centerButton = true;

    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<AnimationDrawable> animations = new ArrayList<>();

    private HashMap<Integer, String> urls = new HashMap<>();
    private HashMap<Integer, String> phones = new HashMap<>();
    private HashMap<Integer, String> descriptions = new HashMap<>();
    private HashMap<Integer, Integer> types = new HashMap<>();
    /**
     * Set to true whenever a view is built; hideAll and showAll change it only when at least one
     * view exists.
     */
    private boolean areVisible = false;

    public TagController(Activity activity, View container){
        this.activity = activity;
        fadeAnimation = new Animations();

        DeviceAttributes deviceAttributes = new DeviceAttributes(activity);
        screenXy = deviceAttributes.getPXScreenSizes();

        // Any other container type leaves the field null, and create then logs and returns before
        // adding the view.
        if(container instanceof  RelativeLayout) this.container = (RelativeLayout) container;
    }

    public void create(){
        View view = null;

        switch(presentation) {
            case  PRESENTATION_BUTTON:
                view = getButtonView();
                break;
            case  PRESENTATION_AREA:
                view = getAreaView();
                break;
            default:
                log("presentation is not defined");
                return;
        }
        if(view == null){
            log("view is null");
            return;
        }

        if(container == null){
            log("Container is null");
            return;
        }

        container.addView(view);

        // Views start at alpha 0, so while BrochureViewerActivity.hideTags is set they stay
        // invisible until showAll fades them in.
        if(!BrochureViewerActivity.hideTags) {
            fadeAnimation.fadeIn(view, FADE_IN_DURATION, 1.0f);
        }
        if(presentation.equals(PRESENTATION_BUTTON)){
            animation.start();
        }
    }

    /**
     * Fades every collected view out to alpha 0 over 200 ms; with no views the flag is left
     * unchanged.
     */
    public void hideAll(){
        for(View view : views){
            areVisible = false;
            fadeAnimation.fadeOut(view, 200, 0.0f);
        }
    }

    public void showAll(){
        for(View view : views){
            areVisible = true;
            fadeAnimation.fadeIn(view, FADE_IN_DURATION, 1.0f);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setPresentation(String presentation){
        this.presentation = presentation;
    }

    public void setPosition(int[] xy) {
        this.xy = xy;
    }

    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    public void setAreaHeight(int areaHeight) {
        this.areaHeight = areaHeight;
    }

    /**
     * Stored under the current tagId, so setTagId must come first, or the value lands under the
     * previous id (0 at first).
     */
    public void setUrl(String url) {
        urls.put(tagId, url);
    }

    public void setPhone(String phone) {
        phones.put(tagId, phone);
    }

    public void setDescription(String description) {
        descriptions.put(tagId, description);
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public boolean areVisible() {
        return areVisible;
    }

    public void setVisible(boolean visible) {
        areVisible = visible;
    }

    /**
     * Updates both the field used to build the button and the per-tag map read on click.
     */
    public void setType(int type) {
        this.type = type;
        types.put(tagId, type);
    }

    public String getPresentation(){
        return presentation;
    }

    public int getType(){
        return type;
    }

    public void setCenterButton(boolean centerButton) {
        this.centerButton = centerButton;
    }

    /**
     * Stopping before starting restarts each animation from its first frame, because start has no
     * effect on an AnimationDrawable that is already running.
     */
    public void animationStart(){
        if(animations != null){
            for(AnimationDrawable ad : animations){
                if(ad == null) continue;
                ad.stop();
                ad.start();
            }
        }
    }

    public void animationStop(){
       if(animations != null){
            for(AnimationDrawable ad : animations){
                if(ad == null) continue;
                ad.stop();
            }
        }
    }

    /**
     * Builds a transparent, tinted FrameLayout of areaWidth by areaHeight at xy; a zero size is
     * only logged, so the area is still built but has no visible extent.
     */
    private FrameLayout getAreaView(){

        if(activity == null) {
            log("Activity is null");
            return null;
        } else if(areaWidth == 0 || areaHeight == 0){
            log("areaWidth or areaHeight is zero.");
        }

        FrameLayout background = new FrameLayout(activity);
        background.setAlpha(0.0f);
        background.setBackgroundColor(Color.parseColor("#55FF0000"));
        background.setLayoutParams(new FrameLayout.LayoutParams(areaWidth, areaHeight));

        if(xy != null){
            background.setX(xy[0]);
            background.setY(xy[1]);
        }

        collectViews(background);
        createClickEvent(background, tagId);
        areVisible = true;
        return background;
    }

    private ImageView getButtonView(){

        if(activity == null) {
            log("Activity is null");
            return null;
        }

        // Each branch overrides one default, so screens above 720 on both axes get 105x105 and all
        // others 75x75; a 1080x1920 screen gives 105x105.
        int width = 75;
        int height = 105;

        if((screenXy[0] > 720 && screenXy[1] > 720)){
            width = 105;
        } else {
            height = 75;
        }

        ImageView button = new ImageView(activity);
        button.setAlpha(0.0f);
        // An unknown type sets no background, so the cast below yields null and a null entry is
        // added to animations, which the loops in animationStart and animationStop skip.
        switch (type) {
            case TYPE_LINK:
            case TYPE_EXTERNAL_LINK:
                button.setBackgroundResource(R.drawable.overlay_link_animation);
                break;
            case TYPE_PHONE:
                button.setBackgroundResource(R.drawable.overlay_phone_animation);
                break;
        }
        button.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        animation = (AnimationDrawable) button.getBackground();
        collectAnimations(animation);
        collectViews(button);

        int x = 0, y = 0;
        if(xy != null) {
            // Centering shifts by half the size: xy (300,400) with 105x105 gives 300-52=248 and
            // 400-52=348, which puts the icon's middle on the point.
            if(centerButton){
                x = xy[0] - (width/2);
                y = xy[1] - (height/2);
            } else {
                x = xy[0];
                y = xy[1];
            }
            button.setX(x);
            button.setY(y);
        }

        createClickEvent(button, tagId);
        areVisible = true;
        return button;
    }

    private void collectViews(View view){
        views.add(view);
    }

    private void collectAnimations(AnimationDrawable ad){
        animations.add(ad);
    }

    /**
     * The listener captures tagId by value, so each view keeps opening its own tag's data after
     * setTagId moves on to another tag.
     */
    private void createClickEvent(View view, int tagId) {

        view.setOnClickListener(v -> {

            if (activity == null) {
                log("Activity is null");
                return;
            }

            String url;
            String description;
            String phone;

            // types.get is unboxed here, so setType must have been called for this view's id.
            switch (types.get(tagId)) {
                case TYPE_EXTERNAL_LINK:
                    url = urls.get(tagId);
                    new WIntent(activity).externalBrowser(url);
                    break;
                case TYPE_LINK:
                    url = urls.get(tagId);
                    new WIntent(activity).internalBrowser(url);
                    break;
                case TYPE_PHONE:
                    description = descriptions.get(tagId);
                    phone = phones.get(tagId);
                    // A description comes first and shows a dialog with both values; the dialer
                    // opens directly only when there is no description, and with neither value
                    // nothing happens.
                    if (description != null) {
                        PhoneDialogFragment phoneFragment = PhoneDialogFragment.newInstance(description, phone);
                        phoneFragment.show(activity.getFragmentManager(), "phoneFragment");
                    } else if (phone != null) {
                        // start call to phone
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        // ACTION_DIAL only fills in the number in the dialer; the user still
                        // places the call.
                        activity.startActivity(callIntent);
                    }
                    break;
            }
        });
    }

    private void log(String msg){
        Log.w(TAG_CONTROLLER_TAG, msg);
    }

}
