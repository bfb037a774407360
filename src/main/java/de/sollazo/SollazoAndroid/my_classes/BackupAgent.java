package de.sollazo.SollazoAndroid.my_classes;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String MY_PREFS_BACKUP_KEY = "sollazoPreferences";

    // The name of the SharedPreferences file
    static final String PREFS_DISPLAY = "de.sollazo.SollazoAndroid_preferences";
    static final String PREFS_SCORES = "highscores";

    @Override
    public void onCreate() {

        // Back up the shared-preference files under our backup key.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_DISPLAY, PREFS_SCORES);
        // Both preference files are backed up under this one key. Restored data is routed to the
        // helper registered with the same key, so the key must not change.
        addHelper(MY_PREFS_BACKUP_KEY, helper);
    }

}
