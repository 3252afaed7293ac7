/*
 * Feeds a RecyclerView with one row per DrinkLog, showing the time, a glass icon and the amount in
 * the user's unit. Binding stores the log and the displayed quantity on the DrinkLogViewHolder.
 * The holder's time-picker and delete listeners read those fields when clicked, so they act on
 * whichever log was last bound.
 */
package app.drive.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.ui.holder.DrinkLogViewHolder;
import app.backup.QuantityHelper;
import app.events.DrinkLog;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DrinkLogAdapter extends RecyclerView.Adapter<DrinkLogViewHolder> {

    public List<DrinkLog> items;

    public DrinkLogAdapter(List<DrinkLog> drinkLogs) {
        this.items = drinkLogs;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DrinkLogViewHolder holder, int position) {
        DrinkLog drinkLog  = items.get(position);

        holder.drinkLog = drinkLog;

        View divider = holder.itemView.findViewById(R.id.drink_log_divider);
        // The divider is hidden only on the first row, so dividers appear between rows but not
        // above the list.
        if (holder.getAdapterPosition() == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        Calendar calendar = Calendar.getInstance();
        // Only the time of day is shown; the date part of drinkLog.date is not displayed.
        calendar.setTime(drinkLog.date);
        String hour = AppUtils.formatTime(holder.itemView.getContext(), calendar);
        holder.timeText.setText(hour);

        holder.iconView.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_glass_timeline));


        // The holder keeps the amount in display units: millilitres when metric, the mlToOunces
        // result otherwise. The delete listener later reads this value.
        holder.quantity = holder.prefs.isMetric() ? drinkLog.quantity :
                holder.prefs.mlToOunces(drinkLog.quantity);
        // Formatting with the default locale renders the digits for the user's locale, and the
        // unit label from QuantityHelper is appended after a space.
        String quantity = String.format(Locale.getDefault(), "%d", holder.quantity) + " "
                + QuantityHelper.getMeasureUnitLabel(holder.itemView.getContext(), 2);
        holder.quantityText.setText(quantity);
    }

    @NonNull
    @Override
    public DrinkLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drink_log, parent, false);
        return new DrinkLogViewHolder(view);
    }
}
