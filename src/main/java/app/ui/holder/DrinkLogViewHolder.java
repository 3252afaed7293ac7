/*
 * Row view for one drink log, handling two actions: tapping the time opens a time picker, and the
 * delete button removes the log. Both actions use the drinkLog and quantity fields that the
 * adapter sets when binding, so they depend on the holder having been bound. Neither writes to the
 * database; each publishes a KeyValue event on the EventBus under a string key, and whichever
 * observer handles that key does the rest. The delete path may also correct today's total in
 * AppPrefs.
 */
package app.ui.holder;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.events.DrinkLog;
import app.events.KeyValue;
import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;
import app.util.AppUtils;

import androidx.fragment.app.FragmentActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class DrinkLogViewHolder extends RecyclerView.ViewHolder {

    public TextView timeText;
    public ImageView iconView;
    public TextView quantityText;

    /**
     * Amount in display units, set by the adapter on each bind.
     */
    public int quantity;

    public DrinkLog drinkLog;
    public AppPrefs prefs;

    public DrinkLogViewHolder(@NonNull View itemView) {
        super(itemView);
        prefs = AppPrefs.getInstance(itemView.getContext());

        timeText = itemView.findViewById(R.id.drink_log_time);
        // Listeners are created once per holder and read the fields at click time, so a recycled
        // holder acts on its newest log.
        timeText.setOnClickListener(new TimePickerListener());

        iconView = itemView.findViewById(R.id.drink_log_icon);
        quantityText = itemView.findViewById(R.id.drink_log_quantity);

        ImageButton deleteButton = itemView.findViewById(R.id.drink_log_delete);

        AppUtils.setTooltipText(deleteButton, itemView.getResources().getString(R.string.tooltip_delete_drink_log));

        deleteButton.setOnClickListener(new DeleteDrinkLogListener());
    }

    public class TimePickerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The context must resolve to a FragmentActivity, because the dialog is shown through
            // its fragment manager.
            FragmentActivity activity = AppUtils.getActivity(itemView.getContext());

            Calendar calendar = Calendar.getInstance();
            // The calendar starts from the log's date, so only the time of day changes and year,
            // month, day and milliseconds stay.
            calendar.setTime(drinkLog.date);

            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    (view, hour, minute, second) -> {
                        timeText.setText(AppUtils.formatTime(view.getContext(), hour, minute));

                        // For example, a log at 08:15:30 picked to 09:00:00 becomes 09:00:00 on
                        // the same day.
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, second);
                        drinkLog.date = calendar.getTime();

                        // Observers receive the same DrinkLog object, already changed.
                        EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.DRINK_LOG_TIME_CHANGED", drinkLog));
                    },

                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(v.getContext()));

            timePickerDialog.setThemeDark(AppUtils.isDarkTheme(v.getContext()));

            timePickerDialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");
        }
    }

    public class DeleteDrinkLogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only adjusts the stored value when removing this log drops it below the daily target
            if (prefs.getTodayDrinkValue() >= prefs.getDailyDrinkTarget() &&
                    prefs.getTodayDrinkValue() - quantity < prefs.getDailyDrinkTarget()) {
                // For example, with a target of 2000, a total of 2100 and a log of 200, 2100 is at
                // or above 2000 and 1900 is below it, so the total drops to 1900. With a total of
                // 2500, 2300 is not below the target and nothing changes.
                prefs.setTodayDrinkValue(prefs.preferences.getInt("today_drink_value", 0) - drinkLog.quantity);
                // Quick controls are refreshed only after the stored total has changed.
                QuickControlsUpdateService.updateQuickControls(v.getContext());
            }
            // The event is sent on every delete, whether or not the total was adjusted.
            EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.DRINK_LOG_DELETED", drinkLog));
        }
    }
}
