/*
 * Runs the widget settings page: it draws previews of five widget sizes filled with sample
 * numbers, and lets the user set two opacities, background and progress, with seek bars. Each
 * slider stores its value as a fraction in a shared field, and every change redraws the preview
 * bitmaps through refreshWidgetBitmaps, which reads those fields. Saving, started from the
 * floating button or from a positive-save message on the EventBus, writes both values back to
 * preferences as whole percents only when the pro unlock is purchased; otherwise it shows an
 * upgrade dialog. The fragment listens on the bus only between onStart and onStop.
 */
package app.backup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.EventUtils;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.backup.WidgetBitmapFactory;
import app.dialog.ProUpgradeDialog;
import app.events.KeyValue;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.util.AppUtils;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * This fragment manages the widget settings page.
 * Here the user can preview and customise the transparency of the available widgets.
 *
 */
public class WidgetSettingsFragment extends Fragment implements Observer {
    // Views
    public LinearLayout widget1x1Layout;
    /**
     * The preview containers are read by the static refreshWidgetBitmaps, so they must be resolved
     * before any slider callback can run.
     */
    public FrameLayout widget2x1Layout;
    public RelativeLayout widget2x2Layout;
    public FrameLayout widget3x2Layout;
    public FrameLayout widget4x1Layout;
    /**
     * Each seek bar shows this button on its first touch.
     */
    public FloatingActionButton saveFab;
    public TextView backgroundProgressText;
    public TextView progressText;

    // Shared fields
    public float backgroundFraction;
    /**
     * Both fractions are percents divided by 100, so 75 becomes 0.75f; the previews turn them back
     * with (int)(fraction * 100f), which truncates, while saving uses Math.round.
     */
    public float progressFraction;
    public AppPrefs prefs;

    // Receive events from the Event Bus
    public EventBus notifier;


    /***
     * Receives messages from the EventBus
     *
     * @param observable not needed
     * @param arg        key,value pair that identifies the message type
     */
    @Override
    public void update(Observable observable, Object arg) {
        // arg must be a KeyValue; any other type makes this cast throw ClassCastException.
        String key = ((KeyValue) arg).key;
        // Only the positive-save key triggers a save; putting the constant first means a null key
        // returns false instead of throwing.
        if ("com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_POSITIVE".equals(key)) {
            saveWidgetSettings();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        notifier = EventBus.getInstance();
        // Registering only while started means a save from the bus runs after onCreateView has set
        // prefs and the fractions.
        notifier.addObserver(this);
    }

    @Override
    public void onStop() {
        // Unregister before super.onStop so a stopped page no longer receives save messages.
        notifier.deleteObserver(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_settings, container, false);

        // Initialise fields
        prefs = AppPrefs.getInstance(rootView.getContext());
        // Start from the stored opacities so the sliders and previews open on the saved values.
        backgroundFraction = (float) prefs.getWidgetBackgroundOpacity() / 100.0f;
        progressFraction = (float) prefs.getWidgetProgressOpacity() / 100.0f;
        // The changed flag starts false for each new view; lifting a finger off a seek bar sets it
        // true and a successful save sets it false again.
        prefs.setWidgetSettingsChanged(false);

        // Initialise background transparency
        SeekBar backgroundSeekBar = rootView.findViewById(R.id.background_seekBar);
        backgroundSeekBar.setProgress(prefs.getWidgetBackgroundOpacity());
        // The listener is attached after setProgress, so the initial value does not fire
        // onProgressChanged, which would call refreshWidgetBitmaps before the widget layouts below
        // are resolved.
        backgroundSeekBar.setOnSeekBarChangeListener(new BackgroundSeekListener());
        backgroundProgressText = rootView.findViewById(R.id.background_progress_text);
        // Shown as a whole percent: a stored 40 displays as "40%".
        String backgroundProgressValue = String.format(Locale.getDefault(), "%d", prefs.getWidgetBackgroundOpacity()) + "%";
        backgroundProgressText.setText(backgroundProgressValue);

        // Initialise progress transparency
        SeekBar progressSeekBar = rootView.findViewById(R.id.progress_seekBar);
        progressSeekBar.setProgress(prefs.getWidgetProgressOpacity());
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        progressText = rootView.findViewById(R.id.progress_text);
        String progressTextValue = String.format(Locale.getDefault(), "%d", prefs.getWidgetProgressOpacity()) + "%";
        progressText.setText(progressTextValue);

        // Resolve views
        widget1x1Layout = rootView.findViewById(R.id.settings_widget_1x1);
        widget2x1Layout = rootView.findViewById(R.id.settings_widget_2x1);
        widget2x2Layout = rootView.findViewById(R.id.settings_widget_2x2);
        widget3x2Layout = rootView.findViewById(R.id.settings_widget_3x2);
        widget4x1Layout = rootView.findViewById(R.id.settings_widget_4x1);

        // Preview texts
        double doubleDailyGoal = prefs.getDailyDrinkTarget();
        // The previews show a day 60% done: a goal of 2000 gives 1200.0, rounded to 1200; the
        // progress bars below are also set to 60.
        long dailyProgressInMl = Math.round(doubleDailyGoal * 0.6);
        String drunkTodayText = String.format(Locale.getDefault(), "%d", dailyProgressInMl) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2);
        String dailyGoalText = getString(R.string.widget_goal_text) + " " + String.format(Locale.getDefault(), "%d", prefs.getDailyDrinkTarget());
        String dailyGoalTextWide = getString(R.string.widget_daily_goal_text) + " " + String.format(Locale.getDefault(), "%d", prefs.getDailyDrinkTarget());
        String nextReminderTextWide = AppUtils.formatNextReminderTime(getContext(), prefs.getNextReminderTime());
        // Sample buttons use 100, 200 and 300 ml, passed through formatQuantity so they follow the
        // unit setting; only the add button gets the unit label.
        String buttonText = formatQuantity(200) + " " + QuantityHelper.getMeasureUnitLabel(getContext(), 2);
        // Previous and next quantity buttons show bare numbers; like the add buttons they are
        // disabled, so the preview cannot be pressed.
        String buttonPreviousQuantityText = formatQuantity(100);
        String buttonNextQuantityText = formatQuantity(300);

        ((TextView) widget1x1Layout.findViewById(R.id.widget_1x1_next_reminder_text)).setText(nextReminderTextWide);
        ((ProgressBar) widget1x1Layout.findViewById(R.id.widget_circle_progress_bar)).setProgress(60);
        ((ImageView) widget1x1Layout.findViewById(R.id.background))
                .setImageBitmap(WidgetBitmapFactory.INSTANCE.createCircleIcon((int) (backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getSmallSize()));

        // 2x1 widget
        ((TextView) widget2x1Layout.findViewById(R.id.widget_drunk_today_text)).setText(drunkTodayText);
        ((TextView) widget2x1Layout.findViewById(R.id.widget_daily_goal_text)).setText(dailyGoalText);
        ((ImageView) widget2x1Layout.findViewById(R.id.progress)).setImageBitmap(
                WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getWideSize(), getResources(), (int) (progressFraction * 100f)));
        ((ImageView) widget2x1Layout.findViewById(R.id.background))
                .setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getWideSize()));

        // 2x2 widget
        ((TextView) widget2x2Layout.findViewById(R.id.widget_2x2_drunk_today_text)).setText(drunkTodayText);
        ((TextView) widget2x2Layout.findViewById(R.id.widget_2x2_daily_goal_text)).setText(dailyGoalTextWide);
        ((TextView) widget2x2Layout.findViewById(R.id.widget_2x2_next_reminder_text)).setText(nextReminderTextWide);
        ((ProgressBar) widget2x2Layout.findViewById(R.id.widget_2x2_circle_progress_bar)).setProgress(60);
        ((Button) widget2x2Layout.findViewById(R.id.widget_2x2_button_add)).setEnabled(false);
        ((Button) widget2x2Layout.findViewById(R.id.widget_2x2_button_add)).setText(buttonText);
        ((ImageView) widget2x2Layout.findViewById(R.id.background))
                .setImageBitmap(WidgetBitmapFactory.INSTANCE.createCircleIcon((int) (backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getSquareSize()));

        // 3x2 widget
        ((TextView) widget3x2Layout.findViewById(R.id.widget_3x2_drunk_today_text)).setText(drunkTodayText);
        ((TextView) widget3x2Layout.findViewById(R.id.widget_3x2_daily_goal_text)).setText(dailyGoalText);
        ((TextView) widget3x2Layout.findViewById(R.id.widget_3x2_next_reminder_text)).setText(nextReminderTextWide);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_button_add)).setEnabled(false);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_button_add)).setText(buttonText);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_previous_quantity)).setEnabled(false);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_previous_quantity)).setText(buttonPreviousQuantityText);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_next_quantity)).setEnabled(false);
        ((Button) widget3x2Layout.findViewById(R.id.widget_3x2_next_quantity)).setText(buttonNextQuantityText);
        ((ImageView) widget3x2Layout.findViewById(R.id.progress)).setImageBitmap(
                WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getTallSize(), getResources(), (int) (progressFraction * 100f)));
        ((ImageView) widget3x2Layout.findViewById(R.id.background))
                .setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getTallSize()));

        // 4x1 widget
        ((TextView) widget4x1Layout.findViewById(R.id.widget_4x1_drunk_today_text)).setText(drunkTodayText);
        ((TextView) widget4x1Layout.findViewById(R.id.widget_4x1_daily_goal_text)).setText(dailyGoalText);
        ((Button) widget4x1Layout.findViewById(R.id.widget_4x1_button_add)).setEnabled(false);
        ((Button) widget4x1Layout.findViewById(R.id.widget_4x1_button_add)).setText(buttonText);
        ((ImageView) widget4x1Layout.findViewById(R.id.progress)).setImageBitmap(
                WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getLargeSize(), getResources(), (int) (progressFraction * 100f)));
        ((ImageView) widget4x1Layout.findViewById(R.id.background))
                .setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getLargeSize()));

        // Initialise fab
        saveFab = (FloatingActionButton) rootView.findViewById(R.id.fab_save);
        // The save button and the bus message both end in saveWidgetSettings.
        saveFab.setOnClickListener(new SaveClickListener());

        return rootView;
    }

    /***
     * Saves the widget settings, or offers the pro upgrade if it isn't purchased.
     */
    public final void saveWidgetSettings() {
        // Without the pro unlock nothing is written and the sliders keep their unsaved values; the
        // upgrade dialog is shown with the tag "widget_settings".
        if (prefs.isProUnlockPurchased()) {
            // The values are stored as whole percents, rounded to the slider's percent.
            EventUtils.putInt(prefs.preferences, "widgetBackgroundOpacity", Math.round(backgroundFraction * 100f));
            EventUtils.putInt(prefs.preferences, "widgetProgressOpacity", Math.round(progressFraction * 100f));
            // Cleared once both values are written, matching the state when the view was created.
            prefs.setWidgetSettingsChanged(false);
            // QuickControlsUpdateService is called only after both new values are written, then
            // the page is left through the activity's back handling.
            QuickControlsUpdateService.updateQuickControls(getContext());
            getActivity().onBackPressed();
        } else {
            ProUpgradeDialog proUpgradeDialog = new ProUpgradeDialog();
            proUpgradeDialog.show(getActivity().getSupportFragmentManager(), "widget_settings");
        }
    }

    /***
     * Formats the quantities shown to user
     *
     * @param value quantity
     * @return formatted value
     */
    public final String formatQuantity(int value) {
        // Values are taken as millilitres; in non-metric mode prefs.mlToOunces converts them
        // first, so 200 is shown in ounces rather than as 200.
        if (!prefs.isMetric())
            value = prefs.mlToOunces(value);

        // Formatted with the default locale, so the digits follow the device settings.
        return String.format(Locale.getDefault(), "%d", value);
    }

    /***
     * This saves the widget settings.
     */
    public class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            saveWidgetSettings();
        }
    }

    /***
     * This shows the fab if seekbar is touched.
     */
    public class BackgroundSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // progress is treated as a percent, so 35 gives 0.35f; fromUser is ignored, so changes
            // set by code after the listener is attached also redraw.
            backgroundFraction = (float) progress / 100.0f;
            String backgroundProgressValue = String.format(Locale.getDefault(), "%d", progress) + "%";
            backgroundProgressText.setText(backgroundProgressValue);
            // Redraws every preview bitmap, progress layers included, since refreshWidgetBitmaps
            // has no per-slider variant.
            refreshWidgetBitmaps(WidgetSettingsFragment.this);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Shows the save button on the first touch and skips the call when it is already
            // visible.
            if (!saveFab.isShown()) {
                saveFab.show(null);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Marks unsaved changes when the finger lifts, not on each step of the drag.
            prefs.setWidgetSettingsChanged(true);
        }
    }

    /***
     * This shows the fab if seekbar is touched.
     */
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Same conversion as the background slider: a progress of 80 gives 0.8f.
            progressFraction = (float) progress / 100.0f;
            String progressTextValue = String.format(Locale.getDefault(), "%d", progress) + "%";
            progressText.setText(progressTextValue);
            refreshWidgetBitmaps(WidgetSettingsFragment.this);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Same show-once rule as the background slider.
            if (!saveFab.isShown()) {
                saveFab.show(null);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Set here as well, so either slider marks the settings as changed.
            prefs.setWidgetSettingsChanged(true);
        }
    }


    /***
     * Redraws the widget previews with the current opacities.
     */
    public static void refreshWidgetBitmaps(WidgetSettingsFragment frag) {
        // Static, so it takes the fragment as a parameter; only image bitmaps are redrawn, while
        // the texts and progress bars keep their sample values. Shapes and sizes match the calls
        // in onCreateView, so only the opacities can differ from the first draw.
        ImageView background = frag.widget1x1Layout.findViewById(R.id.background);
        background.setImageBitmap(WidgetBitmapFactory.INSTANCE.createCircleIcon((int) (frag.backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getSmallSize()));

        // 2x1 widget
        ImageView progress = frag.widget2x1Layout.findViewById(R.id.progress);
        // Only the 2x1, 3x2 and 4x1 previews have a progress image; the 1x1 and 2x2 previews get a
        // new background only.
        progress.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getWideSize(), frag.getResources(), (int) (frag.progressFraction * 100f)));
        background = frag.widget2x1Layout.findViewById(R.id.background);
        background.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (frag.backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getWideSize()));

        // 2x2 widget
        background = frag.widget2x2Layout.findViewById(R.id.background);
        // The 2x2 preview uses the circle shape at square size, as the 1x1 uses it at small size;
        // the other three use the rounded shape.
        background.setImageBitmap(WidgetBitmapFactory.INSTANCE.createCircleIcon((int) (frag.backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getSquareSize()));

        // 3x2 widget
        progress = frag.widget3x2Layout.findViewById(R.id.progress);
        progress.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getTallSize(), frag.getResources(), (int) (frag.progressFraction * 100f)));
        background = frag.widget3x2Layout.findViewById(R.id.background);
        background.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (frag.backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getTallSize()));

        // 4x1 widget
        progress = frag.widget4x1Layout.findViewById(R.id.progress);
        // The 4x1 preview uses the large size for both the progress and background layers.
        progress.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedWidget(60, WidgetBitmapFactory.INSTANCE.getLargeSize(), frag.getResources(), (int) (frag.progressFraction * 100f)));
        background = frag.widget4x1Layout.findViewById(R.id.background);
        background.setImageBitmap(WidgetBitmapFactory.INSTANCE.createRoundedIcon((int) (frag.backgroundFraction * 100f), WidgetBitmapFactory.INSTANCE.getLargeSize()));
    }

}
