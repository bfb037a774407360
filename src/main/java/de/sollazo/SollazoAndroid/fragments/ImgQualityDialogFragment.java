/*
 * Dialog with a switch for the image resolution setting, which SettingsController binds and
 * stores. The setting is saved when the view is created. When the fragment is destroyed, the saved
 * value is compared with the current one, and the host is notified through OnDialogListener only
 * if the setting changed to true. The host learns about this only if it implements
 * OnDialogListener.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.SettingsController;

public class ImgQualityDialogFragment extends DialogFragment {

    public final String IMG_QUALITY_DIALOG_TAG = "imgQualityDialog";
    public OnDialogListener onDialogListener;
    private SettingsController settingsController;
    /**
     * Setting as it was when the dialog opened.
     */
    private boolean oldImgResolutionStatus;

    public static  ImgQualityDialogFragment newInstance(){
        return new ImgQualityDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_img_quality_dialog, container, false);

        SwitchCompat switchImgResolutions = rootView.findViewById(R.id.switchImgResolutions);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // context Activity
        settingsController = new SettingsController(getActivity(),null);

        // Read before the switch is bound, so the changes the user makes afterwards show up in the
        // comparison in onDestroy.
        oldImgResolutionStatus = settingsController.getImgResolutionStatus();

        settingsController.setImgResolutions(switchImgResolutions);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that doesn't implement OnDialogListener makes the cast fail; this is printed,
            // and the listener is left unset.
            onDialogListener = (OnDialogListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onDialogListener = (OnDialogListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        boolean newImgResolutionStatus = settingsController.getImgResolutionStatus();

        // Only a change from false to true notifies the host; switching the setting off does not.
        if(newImgResolutionStatus != oldImgResolutionStatus){
            // ImageList neu holen, wenn der Wert sich verändert hat und nur, wenn der Zustand true ist
            if(newImgResolutionStatus)
                onDialogListener.onDialogClose();
        }
        super.onDestroy();
    }

    public interface OnDialogListener{
        void onDialogClose();
    }
}
