/*
 * Builds the settings page: it inflates the layout, fills the units, weight and gender subtitles
 * from the shared preferences, and attaches a click listener to each of eight rows. Seven rows
 * show a dialog on the activity's fragment manager; the widgets row instead swaps the current page
 * for the widget settings page. The fragment listens on the EventBus between onStart and onStop,
 * and update rewrites the subtitles when a units, weight or gender change message arrives. The
 * subtitle strings are built the same way in onCreateView and in update, so a format change has to
 * be made in both places.
 */
package app.backup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.dialog.DailyGoalDialog;
import app.dialog.EditQuantitiesDialog;
import app.dialog.GenderDialog;
import app.dialog.LanguageChooserDialog;
import app.dialog.ThemeChooserDialog;
import app.dialog.UnitsChooserDialog;
import app.dialog.WeightChooserDialog;
import app.events.KeyValue;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the EventBus can push key/value messages into update.
 */
public class SettingsFragment extends Fragment implements Observer {
    /**
     * Subtitle views are kept as fields because update rewrites them long after onCreateView has
     * returned.
     */
    public TextView unitsSubtitle;
    public TextView weightSubtitle;
    public TextView genderSubtitle;

    /**
     * Set in onCreateView and read again in update to get the current weight and gender.
     */
    public AppPrefs prefs;

    /**
     * Assigned in onStart; onStop unregisters from this same instance.
     */
    public EventBus notifier;

    @Override
    public void onStart() {
        super.onStart();
        notifier = EventBus.getInstance();
        // Registering only while started means update runs after onCreateView has set the subtitle
        // fields, so they are not null when a message arrives.
        notifier.addObserver(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means a stopped fragment is no longer registered on
        // the bus and gets no subtitle updates.
        notifier.deleteObserver(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Initialise fields
        prefs = AppPrefs.getInstance(rootView.getContext());

        // Initialise views
        LinearLayout dailyGoalLayout = rootView.findViewById(R.id.settings_daily_goal_layout);
        LinearLayout editQuantitiesLayout = rootView.findViewById(R.id.settings_edit_quantities_layout);
        LinearLayout unitsInfoLayout = rootView.findViewById(R.id.settings_units_info_layout);
        unitsSubtitle = rootView.findViewById(R.id.settings_fragment_units_subtitle);
        // Units subtitle: the localized prefix, a space, then the label QuantityHelper returns for
        // argument 0.
        String measureUnitSubtitle = getString(R.string.settings_units_subtitle) + " "
                + QuantityHelper.getMeasureUnitLabel(getContext(), 0);
        unitsSubtitle.setText(measureUnitSubtitle);
        LinearLayout weightInfoLayout = rootView.findViewById(R.id.settings_weight_info_layout);
        weightSubtitle = rootView.findViewById(R.id.settings_fragment_weight_subtitle);
        // Weight subtitle: the prefix, a space, the stored weight formatted with the default
        // locale, then the label for argument 1 appended with no space; a weight of 70 gives the
        // prefix, " 70", then the label.
        String weightString = getString(R.string.settings_weight_subtitle) + " " + String.format(Locale.getDefault(), "%d", prefs.getWeight()) +
                QuantityHelper.getMeasureUnitLabel(getContext(), 1);
        weightSubtitle.setText(weightString);
        LinearLayout genderInfoLayout = rootView.findViewById(R.id.settings_gender_info_layout);
        genderSubtitle = rootView.findViewById(R.id.settings_fragment_gender_subtitle);
        // A stored gender of 0 selects the male string; any other value selects the female string.
        genderSubtitle.setText(prefs.getGender() == 0 ?
                getString(R.string.settings_gender_subtitle_male) : getString(R.string.settings_gender_subtitle_female));
        LinearLayout widgetsLayout = rootView.findViewById(R.id.settings_widgets_layout);
        LinearLayout languagesLayout = rootView.findViewById(R.id.settings_languages_layout);
        LinearLayout themeChooserLayout = rootView.findViewById(R.id.settings_theme_chooser_layout);

        // Add button listeners
        dailyGoalLayout.setOnClickListener(new DailyGoalClickListener());
        editQuantitiesLayout.setOnClickListener(new EditQuantitiesClickListener());
        unitsInfoLayout.setOnClickListener(new UnitsInfoClickListener());
        weightInfoLayout.setOnClickListener(new WeightInfoClickListener());
        genderInfoLayout.setOnClickListener(new GenderClickListener());
        widgetsLayout.setOnClickListener(new WidgetsClickListener());
        languagesLayout.setOnClickListener(new LanguagesClickListener());
        themeChooserLayout.setOnClickListener(new ThemeChooserClickListener());

        return rootView;
    }

    /**
     * Each dialog listener follows one pattern: do nothing if the fragment is detached and
     * getActivity returns null, otherwise show a new dialog on the activity's support fragment
     * manager with no tag.
     */
    public class UnitsInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null){
                UnitsChooserDialog dialog = new UnitsChooserDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public class WeightInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null){
                WeightChooserDialog dialog = new WeightChooserDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public class DailyGoalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null){
                DailyGoalDialog dialog = new DailyGoalDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public class EditQuantitiesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null){
                EditQuantitiesDialog dialog = new EditQuantitiesDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    public class GenderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null){
                GenderDialog dialog = new GenderDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /***
     * Launches the WidgetSettingsFragment.
     */
    public class WidgetsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Unlike the other rows this one shows no dialog: it replaces whatever sits in
            // fragment_container with a new WidgetSettingsFragment, tagged with that class's name.
            if(getActivity()!=null) {
                FragmentActivity activity = getActivity();
                FragmentTransaction transaction = new WeakReference<>(activity).get()
                        .getSupportFragmentManager().beginTransaction();
                // Slide the new page in from the left
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                try {
                    // Any exception from creating the fragment or committing is printed and
                    // swallowed; the options menu is still invalidated afterwards.
                    Fragment fragment = WidgetSettingsFragment.class.newInstance();
                    fragment.setArguments(null);
                    transaction.replace(R.id.fragment_container, fragment, WidgetSettingsFragment.class.getName());
                    // commitNow applies the replacement synchronously, so the new fragment is in
                    // place before the options menu is invalidated below.
                    transaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Asks the activity to rebuild its options menu for the page now shown.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /***
     * Shows the languages chooser dialog
     */
    public class LanguagesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null) {
                LanguageChooserDialog dialog = new LanguageChooserDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /***
     * Shows the theme chooser dialog
     */
    public class ThemeChooserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(getActivity()!=null) {
                ThemeChooserDialog dialog = new ThemeChooserDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }

        }
    }

    /***
     * Receives messages from the EventBus
     *
     * @param observable not needed
     * @param extra      key,value pair that identifies the message type
     */
    @Override
    public void update(Observable observable, Object extra) {
        // extra must be a KeyValue; any other type makes this cast throw ClassCastException.
        String key = ((KeyValue) extra).key;
        // Keys not listed below match no case and change nothing.
        switch (key) {
            // The weight and units keys share one block because the weight text also ends with a
            // unit label: both keys refresh the weight subtitle, and only the units key also
            // rewrites the units subtitle.
            case "com.lannero.drinkwaterreminder.util.SETTINGS_WEIGHT_STATE_CHANGED":
            case "com.lannero.drinkwaterreminder.util.SETTINGS_UNITS_STATE_CHANGED": {
                if(key.equals("com.lannero.drinkwaterreminder.util.SETTINGS_UNITS_STATE_CHANGED")){
                    String measureUnitSubtitle = getString(R.string.settings_units_subtitle) + " "
                            + QuantityHelper.getMeasureUnitLabel(getContext(), 0);
                    unitsSubtitle.setText(measureUnitSubtitle);
                }

                String weightString = getString(R.string.settings_weight_subtitle) + " " + String.format(Locale.getDefault(), "%d", prefs.getWeight()) +
                        QuantityHelper.getMeasureUnitLabel(getContext(), 1);
                weightSubtitle.setText(weightString);
                break;
            }
            // Same 0-means-male rule as in onCreateView.
            case "com.lannero.drinkwaterreminder.util.SETTINGS_GENDER_STATE_CHANGED":{
                genderSubtitle.setText(prefs.getGender() == 0 ?
                        getString(R.string.settings_gender_subtitle_male) :
                        getString(R.string.settings_gender_subtitle_female));
                break;
            }
        }
    }

}
