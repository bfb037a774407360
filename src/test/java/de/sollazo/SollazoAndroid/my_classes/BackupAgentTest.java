/*
 * Checks that saving preferences requests a backup from BackupManager, and that the manifest's
 * BackupAgent backs up the default shared preferences file. The first half counts dataChanged
 * calls through the BackupManager shadow; the second builds the agent and uses reflection to read
 * the helper registered under MY_PREFS_BACKUP_KEY.
 */
package de.sollazo.SollazoAndroid.my_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import de.sollazo.SollazoAndroid.run.AppStart;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void savedPreferencesAskForABackupOfTheFileTheAgentBacksUp() {
        Application app = AppStart.processStart();
        BackupManager backup = new BackupManager(app);
        // A fresh process start has asked for no backup yet, so the true that follows comes from
        // the main start.
        assertFalse(shadowOf(backup).isDataChanged());

        // the start stores the API root the stand-in answers: a String saved from the splash screen
        AppStart.startMain();
        assertTrue(shadowOf(backup).isDataChanged());
        // a controller built from a plain Context asks for one too
        int asked = shadowOf(backup).getDataChangedCount();
        new SharedPreferencesController(app).setAppVersion("1.0");
        // One setter call raises the count by exactly one.
        assertEquals(asked + 1, shadowOf(backup).getDataChangedCount());

        assertEquals(BackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // mDispatcher and mHelpers are private fields of the framework's BackupAgentHelper and map
        // each helper key to its helper; mPrefGroups on the shared-preferences helper lists the
        // preference file names it backs up.
        Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get(BackupAgent.MY_PREFS_BACKUP_KEY), "mPrefGroups");
        // PreferenceManager derives the default file name from the app, so the check does not
        // depend on a fixed name.
        assertTrue(Arrays.asList(files).contains(PreferenceManager.getDefaultSharedPreferencesName(app)));
    }
}
