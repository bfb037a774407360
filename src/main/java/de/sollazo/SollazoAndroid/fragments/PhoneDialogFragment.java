/*
 * Shows a title-less dialog that offers to open the phone dialer for a number, with an optional
 * description text. It extends the framework android.app.DialogFragment, not the androidx one, so
 * it must be shown through the framework FragmentManager.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.sollazo.SollazoAndroid.R;

public class PhoneDialogFragment extends DialogFragment {
    public static final String PHONE_FRAGMENT_TAG = "phoneFragment";
    public static final String PHONE_NUM_FRAGMENT_TAG = "phoneNumFragment";
    private static final String DESCRIPTION_TAG = "description";

    /**
     * Both values go into the arguments bundle. Either may be null, since onCreateView checks each
     * before use.
     */
    public static PhoneDialogFragment newInstance(String description, String phoneNum) {
        PhoneDialogFragment dialogFragment = new PhoneDialogFragment();

        Bundle args = new Bundle();
        args.putString(DESCRIPTION_TAG, description);
        args.putString(PHONE_NUM_FRAGMENT_TAG, phoneNum);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_dialog, container, false);

        Bundle args = getArguments();
        String description = args.getString(DESCRIPTION_TAG);
        String phoneNum = args.getString(PHONE_NUM_FRAGMENT_TAG);
        Dialog dialog = getDialog();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null description keeps whatever text the layout defines.
        if (description != null) {
            TextView tvDescription = (TextView) view.findViewById(R.id.tvPhoneDescription);
            tvDescription.setText(description);
        }

        TextView tvCancel = (TextView) view.findViewById(R.id.tvPhoneCancel);
        tvCancel.setOnClickListener(v -> dialog.dismiss());


        TextView tvActivate = (TextView) view.findViewById(R.id.tvPhoneActivate);
        tvActivate.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
            // call. With a null number the button just closes the dialog.
            dialog.dismiss();
            if (phoneNum != null) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNum, null)));
            }
        });


        return view;
    }

}
