/*
 * Dialog that switches a tracking opt-in with the server. Cancel only dismisses. Activate starts
 * OnServerRequest, which reads a stored flag when it is built, sends "optIn" or "optOut" in the
 * background, and on success stores the inverted flag, shows a toast and closes the dialog. The
 * task is static and holds the activity only weakly, so a pending request does not keep the screen
 * alive.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.SharedPreferencesController;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesControllerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "favoritesControllerDialog";

    public static FavoritesControllerDialogFragment newInstance(){
        return new FavoritesControllerDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fovarites_controller_dialog, container, false);

        final Dialog dialog = getDialog();
        // Removes the dialog's title bar; this is requested while the view is being created,
        // before the dialog content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView cancel = rootView.findViewById(R.id.tvFavoritesCancel);
        TextView activate = rootView.findViewById(R.id.tvFavoritesActivate);

        cancel.setOnClickListener(v ->
            dialog.dismiss()
        );

        activate.setOnClickListener(v -> {
            // Each tap builds a new task, which reads the current preference again.
            OnServerRequest task = new OnServerRequest(getActivity(), dialog);
            task.execute();
        });

        return rootView;
    }

    // call asynch
    private static class OnServerRequest extends AsyncTask<Void,Void,JSONObject>{
        /**
         * Stored preference read at construction; true sends optIn, false sends optOut.
         */
        boolean active;
        private SharedPreferencesController sp;
        /**
         * Weak, so the activity can be collected while the request is running; onPostExecute
         * checks for this.
         */
        private WeakReference<Activity> activity;
        Dialog dialog;

        public OnServerRequest(Activity activity, Dialog dialog){
            this.activity = new WeakReference<>(activity);
            sp = new SharedPreferencesController(activity.getBaseContext());
            // The same preference key is used for reading here and for writing after success.
            active = sp.getOptOutSollazo("outPutSollazo");
            this.dialog = dialog;
        }

        @Override
        protected JSONObject doInBackground(Void... v) {
            String action;
            if(active){
                action = "optIn?provider=sollazo";
            }else{
                action = "optOut?provider=sollazo";
            }

            APIClient apiClient = new APIClient(null,activity.get());

            return apiClient.doOutPut(action);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // If the activity is gone, the result is dropped without a toast and the stored flag
            // is not changed.
            if(activity.get() == null){
                return;
            }

            Context context = activity.get().getBaseContext();

            try {
                if (result != null && result.getBoolean("success")) {

                    // Erfolgreich optIn/optOut -> entsprechender Eintrag in den Preferenzen
                    sp.setOptOutSollazo(!active, "outPutSollazo");

                    Toast.makeText(context, context.getString(R.string.sollazo_tracking_activated),Toast.LENGTH_LONG).show();

                    // The dialog closes only on success, so after a failure the user can tap
                    // activate again.
                    dialog.dismiss();
                }else{
                    // No response and a false "success" both end in the connection-failure toast,
                    // as does a missing key in the catch below.
                    Toast.makeText(context, context.getString(R.string.toastMessageInternetConnectionFail),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.toastMessageInternetConnectionFail),Toast.LENGTH_LONG).show();
            }
        }
    }
}
