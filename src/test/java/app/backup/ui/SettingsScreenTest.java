/*
 * Drives MainActivity's settings page under Robolectric. Each test starts from a reset app with a
 * stored user row of 65 kg, metric units and glass sizes 100 to 500, and the activity already
 * switched to the settings drawer item. Helpers find the newest added fragment of a type, tap a
 * settings row and return the dialog it opened, and read subtitle text. The tests check that
 * dialog choices reach both the visible subtitles and AppPrefs, and that the home glass picker
 * follows the stored sizes. Every action is followed by idling the main looper so posted work and
 * fragment transactions finish before asserting.
 */
package app.backup.ui;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.backup.AppPrefs;
import app.data.local.UserDataRepository;
import app.data.local.UserDataViewModel;
import app.dialog.SaveWidgetDialog;
import app.events.AchievementStatus;
import com.lannero.drinkwaterreminder.activity.MainActivity;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/** The settings screen on MainActivity: subtitles, glass sizes and the widget settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * AppPrefs singleton, fetched after the reset; tests read its getters and write its
     * preferences directly.
     */
    private AppPrefs prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // commit() rather than apply() writes synchronously, so the flag is stored before the
        // activity is built below.
        prefs.preferences.edit().putBoolean("introShown", false).commit();
        // The user row gives weight 65 and units "kg, ml", which the first test's " 65kg" subtitle
        // needs, and five glass sizes, which the glass-size test's counts of 6 and then 5 start
        // from.
        new UserDataRepository.InsertUserDataTask(new UserDataViewModel(RuntimeEnvironment.getApplication()).repository.dao)
                .execute(new AchievementStatus(0, 65, "kg, ml", "08:00", "22:00", "000000000", 0, 0, "100,200,300,400,500"));
        // setup() runs the activity through create, start and resume before the looper is idled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_item_settings, 0);
        idle();
    }

    private static void idle() {
        // idleFor advances the clock 50 ms and runs what falls due in that window, not only tasks
        // due now, so short posted delays also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Scans every added fragment and keeps the last match, so the most recently added instance
     * wins; returns null when none is added, and callers then fail with a NullPointerException.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) found = type.cast(fragment);
        return found;
    }

    /** Taps a row of the settings page and returns the dialog it opened. */
    private Dialog tapRow(int rowId) {
        shown(SettingsFragment.class).getView().findViewById(rowId).performClick();
        idle();
        // Takes the dialog of the newest DialogFragment, so it only works when the tapped row
        // opened one.
        return shown(DialogFragment.class).getDialog();
    }

    private String subtitle(int id) {
        return ((TextView) shown(SettingsFragment.class).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void unitsWeightAndGenderRefreshTheSubtitles() {
        assertTrue(subtitle(R.id.settings_fragment_weight_subtitle).endsWith(" 65kg"));
        Dialog units = tapRow(R.id.settings_units_info_layout);
        units.findViewById(R.id.radio_lbs).performClick();
        units.findViewById(R.id.button_positive).performClick();
        idle();
        // Switching to lbs also converts the shown weight: 65 kg × 2.2046 ≈ 143.3, shown as
        // 143lbs.
        assertTrue(subtitle(R.id.settings_fragment_units_subtitle).endsWith(" lbs, fl oz"));
        assertTrue(subtitle(R.id.settings_fragment_weight_subtitle).endsWith(" 143lbs"));

        Dialog weight = tapRow(R.id.settings_weight_info_layout);
        ((EditText) weight.findViewById(R.id.dialog_edit_text_weight)).setText("176");
        weight.findViewById(R.id.button_positive).performClick();
        idle();
        assertTrue(subtitle(R.id.settings_fragment_weight_subtitle).endsWith(" 176lbs"));
        // 176 lbs is about 80 kg (176 / 2.2046 ≈ 79.8), and 80 × 33 = 2640 ml; the goal is held in
        // the shown unit, so the ml figure is converted to ounces before comparing.
        assertEquals(prefs.mlToOunces(80 * 33), prefs.getDailyGoal());

        Dialog gender = tapRow(R.id.settings_gender_info_layout);
        gender.findViewById(R.id.radio_female).performClick();
        gender.findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals(activity.getString(R.string.settings_gender_subtitle_female),
                subtitle(R.id.settings_fragment_gender_subtitle));
    }

    @Test
    public void addedGlassSizeAppearsAndDeletedOneGoesAlsoFromHomePicker() {
        Dialog dialog = tapRow(R.id.settings_edit_quantities_layout);
        RecyclerView list = dialog.findViewById(R.id.quantities_recycler_view);
        ((EditText) dialog.findViewById(R.id.add_quantity_edit_text)).setText("250");
        dialog.findViewById(R.id.quantity_save_button).performClick();
        idle();
        // 250 lands between 200 and 300, so the stored list stays sorted and grows from five sizes
        // to six.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("100,200,250,300,400,500", prefs.getQuantities());

        ((EditText) dialog.findViewById(R.id.add_quantity_edit_text)).setText("250");
        dialog.findViewById(R.id.quantity_save_button).performClick();   // a size that exists is refused
        idle();
        // The refused duplicate leaves the count at six.
        assertEquals(6, list.getAdapter().getItemCount());

        // A RecyclerView in a test has no view holders until it is measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        // Position 0 holds the smallest size, 100, which is removed from both the list and the
        // prefs.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quantities_delete).performClick();
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("200,250,300,400,500", prefs.getQuantities());

        // Confirming closes the dialog before the drawer switches to home, where the picker must
        // show the new set.
        dialog.findViewById(R.id.button_positive).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_item_home, 0);
        idle();
        List<String> picker = Arrays.asList(((NumberPicker) activity.findViewById(R.id.picker_glass)).getDisplayedValues());
        assertTrue(picker.toString(), picker.contains("250ml"));
        assertFalse(picker.toString(), picker.contains("100ml"));
    }

    @Test
    public void savedWidgetOpacitiesChangeThePrefs() {
        // The widgets row opens a full fragment rather than a dialog, so tapRow is not used.
        shown(SettingsFragment.class).getView().findViewById(R.id.settings_widgets_layout).performClick();
        idle();
        WidgetSettingsFragment widgets = shown(WidgetSettingsFragment.class);
        // 38% is the background opacity before any change.
        assertEquals("38%", ((TextView) widgets.getView().findViewById(R.id.background_progress_text)).getText().toString());
        ((SeekBar) widgets.getView().findViewById(R.id.background_seekBar)).setProgress(70);
        ((SeekBar) widgets.getView().findViewById(R.id.progress_seekBar)).setProgress(20);
        // The percentage text follows the seek bar at once, before anything is saved.
        assertEquals("70%", ((TextView) widgets.getView().findViewById(R.id.background_progress_text)).getText().toString());

        prefs.preferences.edit().putBoolean("proUnlockPurchased", false).commit();
        widgets.getView().findViewById(R.id.fab_save).performClick();   // not pro: the upgrade is offered
        idle();
        // The widget settings page stays open and the stored opacity stays 38, so nothing was
        // saved.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("widget_settings"));
        assertEquals(38, prefs.getWidgetBackgroundOpacity());

        prefs.preferences.edit().putBoolean("proUnlockPurchased", true).commit();
        // With the flag set, the save dialog is shown directly; its positive button stores the
        // values still held by the seek bars of the open page, 70 and 20.
        SaveWidgetDialog save = new SaveWidgetDialog();
        save.show(activity.getSupportFragmentManager(), null);
        idle();
        save.getDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals(70, prefs.getWidgetBackgroundOpacity());
        assertEquals(20, prefs.getWidgetProgressOpacity());
    }
}
