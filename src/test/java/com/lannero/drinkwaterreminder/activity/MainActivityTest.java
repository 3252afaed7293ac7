/*
 * Runs MainActivity under Robolectric from first launch through the intro, the drawer, the back
 * stack, the other-apps screen, the licence and pro dialogs, and the intent actions it handles.
 * Each test resets the app and the static isShowing flags of both dialogs. It then either launches
 * with the intro still pending or first sets introShown to false so the main screen opens at once.
 * Results are read from AppPrefs, the stored user row, the fragments in the support fragment
 * manager and the intents the activity started. Posted work runs only when idle advances the
 * looper, so every action is followed by idle before checking.
 */
package com.lannero.drinkwaterreminder.activity;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.rd.PageIndicatorView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.ui.AchievementsFragment;
import app.backup.ui.BackupChooserFragment;
import app.backup.ui.BackupFragment;
import app.backup.ui.CrossPromotionFragment;
import app.backup.ui.HomeFragment;
import app.backup.ui.ReminderFragment;
import app.backup.ui.SettingsFragment;
import app.backup.ui.StatisticsFragment;
import app.backup.ui.WidgetSettingsFragment;
import app.data.local.UserDataRepository;
import app.dialog.CustomQuantityDialog;
import app.dialog.LicenceDialog;
import app.dialog.ProUpgradeDialog;
import app.events.AchievementStatus;
import app.events.KeyValue;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/** The start: intro, drawer, back, licence and pro dialogs, and the actions MainActivity receives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppPrefs prefs;

    @Before
    public void setUp() {
        TestApp.reset();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // These flags are static and outlive a test, so they are cleared to start each test with
        // no dialog marked open.
        ProUpgradeDialog.isShowing = false;
        LicenceDialog.isShowing = false;
    }

    private ActivityController<MainActivity> launch(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent stands for a
        // plain launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private ActivityController<MainActivity> launchAfterIntro() {
        prefs.preferences.edit().putBoolean("introShown", false).commit();
        return launch(null);
    }

    /** Runs what is queued, the menu rebuild posted for the next frame included. */
    private static void idle() {
        // Advancing the clock by 50 ms also runs tasks posted with a delay up to that time, which
        // a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Searches only the activity's top-level fragments and returns the first instance of the type,
     * or null; child fragments are not looked at.
     */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void tapDrawer(MainActivity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Fires the drawer item's action as a tap would, without opening the drawer first.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void firstRunShowsIntroAndApplyStoresChoicesThenHome() {
        ActivityController<MainActivity> main = launch(null);
        // On a fresh install the launch starts IntroActivity, which is then built from that same
        // intent.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        intro.findViewById(R.id.button_female).performClick();
        intro.findViewById(R.id.reminder_start_time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) intro.getSupportFragmentManager().findFragmentByTag("TimePickerDialogStartTime");
        // Calls the picker's listener directly with 7 and 5, which is later stored as start hour 7
        // and wake-up time 07:05.
        picker.getOnTimeSetListener().onTimeSet(picker, 7, 5, 0);
        intro.findViewById(R.id.intro_apply_button).performClick();
        idle();

        assertTrue(intro.isFinishing());
        assertFalse(prefs.preferences.getBoolean("introShown", true));
        assertEquals(1, prefs.preferences.getInt("gender", 0));
        // Female with the seeded weight of 65 gives a target of 65 × 30 = 1950.
        assertEquals(65 * 30, prefs.preferences.getInt("drink_target", 0));
        assertEquals(7, prefs.preferences.getInt("reminder_start_hour", -1));
        AchievementStatus user = new UserDataRepository(RuntimeEnvironment.getApplication()).getUserData();
        assertEquals(1, user.gender);
        assertEquals("100,200,300,400,500", user.quantities);
        assertEquals("07:05", user.wakeUpTime);

        // With the intro done, pausing and resuming starts nothing further and Home is shown.
        main.pause().resume();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertNotNull(shown(main.get(), HomeFragment.class));
    }

    @Test
    public void drawerOpensEachScreenAndBackWalksTheHierarchy() {
        MainActivity activity = launchAfterIntro().get();
        Object[][] items = {
                {R.id.drawer_item_reminder, ReminderFragment.class, R.string.reminder_fragment},
                {R.id.drawer_item_statistics, StatisticsFragment.class, 0},   // the spinner stands for the title
                {R.id.drawer_item_achievements, AchievementsFragment.class, R.string.achievement_fragment},
                {R.id.drawer_item_settings, SettingsFragment.class, R.string.settings_fragment},
                {R.id.drawer_item_backup, BackupChooserFragment.class, R.string.drawer_item_backup},
        };
        for (Object[] item : items) {
            // Every item starts from Home, so one back press is expected to return there.
            activity.fragmentNavigator.showFragment(HomeFragment.class);
            tapDrawer(activity, (int) item[0]);
            assertTrue(activity.fragmentNavigator.isFragmentShown((Class<? extends Fragment>) item[1]));
            // A 0 title marks statistics, whose toolbar shows a spinner instead of a title.
            if ((int) item[2] != 0) {
                assertEquals(activity.getString((int) item[2]), activity.getSupportActionBar().getTitle().toString());
            } else {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_statistics).getVisibility());
            }
            activity.onBackPressed();
            idle();
            assertTrue(activity.fragmentNavigator.isFragmentShown(HomeFragment.class));
        }
        // The pro item is expected to be hidden with the reset preferences, unlike the pro test,
        // which first sets proUnlockPurchased to false.
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.drawer_item_pro).isVisible());

        // Each row is a starting screen followed by the screens that back presses must pass
        // through, in order.
        Class<?>[][] backPaths = {
                {WidgetSettingsFragment.class, SettingsFragment.class, HomeFragment.class},
                {BackupFragment.class, BackupChooserFragment.class, HomeFragment.class},
        };
        for (Class<?>[] path : backPaths) {
            activity.fragmentNavigator.showFragment((Class<? extends Fragment>) path[0]);
            for (int i = 1; i < path.length; i++) {
                activity.onBackPressed();
                idle();
                assertTrue(path[i].getSimpleName(), activity.fragmentNavigator.isFragmentShown((Class<? extends Fragment>) path[i]));
            }
        }
        // A back press on Home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppsCardsOpenTheirStoreLinks() {
        MainActivity activity = launchAfterIntro().get();
        // clickMenuItem goes through the activity's options-menu handling, as a toolbar tap does.
        shadowOf(activity).clickMenuItem(R.id.action_other_apps);
        idle();
        CrossPromotionFragment other = shown(activity, CrossPromotionFragment.class);
        other.getView().findViewById(R.id.night_shift_download_card_view).performClick();
        // Each card starts an activity whose data is the fragment's URL field for that app.
        assertEquals(other.nightShiftUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        other.getView().findViewById(R.id.button_abs_workout_download).performClick();
        assertEquals(other.absWorkoutUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void licenceDialogShowsOnlyAfterFiveRefusedChecksAndRetryChecksAgain() {
        // Three refused checks are already stored, and the launch intent carries the licence
        // action.
        prefs.preferences.edit().putBoolean("introShown", false).putInt("licenceVerificationAttempts", 3).commit();
        ActivityController<MainActivity> controller =
                launch(new Intent("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED"));
        // onCreate saw 3 refusals; onStart's check was refused: 4
        assertNull(shown(controller.get(), LicenceDialog.class));
        assertEquals(4, prefs.getLicenceVerificationAttempts());
        // Stopping and restarting runs onStart again, and its refused check brings the count to 5.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(5, prefs.getLicenceVerificationAttempts());
        assertFalse(prefs.isProLicenceVerified());

        controller.newIntent(new Intent("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED"));
        idle();
        // With five refusals stored, the next action intent shows the dialog.
        LicenceDialog dialog = shown(controller.get(), LicenceDialog.class);
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        idle();
        // Retry makes one more check, which is refused again, giving 6; the dialog closes and
        // clears its static flag.
        assertEquals(6, prefs.getLicenceVerificationAttempts());
        assertFalse(prefs.isProLicenceVerified());
        assertFalse(LicenceDialog.isShowing);

        controller.newIntent(new Intent("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED"));
        idle();
        shown(controller.get(), LicenceDialog.class).getDialog().findViewById(R.id.button_negative).performClick();
        // The negative button opens the store page for the package named in pro_domain.
        assertEquals("market://details?id=" + controller.get().getString(R.string.pro_domain),
                shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // a cold start with the action shows it from onCreate
        assertNotNull(shown(launch(new Intent("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED")).get(), LicenceDialog.class));
    }

    @Test
    public void proItemOpensTheDialogWithItsPages() {
        // The prices are stored as strings and expected back verbatim; with a base price stored,
        // the sale text and the old price are shown.
        prefs.preferences.edit().putBoolean("proUnlockPurchased", false)
                .putString("currentPrice", "2.99").putString("basePrice", "4.99").commit();
        MainActivity activity = launchAfterIntro().get();
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.drawer_item_pro).isVisible());
        tapDrawer(activity, R.id.drawer_item_pro);
        ProUpgradeDialog dialog = shown(activity, ProUpgradeDialog.class);
        assertTrue(ProUpgradeDialog.isShowing);
        // The pager, prices and buttons are looked up from the dialog's root view so that one
        // search covers the whole dialog.
        View view = dialog.getDialog().findViewById(R.id.pager).getRootView();
        ViewPager pager = view.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("2.99", ((TextView) view.findViewById(R.id.price_now)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.sale_text).getVisibility());
        assertEquals("4.99", ((TextView) view.findViewById(R.id.price_before)).getText().toString());

        PageIndicatorView dots = view.findViewById(R.id.pageIndicatorView);
        // the third of the four dots sits 8 dp right of the middle
        float x = dots.getWidth() / 2f + 8 * activity.getResources().getDisplayMetrics().density;
        // A DOWN followed by an UP at the same point counts as a tap on the indicator, which moves
        // the pager to position 2, the third page.
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(2, pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so the
        // page at position 2 is found by that tag.
        Fragment page = dialog.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertEquals(activity.getString(R.string.pro_page_quick_controls_title),
                ((TextView) page.getView().findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.button_negative).performClick();
        idle();
        assertFalse(ProUpgradeDialog.isShowing);
    }

    @Test
    public void getProActionCountsFiveTimesThenOpensTheDialogAndAddGlassOpensItsDialog() {
        List<String> events = new ArrayList<>();
        ActivityController<MainActivity> controller = launchAfterIntro();
        // Subscribing after launch means only events caused by the following intents are recorded.
        EventBus.getInstance().addObserver((o, data) -> events.add(((KeyValue) data).key));
        Intent getPro = new Intent("com.lannero.drinkwaterreminder.util.ACTION_OPEN_GET_PRO_DIALOG");
        for (int i = 1; i <= 5; i++) {
            controller.newIntent(getPro);
            // Two seconds of clock let any delayed handling of each intent finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Each of the first five intents only raises proDialogCounter by one, from 1 to 5, and
            // shows no dialog.
            assertEquals(i, prefs.preferences.getInt("proDialogCounter", 0));
            assertNull(shown(controller.get(), ProUpgradeDialog.class));
        }
        assertTrue(events.contains("com.lannero.drinkwaterreminder.util.ACTION_ADD_WATER"));
        // putExtra changes the same Intent object, so the sixth intent is the action with
        // source=widget; it shows the dialog under that tag and resets the counter to 0.
        controller.newIntent(getPro.putExtra("source", "widget"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("widget", shown(controller.get(), ProUpgradeDialog.class).getTag());
        assertEquals(0, prefs.preferences.getInt("proDialogCounter", -1));

        controller.newIntent(new Intent("com.lannero.drinkwaterreminder.util.ACTION_OPEN_ADD_GLASS_DIALOG"));
        idle();
        assertNotNull(shown(controller.get(), CustomQuantityDialog.class));
    }
}
