/*
 * Shows a title-less confirmation dialog whose wording depends on the mode passed to newInstance:
 * OPT_OUT_ACTIVATE or OPT_OUT_DEACTIVATE selects the notice and the action label. The action
 * button calls the listener set through setOnListeners and then dismisses. The cancel button only
 * dismisses, and the dialog is also dismissed whenever the fragment pauses.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;

public class OptOutSollazoDialogFragment extends DialogFragment {
    public static final String OPT_OUT_TAG = "optOutSollazo";
    public static final int OPT_OUT_ACTIVATE = 1;
    public static final int OPT_OUT_DEACTIVATE = 2;
    private OnListeners onListeners;

    /**
     * The mode is kept in the arguments bundle so a re-created dialog shows the same text; pass
     * one of the two OPT_OUT_ constants.
     */
    public static OptOutSollazoDialogFragment newInstance(int optOut) {
        OptOutSollazoDialogFragment dialogFragment = new OptOutSollazoDialogFragment();
        Bundle args = new Bundle();
        args.putInt(OPT_OUT_TAG, optOut);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opt_out_sollazo_dialog, container, false);
        Bundle args = getArguments();
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without arguments the layout is returned unchanged, with no listener on either button.
        if (args == null) {
            return view;
        }

        int optOut;
        optOut = args.getInt(OPT_OUT_TAG);

        TextView tvNotice = (TextView) view.findViewById(R.id.tvOptOutSollazoNotice);
        TextView tvActivate = (TextView) view.findViewById(R.id.tvOptOutSollazoActivate);


        // Both modes call the same optOutAction, so the listener itself decides which direction
        // applies. Any other value leaves the layout's default texts and puts no handler on the
        // action button.
        switch (optOut) {
            case OPT_OUT_ACTIVATE: {
                tvNotice.setText(R.string.opt_out_sollazo_activate_notice);
                tvActivate.setText(R.string.opt_out_sollazo_activate);
                tvActivate.setOnClickListener(v -> {
                    onListeners.optOutAction();
                    dialog.dismiss();
                });
            }
            break;
            case OPT_OUT_DEACTIVATE: {
                tvNotice.setText(R.string.opt_out_sollazo_deactivate_notice);
                tvActivate.setText(R.string.opt_out_sollazo_deactivate);
                tvActivate.setOnClickListener(v -> {
                    onListeners.optOutAction();
                    dialog.dismiss();
                });
            }
            break;
        }


        TextView tvCancel = (TextView) view.findViewById(R.id.tvOptOutSollazoCancel);
        tvCancel.setOnClickListener(v -> dialog.dismiss());


        return view;
    }


    @Override
    public void onPause() {
        // Dismissing on pause without the state check removes the dialog rather than leaving it to
        // be restored when the app returns.
        super.onPause();
        dismissAllowingStateLoss();
    }


    public void setOnListeners(OnListeners onListeners) {
        this.onListeners = onListeners;
    }

    public interface OnListeners {
        void optOutAction();
    }
}
