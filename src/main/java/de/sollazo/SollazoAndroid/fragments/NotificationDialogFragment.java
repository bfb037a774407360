/*
 * Shows a title-less dialog built from a NotificationDialogConf. newInstance copies the conf's
 * title, HTML text, two button labels and cancelable flag into the arguments bundle, and
 * onCreateView reads them back into the inflated layout. The host registers an OnListeners through
 * setOnClickListener to learn of back presses and of taps on either button. A button tap never
 * dismisses the dialog by itself, but the dialog is dismissed whenever the fragment pauses.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.NotificationDialogConf;


public class NotificationDialogFragment extends DialogFragment {
    public static final String NOTIFICATION_DIALOG_TAG = "notificationDialog";
    private static final String TITLE_TAG = "title";
    private static final String TEXT_TAG = "text";
    private static final String LEFT_BTN_TAG = "leftBtn";
    private static final String RIGHT_BTN_TAG = "rightBtn";
    public static final String CANCELABLE_TAG = "cancelable";
    /**
     * Plain field, not saved in the arguments. A re-created dialog starts with it null until
     * setOnClickListener is called again, and every callback site checks for null, so taps then do
     * nothing.
     */
    private OnListeners onListener;

    /**
     * Keeps every conf value in the arguments bundle rather than in fields, so a rebuilt dialog
     * shows the same content. conf must be non-null, since each of its getters is called.
     */
    public static NotificationDialogFragment newInstance(NotificationDialogConf notificationDialogConf) {
        NotificationDialogFragment dialogFragment = new NotificationDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_TAG, notificationDialogConf.getTitle());
        args.putString(TEXT_TAG, notificationDialogConf.getText());
        args.putString(LEFT_BTN_TAG, notificationDialogConf.getLeftBtnText());
        args.putString(RIGHT_BTN_TAG, notificationDialogConf.getRightBtnText());
        args.putBoolean(CANCELABLE_TAG, notificationDialogConf.getCancelable());

        dialogFragment.setArguments(args);

        return dialogFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Removing the title bar has to be requested before the dialog's content is set, which
            // DialogFragment does with the view this method returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                // Intercept back button press
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (onListener != null) {
                        onListener.onBackBtn();
                    }
                }
                // Returning false leaves the key unconsumed, so normal back handling still runs,
                // including cancel when cancelable. Only the up event is reported, so one press
                // reports once.
                return false;

            });
        }

        View view = inflater.inflate(R.layout.fragment_notification_dialog, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvNotificationPanelTitle);
        TextView tvText = (TextView) view.findViewById(R.id.tvNotificationPanelText);
        TextView tvLeftBtn = (TextView) view.findViewById(R.id.tvNotificationPanelLeftBtn);
        TextView tvRightBtn = (TextView) view.findViewById(R.id.tvNotificationPanelRightBtn);

        // Without arguments the layout's own texts stay and cancelable keeps its default.
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(TITLE_TAG);
            String text = args.getString(TEXT_TAG);
            String leftBtn = args.getString(LEFT_BTN_TAG);
            String rightBtn = args.getString(RIGHT_BTN_TAG);
            // A missing cancelable entry reads as false, so back presses and outside touches then
            // do not close the dialog.
            boolean cancelable = args.getBoolean(CANCELABLE_TAG);

            tvTitle.setText(title);
            // The text is parsed as HTML, so markup such as bold tags is rendered rather than
            // shown literally.
            tvText.setText(Html.fromHtml(text));
            // A null left label hides the button entirely, leaving a one-button dialog. The right
            // button has no such check and is always shown.
            if (leftBtn != null)
                tvLeftBtn.setText(leftBtn);
            else
                tvLeftBtn.setVisibility(View.GONE);
            tvRightBtn.setText(rightBtn);
            setCancelable(cancelable);
        }

        // Taps only notify the listener; closing the dialog is left to it.
        tvLeftBtn.setOnClickListener(v -> {
            if (onListener != null) {
                onListener.onLeftBtn();
            }
        });


        tvRightBtn.setOnClickListener(v -> {
            if (onListener != null) {
                onListener.onRightBtn();
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        // Dismissing on every pause, without the state-saved check, keeps the dialog from staying
        // up when the app goes to the background.
        dismissAllowingStateLoss();
        super.onPause();
    }

    public void setOnClickListener(OnListeners listeners) {
        this.onListener = listeners;
    }

    /**
     * Callbacks for the three user actions. onBackBtn fires in addition to the normal back
     * handling, not instead of it.
     */
    public interface OnListeners {
        void onBackBtn();

        void onLeftBtn();

        void onRightBtn();
    }
}
