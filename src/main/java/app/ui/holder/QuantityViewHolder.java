/*
 * Row view for one quantity preset that handles only deletion; QuantityAdapter fills in the text
 * using prefs for unit conversion. A click publishes a CUSTOM_GLASS_DELETED event carrying the
 * row's adapter position rather than its value.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.events.KeyValue;
import app.util.AppUtils;

public class QuantityViewHolder extends RecyclerView.ViewHolder {

    public TextView quantityText;
    public AppPrefs prefs;

    public QuantityViewHolder(@NonNull View itemView) {
        super(itemView);
        prefs = AppPrefs.getInstance(itemView.getContext());
        quantityText = itemView.findViewById(R.id.quantity);
        ImageButton deleteButton = itemView.findViewById(R.id.quantities_delete);

        AppUtils.setTooltipText(deleteButton, itemView.getResources().getString(R.string.tooltip_delete_quantity));

        // The listener is made once per holder and reads the position at click time.
        deleteButton.setOnClickListener(new DeleteQuantityListener());
    }
    public class DeleteQuantityListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no current
            // position, and that value is sent as it is.
            EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_DELETED", getAdapterPosition()));
        }
    }

}
