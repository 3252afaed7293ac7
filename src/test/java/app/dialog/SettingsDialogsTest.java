/*
 * Drives the units, weight, gender, language and theme dialogs through their real buttons on a
 * bare AppCompat activity. Each choice is checked in three places: AppPrefs, the user row read
 * through UserDataViewModel, and the event keys posted on EventBus. setUp has to run in order:
 * reset the app, subscribe to the bus, build and set up the activity, then insert the user row the
 * dialogs read from. Fragment transactions and click results run only when the paused main looper
 * is idled, so every tap is followed by idle before anything is checked.
 */
package app.dialog;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.data.local.UserDataRepository;
import app.data.local.UserDataViewModel;
import app.events.AchievementStatus;
import app.events.KeyValue;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/** The settings dialogs, shown on a plain AppCompat activity and tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    private AppPrefs prefs;
    private ActivityController<AppCompatActivity> controller;
    private UserDataViewModel userData;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.reset();
        // Keeps only the text after the last dot of each key, so a key such as
        // a.b.SETTINGS_UNITS_STATE_CHANGED is recorded as SETTINGS_UNITS_STATE_CHANGED.
        EventBus.getInstance().addObserver((Observer) (o, arg) -> events.add(((KeyValue) arg).key.replaceAll(".*\\.", "")));
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup runs onCreate, because AppCompat refuses to build its
        // views without an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        userData = new UserDataViewModel(RuntimeEnvironment.getApplication());
        // The row starts in kg with the 65 that the weight dialog is expected to show first.
        new UserDataRepository.InsertUserDataTask(userData.repository.dao).execute(
                new AchievementStatus(0, 65, "kg, ml", "08:00", "22:00", "000000000", 0, 0, "100,200,300,400,500"));
    }

    /**
     * show commits the fragment transaction asynchronously, so getDialog stays null until the
     * looper has been idled.
     */
    private Dialog show(DialogFragment fragment) {
        fragment.show(controller.get().getSupportFragmentManager(), null);
        idle();
        return fragment.getDialog();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kgToLbsTurnsAmountsToOunces() {
        Dialog dialog = show(new UnitsChooserDialog());
        dialog.findViewById(R.id.radio_lbs).performClick();
        dialog.findViewById(R.id.button_positive).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("lbs, fl oz", prefs.getMeasureUnits());
        // The target is compared with the ounce conversion of a millilitre amount, so switching
        // units must convert the stored target rather than keep its number.
        assertEquals(prefs.mlToOunces(2300), prefs.getDailyDrinkTarget());
        assertEquals("lbs, fl oz", userData.getUserData().measureUnit);
        assertTrue(events.contains("SETTINGS_UNITS_STATE_CHANGED"));
    }

    @Test
    public void weightAndGenderChangeTheRecommendedGoal() {
        Dialog dialog = show(new WeightChooserDialog());
        EditText weight = dialog.findViewById(R.id.dialog_edit_text_weight);
        assertEquals("65", weight.getText().toString());
        weight.setText("5");
        dialog.findViewById(R.id.button_positive).performClick();
        idle();
        assertTrue(dialog.isShowing());          // out of range: refused, nothing stored
        // 65 × 33 = 2145 is the goal from the seeded weight, left untouched by the refused entry.
        assertEquals(65 * 33, prefs.getDailyGoal());

        weight.setText("80");
        dialog.findViewById(R.id.button_positive).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Accepting 80 sets both the goal and the target to 80 × 33 = 2640.
        assertEquals(80 * 33, prefs.getDailyGoal());
        assertEquals(80 * 33, prefs.getDailyDrinkTarget());
        assertEquals(80, userData.getUserData().weight);

        dialog = show(new GenderDialog());
        dialog.findViewById(R.id.radio_female).performClick();
        dialog.findViewById(R.id.button_positive).performClick();
        idle();
        // Choosing female lowers the factor, giving 80 × 30 = 2400 for the goal and the target
        // alike.
        assertEquals(80 * 30, prefs.getDailyGoal());
        assertEquals(80 * 30, prefs.getDailyDrinkTarget());
        assertEquals(1, userData.getUserData().gender);
        assertTrue(events.contains("SETTINGS_WEIGHT_STATE_CHANGED"));
        assertTrue(events.contains("SETTINGS_GENDER_STATE_CHANGED"));
    }

    @Test
    public void languageAndThemeStoreTheirChoiceAndRecreate() {
        AppCompatActivity before = controller.get();
        AlertDialog languages = (AlertDialog) show(new LanguageChooserDialog());
        // Clicks list position 3, id 3; the stored option is that same index.
        languages.getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals(3, prefs.getLanguageOptions());
        assertTrue(events.contains("LANGUAGE_CHANGED"));
        // The dialog recreates the activity, so the controller now holds a new instance whose
        // strings come from the German resources.
        assertNotSame(before, controller.get());
        assertEquals("Einstellungen", controller.get().getString(R.string.settings_fragment));

        before = controller.get();
        Dialog themes = show(new ThemeChooserDialog());
        // No positive button is pressed: the radio click alone stores mode 2 and recreates the
        // activity.
        themes.findViewById(R.id.radio_dark_theme).performClick();
        idle();
        assertEquals(2, prefs.getThemeMode());
        assertNotSame(before, controller.get());
    }
}
