/*
 * Shows a single-choice list of the language names in LocaleHelper, with the row at the stored
 * language_options index pre-checked. Picking a row stores its position and applies the matching
 * locale. It then broadcasts a language-changed event carrying the position on EventBus. Finally
 * it closes the dialog and recreates the host activity so its views reload in the new language.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.common.EventUtils;
import app.events.KeyValue;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.LocaleHelper;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class LanguageChooserDialog extends AppCompatDialogFragment {

    public AppPrefs prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = AppPrefs.getInstance(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.settings_language_options_title);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_language_chooser, LocaleHelper.languageNames);
        // The stored value is used directly as the checked row, so stored indexes and the order of
        // languageNames must stay aligned; a stored 0 checks the first name.
        int checkedPosition = prefs.getLanguageOptions();

        builder.setSingleChoiceItems(adapter, checkedPosition, new LanguageSelectedListener());

        return builder.create();
    }

    public class LanguageSelectedListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int position) {
            EventUtils.putInt(prefs.preferences, "language_options", position);
            // The locale is read back through getLanguageOptions rather than taken from position,
            // so it matches whatever AppPrefs reports from now on.
            LocaleHelper.setAppLocale(getContext(), prefs.getLanguageOptions());

            EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.LANGUAGE_CHANGED", position));

            // The dialog is dismissed before recreate(), which tears down and rebuilds the
            // activity together with its fragments.
            dismiss();
            getActivity().recreate();
        }
    }

}
