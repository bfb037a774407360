/*
 * Feedback form that checks its inputs and then posts the message, with an optional e-mail,
 * through APIClient on a background task. On success both fields are cleared. Any failure leaves
 * the input in place and shows a connection-failure toast.
 */
package de.sollazo.SollazoAndroid.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.sollazo.SollazoAndroid.R;
import de.sollazo.SollazoAndroid.my_classes.APIClient;
import de.sollazo.SollazoAndroid.my_classes.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment{

    public static FeedbackFragment newInstance(){
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        final EditText etMessage = rootView.findViewById(R.id.etMessage);
        final EditText etEMail = rootView.findViewById(R.id.etEMail);
        final ProgressBar pbFeedback = rootView.findViewById(R.id.pbFeedback);
        final Button btnFeedback = rootView.findViewById(R.id.btnFeedback);

        btnFeedback.setOnClickListener(v -> {
            // The fields are read when the button is tapped, not when the view is created.
            final String message = etMessage.getText().toString();
            final String eMail = etEMail.getText().toString();
            final FragmentActivity activity = getActivity();

            // Only an exactly empty message is rejected; text made only of spaces passes this
            // check.
            if (message.equals("")) {
                Toast.makeText(activity, getString(R.string.toastFeedback), Toast.LENGTH_SHORT).show();
            } else if (!eMail.equals("") && !Utils.isValidEmail(eMail)) {
                Toast.makeText(activity, getString(R.string.toastEmail), Toast.LENGTH_SHORT).show();
            } else {
                // The button stays disabled from onPreExecute until onPostExecute, so a second
                // submission can't start while one is running.
                new AsyncTask<String,String,JSONObject>(){
                    @Override
                    protected void onPreExecute() {
                        pbFeedback.setVisibility(View.VISIBLE);
                        btnFeedback.setEnabled(false);
                    }

                    @Override
                    protected JSONObject doInBackground(String... args) {
                        // Uses the activity captured at tap time.
                        APIClient apiClient = new APIClient(null, activity);
                        return apiClient.sendFeedback(message, eMail);
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        try {
                            if (result != null && result.getBoolean("success")) {
                                etMessage.setText("");
                                etEMail.setText("");
                                Toast.makeText(activity, activity.getString(R.string.toastFeedbackGotten), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSONException shows the failure toast, and the progress bar and
                            // button are still reset below.
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.toastMessageInternetConnectionFail), Toast.LENGTH_SHORT).show();
                        }

                        // Runs after every outcome, so the form becomes usable again.
                        pbFeedback.setVisibility(View.GONE);
                        btnFeedback.setEnabled(true);

                    }
                }.execute();
            }
        });

        return rootView;
    }
}
