/*
 * Shows a Material Snackbar whose message and action label come from a map under MESSAGE_TAG and
 * ACTION_TAG, with white text. Bars stay until dismissed unless setLengthDefinite was called
 * earlier on the same instance.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.sollazo.SollazoAndroid.R;

import java.util.HashMap;

public class WSnackbar {
    public static final String MESSAGE_TAG = "message";
    public static final String ACTION_TAG = "action";
    /**
     * Read at each make call; once set, it stays true.
     */
    private boolean lengthDefinite = false;

    public void make(View view, HashMap<String, String> messageContents, View.OnClickListener onClickAction) {
        Snackbar snackbar = Snackbar.make(view,
                messageContents.get(MESSAGE_TAG),
                lengthDefinite ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(messageContents.get(ACTION_TAG), onClickAction);
        // Replaces the LENGTH_LONG preset with 10000 ms, so a definite bar shows for ten seconds.
        if (lengthDefinite) {
            snackbar.setDuration(10000);
        }
        // Looks up the bar's message view by id so its colour can be set to white.
        TextView snackbarTextView =
                (TextView) snackbar
                        .getView()
                        .findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void setLengthDefinite() {
        this.lengthDefinite = true;
    }
}
