/*
 * Drives MainActivity under Robolectric through the backup screens for both cloud agents, then
 * checks fragments, preferences, toasts and the files left under a JUnit temporary folder. setUp
 * resets the app, points both storage directories at subfolders of that folder, seeds preferences
 * and opens the backup chooser from the navigation drawer, so every test starts on
 * BackupChooserFragment. Storage work runs on executors owned by the activity's managers. settle
 * drains such an executor and then the main looper, and every check on cloud files or on the shown
 * fragment has to come after it. The helpers click, shown and idle all act on the one activity
 * held by controller.
 */
package app.backup.ui;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.lannero.drinkwaterreminder.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.backup.AppPrefs;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/** Backups through Dropbox and Google Drive (stand-ins keeping the files in a temporary folder). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * A fresh root is made for each test and removed after it, so backup files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    private AppPrefs prefs;
    /**
     * Kept so tests can pause and resume the same activity, not only read it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before the preferences are fetched and the activity is built, so both start from
        // the state it leaves.
        TestApp.reset();
        // Both directories sit under the rule's root, so the tests can check dropbox/... and
        // drive/... paths directly on disk.
        System.setProperty("dropbox.stub.dir", new File(cloud.getRoot(), "dropbox").getPath());
        System.setProperty("drive.stub.dir", new File(cloud.getRoot(), "drive").getPath());
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the values are in place before the activity below reads
        // them; the target 2000 is what backupAndRestore later expects a restore to bring back.
        prefs.preferences.edit().putBoolean("introShown", false).putInt("drink_target", 2000).commit();
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        openChooser();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    @Test
    public void dropboxBackupRestoreDeleteSignOut() throws Exception {
        click(R.id.backup_chooser_dropbox);
        controller.pause().resume(); // back from Dropbox's sign-in screen
        // Settling after the resume lets the storage work started by returning from sign-in finish
        // before the screen and the stored account are checked.
        settle(activity().dropboxBackupManager.getExecutor());
        assertNotNull(shown(BackupFragment.class));
        assertEquals("dropbox", prefs.getBackupAgent());
        assertEquals("user@example.com", prefs.getDropboxMail());

        // The executor is passed as a supplier, so it is looked up from the activity again at each
        // settle instead of only once.
        backupAndRestore(new File(cloud.getRoot(), "dropbox"), () -> activity().dropboxBackupManager.getExecutor());

        // A second visit to the chooser, now with a signed-in account.
        openChooser();
        click(R.id.backup_chooser_dropbox); // still signed in: straight to the backups
        deleteAndSignOut(new File(cloud.getRoot(), "dropbox"), activity().dropboxBackupManager.getExecutor());
        // Signing out empties the stored token.
        assertEquals("", prefs.getDropboxToken());
    }

    @Test
    public void driveBackupRestoreDeleteSignOut() throws Exception {
        signInToDrive();
        assertEquals("drive", prefs.getBackupAgent());

        assertEquals("<<default account>>", prefs.getDriveMail());
        // Drive backups land in a subfolder named after the stored account mail, so the path
        // repeats the value asserted above.
        File folder = new File(cloud.getRoot(), "drive/<<default account>>");
        backupAndRestore(folder, () -> activity().googleDriveStorage.getExecutor());

        openChooser();
        click(R.id.backup_chooser_drive); // still signed in: straight to the backups
        deleteAndSignOut(folder, activity().googleDriveStorage.getExecutor());
        assertEquals("", prefs.getDriveMail());
    }

    @Test
    public void cancelledGoogleSignInStaysOnChooser() {
        click(R.id.backup_chooser_drive);
        // Takes the sign-in intent the click started, then answers it with a cancel result and a
        // cancelled status.
        ShadowActivity.IntentForResult signIn = shadowOf(activity()).getNextStartedActivityForResult();
        shadowOf(activity()).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        idle();
        assertNotNull(shown(BackupChooserFragment.class));
        // A cancelled sign-in must not record a backup agent.
        assertEquals("", prefs.getBackupAgent());
    }

    @Test
    public void invalidDropboxTokenSignsOutOnBackup() throws Exception {
        // Writing the agent and a token directly makes the app treat Dropbox as signed in, so the
        // click opens BackupFragment without any sign-in.
        prefs.preferences.edit().putString("backup_agent", "dropbox").putString("dropbox_token", "t").commit();
        click(R.id.backup_chooser_dropbox);
        // Clearing the token only after the fragment opened means only the backup call meets the
        // missing token.
        prefs.preferences.edit().putString("dropbox_token", "").commit(); // the token was revoked
        click(R.id.create_backup);
        settle(activity().dropboxBackupManager.getExecutor());
        assertNotNull(shown(BackupChooserFragment.class));
        // The failed backup must leave no database folder in the storage.
        assertFalse(new File(cloud.getRoot(), "dropbox/database").exists());
    }

    @Test
    public void aFailedRestoreHidesItsProgress() throws Exception {
        click(R.id.backup_chooser_dropbox);
        controller.pause().resume();
        Executor executor = activity().dropboxBackupManager.getExecutor();
        settle(executor);
        // One backup is created first, so the restore list has exactly one row.
        click(R.id.create_backup);
        settle(executor);
        click(R.id.restore_backup);
        settle(executor);
        RecyclerView list = (RecyclerView) shown(RestoreFragment.class).getView();
        // An explicit measure and layout makes the RecyclerView bind its rows, so getChildAt(0) is
        // the first backup.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        for (File backup : new File(cloud.getRoot(), "dropbox/database").listFiles())
            assertTrue(backup.delete()); // gone from the storage meanwhile
        list.getChildAt(0).performClick();
        settle(executor);
        // After a failed restore of the deleted backup, the row's progress indicator must end
        // hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cloud_entry_progress).getVisibility());
    }

    /**
     * Backs up one 250 ml log with target 2000, then adds a 300 ml log and sets target 3000;
     * restoring the backup must bring back one log and target 2000.
     */
    private void backupAndRestore(File folder, java.util.function.Supplier<Executor> executor) throws Exception {
        logWater(250);
        click(R.id.create_backup);
        settle(executor.get());
        // The subtitle is read from the activity, so it must already show the new backup once the
        // executor has settled.
        assertEquals("Last backup: just now",
                ((TextView) activity().findViewById(R.id.create_backup_subtitle)).getText().toString());
        assertEquals("Backup created", ShadowToast.getTextOfLatestToast());
        // The backup's name is the only entry in database/, and a prefs file of the same name must
        // exist beside it.
        String name = new File(folder, "database").list()[0];
        assertTrue(new File(folder, "prefs/" + name).exists());

        logWater(300);
        prefs.preferences.edit().putInt("drink_target", 3000).commit();
        // Two logs now: one saved in the backup, one added after it.
        assertEquals(2, drinkLogs());

        click(R.id.restore_backup);
        settle(executor.get());
        RecyclerView list = (RecyclerView) shown(RestoreFragment.class).getView();
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // The first row of the restore list shows the same name as the stored file.
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.cloud_entry_name)).getText().toString());
        list.getChildAt(0).performClick();
        settle(executor.get());
        // Tapping the row opens a confirmation dialog; only its positive button starts the
        // restore.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonPositive).performClick();
        idle();

        assertEquals(1, drinkLogs());
        // The target comes back from the backup's prefs file, not only the database.
        assertEquals(2000, prefs.preferences.getInt("drink_target", 0));
    }

    /**
     * Opening the backups list and going back first checks that back returns to BackupFragment,
     * and only then are the backups deleted and the account signed out.
     */
    private void deleteAndSignOut(File folder, Executor executor) throws Exception {
        click(R.id.restore_backup);
        settle(executor);
        activity().onBackPressed(); // back from the backups list
        idle();
        assertNotNull(shown(BackupFragment.class));
        click(R.id.delete_backups);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(executor);
        assertFalse(new File(folder, "database").exists());
        // Both the database and the prefs folders are removed, not just emptied.
        assertFalse(new File(folder, "prefs").exists());
        assertEquals("Backups deleted", ShadowToast.getTextOfLatestToast());

        // Signing out needs only the main looper and returns to the chooser.
        click(R.id.sign_out);
        idle();
        assertNotNull(shown(BackupChooserFragment.class));
    }

    private void signInToDrive() {
        click(R.id.backup_chooser_drive);
        // The click starts the sign-in activity for a result; the request code checked below is
        // the one the result must carry back.
        ShadowActivity.IntentForResult signIn = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(101, signIn.requestCode);
        // What Google's sign-in screen hands back.
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers a success result with a default account, as the sign-in screen would.
        shadowOf(activity()).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        idle();
        assertNotNull(shown(BackupFragment.class));
    }

    private MainActivity activity() {
        return controller.get();
    }

    /**
     * Opens the chooser through the drawer's backup item; idling before and after lets pending
     * fragment transactions and the menu action run.
     */
    private void openChooser() {
        idle();
        NavigationView drawer = activity().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_item_backup, 0);
        idle();
        assertNotNull(shown(BackupChooserFragment.class));
    }

    private void click(int id) {
        activity().findViewById(id).performClick();
        // Idling after each click runs the listeners and fragment changes the click posted to the
        // main looper.
        idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Returns null when the container holds another fragment type, so assertNotNull(shown(X))
        // checks which screen is up.
        Fragment fragment = activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /** Lets the storage's tasks finish and their listeners run. */
    private static void settle(Executor executor) throws InterruptedException {
        // Each round queues a countdown behind the executor's pending work; on a serial executor
        // it runs only after that work. Three rounds cover a listener, run by idle, queuing
        // further work back on the executor.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            // The 10 s limit makes a stuck executor fail the test instead of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            idle();
        }
    }

    private static void idle() {
        // Runs every task already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logWater(int ml) {
        // Inserts a log straight through SQL at the current time, bypassing the UI, so only backup
        // and restore change the count.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO drinkLogs (time, quantity) VALUES (?, ?)", new Object[]{System.currentTimeMillis(), ml});
    }

    private static int drinkLogs() {
        // try-with-resources closes the cursor; COUNT(*) always returns one row, so moveToFirst
        // succeeds even on an empty table.
        try (Cursor cursor = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT COUNT(*) FROM drinkLogs")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
