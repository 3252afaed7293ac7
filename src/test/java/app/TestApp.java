/*
 * Resets shared state between Robolectric tests so each one starts from a fresh application,
 * database and preferences, with background work run on the calling thread.
 */
package app;

import android.app.Application;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

import app.backup.AppPrefs;
import app.backup.EventBus;

import com.lannero.drinkwaterreminder.database.AppDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts a test on a fresh app: the singletons cleared, background work run at once. */
public final class TestApp {

    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTasks and Room's disk IO run inline, so a test sees written rows as soon as execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }
        });
        // Cleared so the next getInstance builds against this test's application.
        AppPrefs.instance = null;
        AppDatabase.instance = null;
        // built here with this test's context: a view model factory may keep an earlier test's one
        AppDatabase.getDatabase(app);
        // Observers left by earlier tests' activities would otherwise receive this test's events.
        EventBus.getInstance().deleteObservers();
        return app;
    }

    public static void tearDown() {
        if (AppDatabase.instance != null)
            AppDatabase.instance.close();
        AppDatabase.instance = null;
        AppPrefs.instance = null;
        // A null delegate returns ArchTaskExecutor to its default threads.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }
}
