/*
 * Shows a dialog of night-mode radio buttons, preselects the one that matches the stored mode and
 * saves a new mode as soon as another radio is checked. onCreateDialog loads preferences, binds
 * the four radio fields and checks the saved choice before it attaches ThemeCheckedListener, so
 * the preselection itself saves nothing. The listener then writes the matching AppCompatDelegate
 * mode to preferences, dismisses the dialog and recreates the host activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class ThemeChooserDialog extends AppCompatDialogFragment {

    // ThemeCheckedListener ----------------------------------------------------------------------
    // Theme modes: 1 = light, 2 = dark, 3 = battery saver, -1 = system default
    public class ThemeCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Compares against the radios' runtime ids; a checked id that matches none of them
            // writes nothing but still dismisses the dialog and recreates the activity.
            if (checkedId == lightThemeRadio.getId()) {
                preferences.setThemeMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (checkedId == darkThemeRadio.getId()) {
                preferences.setThemeMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (checkedId == batterySaverThemeRadio.getId()) {
                preferences.setThemeMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
            } else if (checkedId == systemDefaultThemeRadio.getId()) {
                preferences.setThemeMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }

            ThemeChooserDialog.this.dismiss();

            // Runs after dismiss, so the host activity is rebuilt only once the new mode has been
            // stored.
            getActivity().recreate();
        }
    }

    public RadioButton lightThemeRadio;
    public RadioButton darkThemeRadio;
    public RadioButton batterySaverThemeRadio;
    public RadioButton systemDefaultThemeRadio;
    public AppPrefs preferences;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        preferences = AppPrefs.getInstance(getContext());

        // Inflated with a null parent because the AlertDialog built below becomes its container.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_theme_chooser, null);

        lightThemeRadio = dialogView.findViewById(R.id.radio_light_theme);
        darkThemeRadio = dialogView.findViewById(R.id.radio_dark_theme);
        batterySaverThemeRadio = dialogView.findViewById(R.id.radio_battery_saver_theme);
        systemDefaultThemeRadio = dialogView.findViewById(R.id.radio_system_default_theme);
        // On API 28 and up only the system-default radio is made visible, and on API 21 to 27 only
        // the battery-saver radio; below 21 neither visibility is changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            systemDefaultThemeRadio.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batterySaverThemeRadio.setVisibility(View.VISIBLE);
        }

        RadioGroup themeRadioGroup = dialogView.findViewById(R.id.radio_group_theme);

        //Check the saved radio (by id) from the theme selector, light theme for any other value
        int savedRadioId;
        // Maps each stored AppCompatDelegate mode back to its radio; MODE_NIGHT_NO has no case of
        // its own and reaches default.
        switch(preferences.getThemeMode()) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                savedRadioId = darkThemeRadio.getId();
                break;
            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                savedRadioId = batterySaverThemeRadio.getId();
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                savedRadioId = systemDefaultThemeRadio.getId();
                break;
            default:
                savedRadioId = lightThemeRadio.getId();
                break;
        }
        themeRadioGroup.check(savedRadioId);

        // Attached only after check(), because firing the listener on the preselection would save,
        // dismiss and recreate the activity straight away.
        themeRadioGroup.setOnCheckedChangeListener(new ThemeCheckedListener());

        //Create Builder with the inflated view as its content
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }
}
